/*
 * Lets the user pick where to forward a chat message that arrived in the launching intent. The
 * target is either a recent conversation read from the local friend store or a new contact chosen
 * in SelectContactsActivity. Tapping a recent conversation opens a confirmation dialog. Confirming
 * builds one-to-one or group chat parameters that carry the message, opens ChatActivity and
 * finishes with RESULT_OK. The new-contact path starts the picker for a result and passes its
 * RESULT_OK back the same way, so the caller gets RESULT_OK from either path.
 */
package com.albetia.youguang.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.im.adapter.MessageRecentlyAdapter;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.view.dialog.ProfileAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时聊天界面
 */
public class InstantMessageActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the contact picker's answer.
     */
    private static final int INSTANT_MESSAGE_REQUEST_CODE = 11;

    private ViewGroup rl_head;
    private ImageButton head_back_action, head_confirm_action;
    private TextView head_text;

    private TextView tvCreateChat;
    private ListView mLvRecentlyMessage;

    /**
     * Message to forward. It is read in handleIntent and attached to the picker intent and to
     * every chat launch.
     */
    private ChatMessage instantMessage;
    /**
     * Recent conversations, one-to-one and group, in the order the DAO returns them; a click
     * indexes this list by position.
     */
    private List<Friend> friends;

    @Override
    protected void handleIntent(Intent intent) {

        // The message is read as a Parcelable under INSTANT_MESSAGE_KEY, and the same key passes
        // it on to SelectContactsActivity.
        instantMessage = intent.getParcelableExtra(AppConstants.INSTANT_MESSAGE_KEY);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_instant_message);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.green);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();


        // loadData runs before initAdapter because the adapter is built from friends. initView
        // runs before initAdapter and initEvent, which use the views it finds.
        loadData();
        initView();
        initAdapter();
        initEvent();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // friends is loaded only when a user is logged in. A null DAO result becomes an empty
        // list, so the adapter gets a list to show.
        if (BaseApplication.getInstance().mLoginUser != null){
            friends = FriendDao.getInstance().getNearlyFriendMsg(BaseApplication.getInstance().mLoginUser.getUserId());
            if (friends == null){
                friends = new ArrayList<>();
            }
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        initToolBar();
        tvCreateChat = findViewById(R.id.tv_create_newmessage);
        mLvRecentlyMessage = findViewById(R.id.lv_recently_message);
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        head_back_action = findViewById(R.id.head_back_action);
        head_confirm_action = findViewById(R.id.head_confirm_action);
        head_text = findViewById(R.id.head_text);

        // Only the back button is used: the confirm button is hidden and the title is a choose
        // prompt.
        head_confirm_action.setVisibility(View.GONE);
        head_text.setText("选择");

        rl_head = findViewById(R.id.rl_head);

        rl_head.setBackgroundResource(R.color.green);

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mLvRecentlyMessage.setAdapter(new MessageRecentlyAdapter(mContext, friends));
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCreateChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转选择联系人界面
                Intent intent = new Intent(mContext, SelectContactsActivity.class);
                intent.putExtra(AppConstants.INSTANT_MESSAGE_KEY, instantMessage);
                // The picker is told this is a forward and receives the message; its RESULT_OK is
                // handled in onActivityResult.
                intent.putExtra("action", "forward");
                startActivityForResult(intent, INSTANT_MESSAGE_REQUEST_CODE);
            }
        });

        mLvRecentlyMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择最近的聊天
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes friends directly, since the adapter was built from
                // that same list.
                Friend friend = friends.get(position);
                //发送消息
                showInstantAlertDialog(friend);
            }
        });

    }

    /**
     * 进入聊天
     */
    private void instantMessage(Friend friend) {
        if (friend != null) {
            // roomFlag 0 opens chat type 1 addressed by the friend's user id and toUserInfoId. Any
            // other flag opens group chat type 2, with the friend's user id as jId and roomId as
            // the group id.
            if (friend.getRoomFlag() == 0) {//单人

                ChatParamEntity chatParamEntity = new ChatParamEntity();
                chatParamEntity.setChatType(1);
                chatParamEntity.setImUserId(friend.getUserId());
                chatParamEntity.setToChatName(friend.getNickName());
                chatParamEntity.setToChatUserId(friend.getToUserInfoId());
                chatParamEntity.setMessage(instantMessage);
                ChatActivity.launch(mActivity, chatParamEntity);

            } else {//群
                ChatgroupsEntity chatgroupsEntity = new ChatgroupsEntity();
                chatgroupsEntity.setMessage(instantMessage);
                chatgroupsEntity.setjId(friend.getUserId());
                chatgroupsEntity.setGroupId(friend.getRoomId());
                chatgroupsEntity.setGroupName(friend.getNickName());
                chatgroupsEntity.setChatType(2);
                ChatActivity.launch(mActivity, chatgroupsEntity);
            }
            //结束当前界面
            setResult(RESULT_OK);
            // RESULT_OK is set before finishing, so the caller sees the same result as on the
            // picker path.
            finish();

        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }


    /**
     * 发送消息对话框
     */
    private void showInstantAlertDialog(final Friend friend) {
        ProfileAlertDialog.ConfirmDialogBuilder confirmDialogBuilder = new ProfileAlertDialog.ConfirmDialogBuilder(mContext);
        confirmDialogBuilder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialogBuilder.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                instantMessage(friend);
            }
        });
        // Name and avatar are set only for a non-null friend; the dialog opens either way.
        if (friend != null) {
            confirmDialogBuilder.setName(friend.getNickName());
            confirmDialogBuilder.setAvatarUrl(friend.getFromProfileImg());
        }

        confirmDialogBuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer from the contact picker closes this screen; a cancel leaves it
        // open for another choice.
        if (requestCode == INSTANT_MESSAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            //结束当前界面
            setResult(RESULT_OK);
            finish();
        }
    }
}
