/*
 * Shows a paged list of announcements fetched from the server and opens MessageDetailActivity for
 * a tapped entry. getData calls loadMessageList, which requests state "1" with ten items per page
 * and passes the parsed data to upDataListview. Parsing also clears the "newnotification"
 * preference. initDefaultToolBar sets the status bar and header to the same colour and sets the
 * title.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.MessageHelperAdapter;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.model.MessageHelperBean;
import com.albetia.youguang.model.MessageHelperEntity;

import java.util.HashMap;
import java.util.Map;

public class MessageHelperActivity extends BaseMessageActivity<MessageHelperEntity> {
    private static String TAG = MessageHelperActivity.class.getSimpleName();

    private void loadMessageList(final int page) {
        Map<String, String> params = new HashMap<String, String>();
        // The fixed state "1" filters the list on the server; pageNo comes from the base class's
        // page counter.
        params.put("state", "1");
        params.put("pageNo", "" + page);
        params.put("pageSize", "" + 10);

        mVolleyManager.get("https://app-server.example/member/v3/company/message/tolist", params, "GET_HELP_MESSAGE_LIST",
                new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "数据获取失败，请检查网络", 0).show();
                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "GET_HELP_MESSAGE_LIST 发送成功 response~" + response);
                // Clears the "newnotification" preference on every response before checking the
                // result code.
                SpUtil.put(BaseApplication.getAppContext(), "newnotification", false);
                Gson gson = new Gson();
                MessageHelperBean beanqq = gson.fromJson(response, MessageHelperBean.class);
                if (beanqq == null) {
                    return;
                }
                // Code 200 passes body data to upDataListview, code 10 logs out and calls
                // onComplete, and other codes call onComplete and show the server's msg. A
                // non-numeric code makes Integer.parseInt throw NumberFormatException.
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
        Intent intent = new Intent(context, MessageHelperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getData(int pager) {
        loadMessageList(pager);
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long itemId) {
                // The entity goes into the intent under "messageHelperEntity"; the putExtra
                // overload this resolves to needs it to be Serializable or Parcelable.
                MessageHelperEntity messageHelperEntity = adapter.getItem(position);
                startActivity(
                        new Intent(MessageHelperActivity.this, MessageDetailActivity.class).putExtra("messageHelperEntity", messageHelperEntity));
            }
        };
    }

    @Override
    public void initDefaultToolBar() {

        com.gyf.barlibrary.ImmersionBar immersionBar = com.gyf.barlibrary.ImmersionBar.with(this);
        // The status bar and headLayout both use R.color.text_link so they match.
        // fitsSystemWindows keeps content from drawing under the status bar.
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();

        headLayout.setBackgroundResource(R.color.text_link);
        titleView.setText("公告");
    }

    @Override
    public BaseListAdapter2.ItemLongClickListener initLongClickListener() {
        // Null, so long presses on items have no handler.
        return null;
    }

    @Override
    public BaseListAdapter2<MessageHelperEntity> onCreateAdapter() {
        return new MessageHelperAdapter(this);
    }
}
