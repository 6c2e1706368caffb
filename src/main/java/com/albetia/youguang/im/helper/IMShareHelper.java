/*
 * Sends a FIFO queue of chat messages one at a time through CoreService, uploading file content
 * first when needed. Calling startSend with a message only enqueues it; calling it with null polls
 * the next message and hands it to sendMessage. sendMessage fills in sender fields and a packet
 * id, records the chat as a recent friend, saves the message, then either uploads or calls send.
 * send dispatches to group or single chat and calls startSend(null) again, so the queue drains by
 * chained calls until it is empty and onComplete fires. An upload URL, once received, is cached in
 * uploadUrl and reused for later messages that need uploading.
 */
package com.albetia.youguang.im.helper;

import android.text.TextUtils;
import android.util.Log;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.UserInfoBean;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class IMShareHelper {

    /**
     * Reports the end of a drain: onComplete when the queue is found empty, onFailure when a file
     * upload fails.
     */
    public interface OnSendCompleteListener {
        public void onComplete();

        public void onFailure();
    }

    /**
     * May be null; every call site checks it first.
     */
    private OnSendCompleteListener onSendCompleteListener;

    /**
     * On success the message content already holds the uploaded URL, which is cached before send
     * continues the chain. On failure no further startSend call is made, so messages still queued
     * stay unsent.
     */
    private UploadEngine.ImFileUploadResponse mUploadResponse = new UploadEngine.ImFileUploadResponse() {

        @Override
        public void onFailure(String imUserId, ChatMessage message) {

            if (onSendCompleteListener != null) {
                onSendCompleteListener.onFailure();
            }
        }

        @Override
        public void onSuccess(String imUserId, ChatMessage message) {
            uploadUrl = message.getContent();
            send(message);
        }

    };


    /**
     * Consumed by startSend(null) in insertion order; setMessageQueue can replace it.
     */
    private Queue<ChatMessage> messageQueue = new LinkedList<>();


    private String mLoginUserId;
    private String appUserId;
    private String mLoginNickName;

    private CoreService mService;

    private ChatMessage currentMessage = null;


    /**
     * Shared by all messages sent through this helper: after the first successful upload, later
     * upload-type messages reuse this URL instead of uploading again.
     */
    private String uploadUrl;

    public IMShareHelper(String loginUserId, String appUserId, String loginNickName, CoreService service) {
        this.mLoginUserId = loginUserId;
        this.appUserId = appUserId;
        this.mLoginNickName = loginNickName;
        this.mService = service;
    }

    /**
     * Adds the logged-in user's profile image when a login with info exists, and returns the same
     * instance.
     */
    private ChatMessage getAvatarMessage(ChatMessage chatMessage) {
        UserInfoBean userInfo = null;
        if (BaseApplication.getLogin() != null) {
            userInfo = BaseApplication.getLogin().getInfoBean();
        }
        if (userInfo != null) {
            chatMessage.setFromProfileImg(userInfo.getProfileImg());
        }
        return chatMessage;
    }

    /**
     * Chat type 2 is treated as group chat here, as in sendMessage.
     */
    private void send(ChatMessage message) {

        ChatParamEntity chatParamEntity = message.getParamEntity();
        // Returns without calling startSend, so the chain stops and no listener is told.
        if (chatParamEntity == null) {
            return;
        }
        int mChatType = chatParamEntity.getChatType();
        String toUserId = chatParamEntity.getImUserId();
        if (mChatType == 2) {
            mService.sendMucChatMessage(toUserId, message);
            Log.e("wzw", "发送群聊消息");
        } else {
            mService.sendChatMessage(toUserId, message);
            Log.e("wzw", "发送单聊消息");

        }
        // Clearing currentMessage and polling the next entry continues the drain; an empty queue
        // ends in onComplete.
        currentMessage = null;
        startSend(null);
    }


    private void sendMessage(ChatMessage chatMessage) {
        ChatParamEntity chatParamEntity = chatMessage.getParamEntity();
        // Either missing value ends the chain here without any listener call.
        if (mService == null || chatParamEntity == null) {
            return;
        }
        String img = chatParamEntity.getToProfileImg();
        int mChatType = chatParamEntity.getChatType();
        String toUserId = chatParamEntity.getImUserId();
        String toChatName = chatParamEntity.getToChatName();
        String toChatUserId = chatParamEntity.getToChatUserId();
        String toGroupUserId = chatParamEntity.getToChatUserId();


        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setFromUserInfoId(appUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());

        TanX.Log(chatMessage.toJsonString(false));

        Log.d("roamer", "开始发送消息,ChatBottomView的回调 sendmessage");
        // A random UUID with its four hyphens removed gives a 32-character packet id.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));


        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setToProfileImg(img);
        boolean isGroupChat = false;
        if (mChatType == 2) {
            isGroupChat = true;
        }

        if (isGroupChat) {
            chatMessage.setToUserInfoId(toGroupUserId);
        } else {
            chatMessage.setToUserInfoId(toChatUserId);
        }

        if (isGroupChat) {
            chatMessage.setjId(toUserId);
            chatMessage.setGroupName(toChatName);
        }

        if (isGroupChat) {
            // 加入房间
            mService.joinMucChat(toUserId, mLoginNickName, 0);
        }

        chatMessage = getAvatarMessage(chatMessage);

        // 把此人加入到最近聊天里
        if (FriendDao.getInstance().getFriend(mLoginUserId, toUserId) == null) {
            if (mChatType == 2) {
                FriendDao.getInstance().createMucChatFriend(mLoginUserId, toUserId, toChatName, "", toGroupUserId, "", chatMessage.getToProfileImg(), 0);
            } else {
                FriendDao.getInstance().createChatFriend(mLoginUserId, toUserId, toChatUserId, toChatName, chatMessage.getContent(), chatMessage.getToProfileImg(), 0);
            }
        }

        // The message is stored locally before any upload or send.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, toUserId, chatMessage, isGroupChat);


        // Only these five type codes go through the upload path; all other types are sent
        // directly.
        if (chatMessage.getType() == 3 || chatMessage.getType() == 2 || chatMessage.getType() == 6 || chatMessage.getType() == 9 || chatMessage.getType() == 4) {
            if (!chatMessage.isUpload()) {
                //如果之前没有获取到
                if (TextUtils.isEmpty(uploadUrl)) {
                    Log.d("roamer", "去更新服务器的数据");
                    UploadEngine.uploadImFile(toUserId, chatMessage, mUploadResponse);
                } else {
                    // Reuses the cached URL: for example, sharing one image to three chats uploads
                    // once, and the second and third messages take the first URL.
                    chatMessage.setUpload(true);
                    chatMessage.setContent(uploadUrl);
                    send(chatMessage);
                }

            } else {
                send(chatMessage);
            }
        } else {
            send(chatMessage);
        }

    }


    /**
     * Replaces the queue wholesale; entries in the previous queue are no longer seen by this
     * helper.
     */
    public void setMessageQueue(Queue<ChatMessage> messageQueue) {
        this.messageQueue = messageQueue;
    }

    /**
     * 设置 结束监听
     *
     * @param onSendCompleteListener
     */
    public void setOnSendCompleteListener(OnSendCompleteListener onSendCompleteListener) {
        this.onSendCompleteListener = onSendCompleteListener;
    }

    /**
     * A non-null msg is only queued, and nothing is sent until startSend(null) is called.
     */
    public void startSend(ChatMessage msg) {
        if (msg != null) {
            messageQueue.offer(msg);
        }
        if (msg == null) {
            currentMessage = messageQueue.poll();
            if (currentMessage != null) {
                sendMessage(currentMessage);
            } else {
                if (onSendCompleteListener != null) {
                    onSendCompleteListener.onComplete();
                }
            }
        }
    }


}
