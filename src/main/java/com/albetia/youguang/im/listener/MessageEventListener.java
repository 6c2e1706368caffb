/*
 * Callback contract for chat-screen interactions: avatar taps, message taps, long presses with
 * their list position, resend requests and touches on empty space.
 */
package com.albetia.youguang.im.listener;

import android.view.View;

import com.albetia.youguang.im.model.message.ChatMessage;

public interface MessageEventListener {
    void onFriendAvatarClick(String imUserId, String userId, String userNickName);
    void onMessageClick(ChatMessage message);
    void onMessageLongClick(View view, ChatMessage message, int position);
    void onSendAgain(ChatMessage message);
    void onEmptyTouch();
    void onMyAvatarClick();
}
