/*
 * Shows the user's chat groups in one list with no paging, and opens a group chat when a row is
 * tapped. The base activity drives loading through getData, which here ignores the page and
 * fetches the full group list. The response header code then decides whether the list is updated,
 * the user is logged out, or the server's message is shown.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.ChatgroupListAdapter;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.ChatgroupsBean;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;

import java.util.HashMap;

public class ChatgroupListActivity  extends BaseMessageActivity<ChatgroupsEntity> {
    private static String logTag=ChatgroupListActivity.class.getSimpleName();
    public static void launch(Context context){
        context.startActivity(new Intent(context,ChatgroupListActivity.class));
    }

    @Override
    public BaseListAdapter2<ChatgroupsEntity> onCreateAdapter() {
        // The header is inflated against recyclerView with attachToRoot false so it gets the list's
        // layout params without being added twice.
        View headerView= LayoutInflater.from(this).inflate(R.layout.listview_headview_line_layout,recyclerView,false);
        BaseListAdapter2<ChatgroupsEntity> adapter=new ChatgroupListAdapter(this);
        adapter.addHeaderView(headerView);
        // Load-more is turned off because one request returns every group, and getData never uses
        // its page number.
        refreshLayout.setCanLoadMore(false);
        return adapter;
    }

    @Override
    public void initDefaultToolBar() {
        titleView.setText("企业群组");
    }

    @Override
    public void getData(int page) {
       loadChatgroups();
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                ChatgroupsEntity chatgroupsEntity=adapter.getItem(position);
                // A null item ends the click without opening a chat.
                if (chatgroupsEntity == null) return ;
                LogUtils.Logger.log(logTag,new Object[]{" OnItemClickListener chatgroupsEntity="
                +chatgroupsEntity.toString()});

                String receiverId=chatgroupsEntity.getGroupId();
                String title=chatgroupsEntity.getGroupName();
                // The final argument 2 opens ChatActivity as a group chat in the group's room.
                ChatActivity.launch(ChatgroupListActivity.this,chatgroupsEntity.getjId(),title,receiverId,2);

            }
        };
    }

    @Override
    public BaseListAdapter2.OnItemLongClickListener initLongClickListener() {
        // No long-click listener is supplied, so long presses on rows have no action here.
        return null;
    }

    private void loadChatgroups(){
        // The request sends no query parameters, and GET_CHATGROUPS is passed to mVolleyManager as
        // its tag.
        HashMap<String, String> params=new HashMap<>();
        String url="https://apps.example/member/v3/skim/user/groups";
        mVolleyManager.get(url, params,"GET_CHATGROUPS",new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(BaseApplication.getAppContext(),"消息列表获取失败，请检查网络",Toast.LENGTH_SHORT).show();
                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(logTag,new Object[]{"GET_COMPANY_MESSAGE_HEAD 发送成功 response~"+response});
                ChatgroupsBean chatgroupsBean=new Gson().fromJson(response,ChatgroupsBean.class);
                // The header code arrives as a string, so a non-numeric value makes parseInt throw
                // NumberFormatException. Code 200 passes the body's data to upDataListview, 10
                // logs the user out, and any other code shows the header message. Every branch
                // except 200 calls onComplete.
                int code= Integer.parseInt(chatgroupsBean.getH().getCode());
                switch (code) {
                    case 200://请求成功
                        upDataListview(chatgroupsBean.getB().getData());
                        break;
                    case 10://退出已登录
                        LoginUtil.logout(mActivity);
                        onComplete();
                        break;
                    default://其他
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(),chatgroupsBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });

    }
}
