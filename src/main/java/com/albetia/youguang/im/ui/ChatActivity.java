/*
 * Hosts one NewChatFragment for a single private or group conversation and forwards key, back and
 * selector results to it. The launch overloads put the conversation details into intent extras,
 * and onCreate passes all of those extras to the fragment as arguments. The activity also closes
 * itself when EventBus posts a FINISHACTIVITY action, and on finish it sets the notification
 * preference flag to true.
 */
package com.albetia.youguang.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.Constants;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.util.PreferenceUtils;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.EventBusData;

import de.greenrobot.event.EventBus;

/**
 * chat activity, hosting {@link NewChatFragment}.
 */
public class ChatActivity extends EaseBaseActivity {

    private static final String TAG = "ChatActivity";
    private NewChatFragment chatFragment;
    /**
     * IM id of the current conversation, compared in onNewIntent to decide whether a new intent is
     * for the same chat.
     */
    private String toChatUsername;

    /**
     * chat with group or private.
     */
    public static void launch(Context context, String userId, String toChatName, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("im_userId", userId);
        intent.putExtra("toChatName", toChatName);
        intent.putExtra("chatType", chatType);
        context.startActivity(intent);
    }

    public static void launch(Context context, String userId, String toChatName, String group_id, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("im_userId", userId);
        intent.putExtra("toChatName", toChatName);
        intent.putExtra("group_id", group_id);
        intent.putExtra("chatType", chatType);
        context.startActivity(intent);
    }

    /**
     * When the chat type is 2, getToChatUserId is sent as group_id; for any other type it is sent
     * as to_chat_app_id.
     */
    public static void launch(Context context, ChatParamEntity chatParam) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("im_userId", chatParam.getImUserId());
        intent.putExtra("toChatName", chatParam.getToChatName());
        intent.putExtra("chatType", chatParam.getChatType());
        if (chatParam.getChatType() == 2) {
            intent.putExtra("group_id", chatParam.getToChatUserId());
        } else {
            intent.putExtra("to_chat_app_id", chatParam.getToChatUserId());
        }
        intent.putExtra("toProfileImg", chatParam.getToProfileImg());
        intent.putExtra("notice", chatParam.getGroupNotice());
        // The forward_message extra is added only when a message is present, so the fragment can
        // tell a plain open from a forward.
        if (chatParam.getMessage() != null)
            //需要转发的消息
            intent.putExtra("forward_message", chatParam.getMessage());
        context.startActivity(intent);
    }

    /**
     * Unlike the ChatParamEntity overload, this one sends no notice extra and always fills
     * group_id.
     */
    public static void launch(Context context, ChatgroupsEntity grouprotobuf) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("im_userId", grouprotobuf.getjId());
        intent.putExtra("toChatName", grouprotobuf.getGroupName());
        intent.putExtra("group_id", grouprotobuf.getGroupId());
        intent.putExtra("chatType", grouprotobuf.getChatType());
        intent.putExtra("toProfileImg", grouprotobuf.getProfileImg());
        if (grouprotobuf.getMessage() != null)
            //需要转发的消息
            intent.putExtra("forward_message", grouprotobuf.getMessage());
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after the activity has already finished. Per the key name, this likely re-enables
        // notifications that are held back while a chat is open.
        PreferenceUtils.putBoolean(BaseApplication.getAppContext(), Constants.IS_NOTIFICATION_KEY, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_chat);
        EventBus.getDefault().register(this);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.init();
        // get user id or group id
        toChatUsername = getIntent().getExtras().getString("im_userId");
        chatFragment = new NewChatFragment();

        // The whole extras bundle becomes the fragment's arguments, so any extra added by launch
        // reaches NewChatFragment unchanged.
        chatFragment.setArguments(getIntent().getExtras());
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.add(R.id.container, chatFragment);
        trx.commit();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onBackPressed() {
        // Back is handled entirely by the fragment; super is not called, so the activity closes
        // only if doBack finishes it.
        chatFragment.doBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ImmersionBar state and unregisters from EventBus, pairing the register call in
        // onCreate.
        ImmersionBar.with(this).destroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.info(TAG, "onNewIntent");
        // 不同会话时重新打开聊天页面
        String userId = intent.getStringExtra("im_userId");
        // The same conversation keeps this instance. A different user id, or an empty current id,
        // finishes this chat and starts a new one from the incoming intent.
        if (!TextUtils.isEmpty(toChatUsername) && toChatUsername.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    /**
     * Called on the main thread for each posted EventBusData while registered; every action except
     * FINISHACTIVITY is ignored.
     */
    public void onEventMainThread(EventBusData eventBusEntity) {
        if (eventBusEntity.getAction() == EventBusData.EventAction.FINISHACTIVITY) {
            LogUtils.info("ChatActivity", "EventBusData FINISHACTIVITY~" + ChatActivity.class.getSimpleName());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful @-mention selection is forwarded to the fragment; other results and
        // cancellations are not.
        if (requestCode == AitContactSelectorActivity.AIT_CONTACT_SELECT_REQUEST_CODE && resultCode == RESULT_OK) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (chatFragment != null) {
            // The fragment's return value is ignored, so the result always comes from the default
            // key handling.
            chatFragment.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }
}
