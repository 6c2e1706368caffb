/*
 * Confirms or rejects a web login that was started by scanning a QR code. onCreate reads the
 * QRCodeBean from the intent, sets the status bar and layout, and then runs initViews and
 * initListeners in that order. Both buttons call submitConfirm, with "1" for confirm and "2" for
 * cancel. submitConfirm posts type, source, uuid and that flag to the bean's own URL through
 * VolleyManager, then acts on the response code.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.QRCodeBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;

import java.util.Map;

import androidx.collection.ArrayMap;

public class ConfirmWebLoginActivity extends Activity {

    private ViewGroup headLayout;

    private TextView headTitle;

    private Button confirmButton;

    private Button cancelButton;

    private VolleyManager loginManager;

    private QRCodeBean qrCodeBean;

    private void initViews() {

        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);

        headTitle = (TextView) findViewById(R.id.head_text);
        headTitle.setText("扫码登录");

        confirmButton = (Button) findViewById(R.id.btn_confirm_login);

        cancelButton = (Button) findViewById(R.id.btn_cancel_login);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the activity is started without the "QRCodeBean" extra; submitConfirm then
        // returns at once, so both buttons do nothing.
        qrCodeBean = (QRCodeBean) getIntent().getSerializableExtra("QRCodeBean");

        if(qrCodeBean != null){
            LogUtils.log("ConfirmWebLoginActivity","uuid="+qrCodeBean.getUuid()+",url="+qrCodeBean.getUrl());
        }
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        // The layout must be set before initViews, because findViewById finds nothing until a
        // content view exists.
        setContentView(R.layout.activity_web_login);

        loginManager = VolleyManager.getInstance();


        initViews();

        // initListeners must run after initViews, because it calls setOnClickListener on the
        // buttons that initViews looked up.
        initListeners();

    }



    private void initListeners() {
        findViewById(R.id.head_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitConfirm("1");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitConfirm("2");
            }
        });
    }

    private void submitConfirm(String confirmFlag) {

        if (qrCodeBean == null) {
            return;
        }

        Map<String, String> params = new ArrayMap<>();
        // String.valueOf turns type and source into form text, whatever their declared type.
        params.put("type", String.valueOf(qrCodeBean.getType()));
        params.put("source", String.valueOf(qrCodeBean.getSource()));
        params.put("uuid", qrCodeBean.getUuid());
        params.put("confirmFlag", confirmFlag);

        loginManager.post(qrCodeBean.getUrl(), params, "SEARCH_QRCODE_LOGIN", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String result) {

                LogUtils.log("ConfirmWebLoginActivity", "UPLOAD_SIGN 发送成功 response~"+result);

                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                    // The header code arrives as text; a missing header or a non-numeric code
                    // throws, the exception is caught below and the screen stays open. For
                    // example, "200" closes the screen, "10" logs the user out, and any other code
                    // shows the server message and closes.
                    int i = Integer.parseInt(baseBean.getH().getCode());
                    switch (i) {
                        case 200:
                            finish();
                            break;
                        case 10:
                            //重新登陆
                            LoginUtil.logout(ConfirmWebLoginActivity.this);
                            break;
                        default:
                            Toast.makeText(BaseApplication.getAppContext(), baseBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }

                }
                catch (Exception e) {
                    // Parse and dispatch errors are only printed, so the user gets no message and
                    // can press again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // On a network failure only a toast is shown and the screen stays open, so the
                // user can retry either choice.
                Toast.makeText(BaseApplication.getAppContext(), "打卡失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
