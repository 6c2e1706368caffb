/*
 * Acts on the result returned by a QR scanning screen. handleScanResult first tries to read the
 * scanned text as a JSON QRCodeBean and, for type 1, asks the server to confirm a web login. Text
 * that is not such JSON is opened as a web page or group invite when it holds an http or https
 * link, and is otherwise shown in a toast. getScanResultText returns the raw text for callers that
 * interpret it themselves.
 */
package com.albetia.youguang.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.ConfirmWebLoginActivity;
import com.albetia.youguang.activity.PolicyActivity;
import com.albetia.youguang.im.ui.JoinGroupActivity;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.QRCodeBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.Map;

public class ScanResultHandler {

    /**
     * Cached VolleyManager, fetched on the first login request and reused afterwards.
     */
    private static VolleyManager api;

    /**
     * 处理扫码结果
     *
     * @param activity The activity.
     * @param data     数据
     */
    public static void handleScanResult(Activity activity, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 means a decoded code and 2 a failed decode; any other value does
            // nothing.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Logger.debug("tag", "解析结果:" + result);
                Gson gson = new Gson();
                try {
                    // A null result makes Gson return null, so getType throws and the catch
                    // returns at the empty check. Plain text or a bare link fails JSON parsing and
                    // takes the same catch path.
                    QRCodeBean QRCodeBean = gson.fromJson(result, QRCodeBean.class);

                    // Valid JSON with any type other than 1 is ignored without feedback.
                    if (QRCodeBean.getType() == 1) {
                        //扫登录码
                        loginByQrCode(activity, QRCodeBean);
                    }
                } catch (Exception e) {
                    //非json格式，是链接时直接打开页面
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    if (result.contains("http://")
                            || result.contains("https://")
                            || result.contains("HTTPS://")
                            || result.contains("HTTP://")) {
                        handleScanUrl(activity, result);
                    } else {
                        Toast.makeText(activity, "扫码结果：" + result, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(activity, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Returns the decoded text, which may be null when the bundle has no result_string. Returns an
     * empty string for a missing intent or bundle, a failed decode or any other result_type.
     */
    public static String getScanResultText(Activity activity, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return "";
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Logger.debug("tag", "解析结果:" + result);
                return result;

            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(activity, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
        return "";
    }

    private static void handleScanUrl(Activity activity, String url) {
        // Only the text between the first and second ? is tried as a JSON QRCodeBean. A query that
        // is not a JSON object throws, and the catch opens the url as a page.
        String[] mSplit = url.split("\\?");
        if (mSplit.length > 1) {
            try {
                Gson gson = new Gson();
                QRCodeBean QRCodeBean = gson.fromJson(mSplit[1], QRCodeBean.class);
                // Type 2 is a group invite and opens JoinGroupActivity with the bean. Any other
                // type opens the whole original url, not just its query.
                if (QRCodeBean.getType() == 2) {
                    //跳转到加群页面
                    Intent intent = new Intent(activity, JoinGroupActivity.class);
                    intent.putExtra("QRCodeBean", QRCodeBean);
                    activity.startActivity(intent);
                } else {

                    PolicyActivity.launch(activity, url, "", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                //解析不出QRCodeBean，直接打开url
                PolicyActivity.launch(activity, url, "", "");
            }
        } else {
            //没有查询参数，直接打开url
            PolicyActivity.launch(activity, url, "", "");
        }
    }

    /**
     * 扫码登录
     */
    private static void loginByQrCode(Activity activity, QRCodeBean QRCodeBean) {
        // The request goes to the url carried in the scanned code, echoing its type, source and
        // uuid with confirmFlag "0".
        Map<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("type", String.valueOf(QRCodeBean.getType()));
        params.put("source", String.valueOf(QRCodeBean.getSource()));
        params.put("uuid", QRCodeBean.getUuid());
        params.put("confirmFlag", "0");

        if (api == null) {
            api = VolleyManager.getInstance();
        }

        api.post(QRCodeBean.getUrl(), params, "SEARCH_QRCODE_LOGIN", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                Logger.debug("ScanQRCodeUtil", "SEARCH_QRCODE_LOGIN 发送成功 response~" + response);
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                    // The code comes from the response header as a string. A missing header or
                    // non-numeric code throws and is only printed by the catch.
                    int code = Integer.parseInt(baseBean.getH().getCode());
                    // 200 opens ConfirmWebLoginActivity with the bean, 10 logs the user out, and
                    // any other code shows the server message using the application context.
                    switch (code) {
                        case 200://成功
                            Intent intent = new Intent(activity, ConfirmWebLoginActivity.class);
                            intent.putExtra("QRCodeBean", QRCodeBean);
                            activity.startActivity(intent);
                            break;
                        case 10:
                            LoginUtil.logout(activity);
                            break;
                        default: {//其他失败原因
                            Toast.makeText(BaseApplication.getAppContext(), baseBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }


}
