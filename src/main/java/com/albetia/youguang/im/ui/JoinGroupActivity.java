/*
 * Shows a group's avatar, name and member count from a QRCodeBean passed in the intent, and lets
 * the current user join that group. handleIntent reads the bean. initContentView styles the status
 * bar, binds the views, creates the ChatGroupHelper, wires the clicks and fills the views from the
 * bean. Tapping submit sends a join request through the helper. The helper's callbacks in
 * MyGroupGetDataListener show and hide a loading dialog, open the group chat on success, and log
 * out on a token error.
 */
package com.albetia.youguang.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.QRCodeBean;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;

/**
 * 加群界面
 */
public class JoinGroupActivity extends BaseActivity {
    /**
     * Set only from the "QRCodeBean" intent extra. It stays null if the extra is absent, in which
     * case loadData shows nothing and submit does nothing.
     */
    private QRCodeBean qrCodeBean;
    private ImageView iv_group_avatar;
    private TextView tv_group_name;
    private TextView tv_group_count;
    private TextView tv_submit;
    private ChatGroupHelper chatGroupHelper;
    //toolbar控件
    private ImageButton head_back_action;
    private TextView head_text;
    private TextView head_right_view;

    @Override
    protected void handEventBus(EventBusData data) {

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // The cast assumes the extra, when present, is a QRCodeBean. A missing extra just
            // yields null.
            qrCodeBean = (QRCodeBean) intent.getSerializableExtra("QRCodeBean");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById call depends on it.
        setContentView(R.layout.activity_join_group);
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(true, 0.2f);
        bar.statusBarColor(R.color.white);
        bar.fitsSystemWindows(true);
        bar.init();
        initView();
        // The helper must exist before initEvent runs, since the submit handler uses
        // chatGroupHelper.
        initGroupHelper();
        initEvent();
        loadData();
    }

    private void initGroupHelper() {
        chatGroupHelper = new ChatGroupHelper();
    }

    private void initView() {
        initToolBar();
        iv_group_avatar = (ImageView) findViewById(R.id.iv_group_avatar);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_group_count = (TextView) findViewById(R.id.tv_group_count);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initToolBar() {
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_text = (TextView) findViewById(R.id.head_text);
        head_right_view = (TextView) findViewById(R.id.head_right_view);
        head_text.setText("加入群聊");
        head_right_view.setVisibility(View.GONE);
    }

    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a scanned group there is no group id to join, so the tap is ignored.
                if (qrCodeBean == null) {
                    return;
                }
                // A fresh listener is attached on each tap, replacing any earlier one on the
                // helper before the request starts.
                chatGroupHelper.setListener(new MyGroupGetDataListener(""));
                // The stored user id falls back to an empty string when none has been saved.
                String currentUserId = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
                // Asks the helper to add the current user to the scanned group, passing the flag
                // value "1".
                chatGroupHelper.inviteMembersWithFlag(qrCodeBean.getGroupId(), currentUserId, "1");
            }
        });

    }

    private void loadData() {
        if (qrCodeBean != null) {
            tv_group_name.setText(qrCodeBean.getGroupName());
            // Puts the count inside full-width brackets, e.g. 12 gives "（共12人）".
            tv_group_count.setText("（共" + qrCodeBean.getUserCount() + "人）");
            Glide.with(mContext).load(qrCodeBean.getProfileImg()).into(iv_group_avatar);
        }
    }

    private class MyGroupGetDataListener implements ChatGroupHelper.Listener {
        private String action = "";

        /**
         * 群聊请求回调
         *
         * @param action 动作
         */
        public MyGroupGetDataListener(String action) {
            this.action = action;
        }

        @Override
        public void onPre() {
            showLoadingDialog();
        }

        @Override
        public void onSuccess(ChatgroupDetailBean detailBean) {
            // Runs after a successful join. It ignores detailBean and builds the chat entry
            // entirely from the scanned qrCodeBean.
            dismissLoadingDialog();
            ChatgroupsEntity chatgroupsEntity = new ChatgroupsEntity();
            chatgroupsEntity.setjId(qrCodeBean.getJid());
            chatgroupsEntity.setGroupName(qrCodeBean.getGroupName());
            chatgroupsEntity.setGroupId(qrCodeBean.getGroupId());
            // Marks the entry with chat type 2 for ChatActivity.
            chatgroupsEntity.setChatType(2);
            ChatMessage message = new ChatMessage();
            message.setType(10);
            // Attaches a notice that the logged-in user joined by scanning the group QR code.
            message.setContent(BaseApplication.getInstance().mLoginUser.getNickName() + "通过扫描群二维码加入了群聊");
            chatgroupsEntity.setMessage(message);
            ChatActivity.launch(mContext, chatgroupsEntity);
            // Closes this screen so that pressing back from the chat does not return to the join
            // page.
            finish();
        }

        @Override
        public void onError() {
            dismissLoadingDialog();
        }

        @Override
        public void onAccesstokenError() {
            dismissLoadingDialog();
            // A token error ends the session through LoginUtil rather than just hiding the dialog.
            LoginUtil.logout(mContext);
        }

    }
}
