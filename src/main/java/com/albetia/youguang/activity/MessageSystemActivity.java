/*
 * Shows a paged list of system messages. It uses the same request flow as the announcement screen:
 * state "1", ten items per page, a different endpoint and request tag, and data passed to
 * upDataListview. It returns no click or long-click handler, so entries are display only.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.SystemMessageAdapter;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.model.MessageSystemBean;
import com.albetia.youguang.model.MessageSystemEntity;

import java.util.HashMap;
import java.util.Map;

public class MessageSystemActivity extends BaseMessageActivity<MessageSystemEntity> {
    private static String TAG = MessageSystemActivity.class.getSimpleName();

    private void loadMessageList(int page) {
        Map<String, String> params = new HashMap<String, String>();
        // state "1" and the fixed page size of 10 are sent with every page request; pageNo comes
        // from the base class.
        params.put("state", "1");
        params.put("pageNo", "" + page);
        params.put("pageSize", "" + 10);

        mVolleyManager.get("https://app-server.example/member/v3/company/message/list", params, "GET_COMPANY_MESSAGE_LIST", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络", 0).show();
                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "GET_COMPANY_MESSAGE_LIST 发送成功 response~" + response);
                // The "newnotification" preference is cleared on any response, even one whose code
                // later reports an error.
                SpUtil.put(BaseApplication.getAppContext(), "newnotification", false);
                Gson gson = new Gson();
                MessageSystemBean beanqq = gson.fromJson(response, MessageSystemBean.class);
                if (beanqq == null) {
                    return;
                }
                // Code 200 passes body data to upDataListview, code 10 logs out, and other codes
                // show the server's msg after onComplete. A non-numeric code makes
                // Integer.parseInt throw NumberFormatException.
                switch (Integer.parseInt(beanqq.getH().getCode())) {
                    case 200:
                        upDataListview(beanqq.getB().getData());
                        break;
                    case 10:
                        LoginUtil.logout(mContext);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), beanqq.getH().getMsg(), 0).show();
                        break;
                }
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageSystemActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getData(int pager) {
        loadMessageList(pager);
    }

    @Override
    public void initDefaultToolBar() {
        titleView.setText("系统消息");
    }

    @Override
    public BaseListAdapter2<MessageSystemEntity> onCreateAdapter() {
        return new SystemMessageAdapter(this);
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        // Null, so tapping an entry does nothing.
        return null;
    }

    @Override
    public BaseListAdapter2.ItemLongClickListener initLongClickListener() {
        return null;
    }
}
