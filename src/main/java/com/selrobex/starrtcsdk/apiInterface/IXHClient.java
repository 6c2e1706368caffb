/*
 * Entry point that hands out the SDK's managers for login, chat, groups, chatrooms, calls, live,
 * meetings and super rooms, plus online-user queries and an online flag.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHClient {
    IXHLoginManager getLoginManager();
    IXHChatManager getChatManager();
    IXHVoipManager getVoipManager();
    /**
     * Several managers have a second getter that takes an Android Context, next to the no-argument
     * form.
     */
    IXHVoipManager getVoipManager(Context context);
    IXHVoipP2PManager getVoipP2PManager();
    IXHVoipP2PManager getVoipP2PManager(Context context);
    IXHLiveManager getLiveManager();
    IXHLiveManager getLiveManager(Context context);
    IXHGroupManager getGroupManager();
    IXHMeetingManager getMeetingManager();
    IXHMeetingManager getMeetingManager(Context context);
    IXHSuperRoomManager getSuperRoomManager();
    IXHSuperRoomManager getSuperRoomManager(Context context);
    IXHChatroomManager getChatroomManager();
    void getAliveUserNum(IXHResultCallback callback);
    /**
     * Online users are fetched one page at a time, and the result arrives through the callback
     * rather than as a return value.
     */
    void getAliveUserList(int page,IXHResultCallback callback);
    boolean getIsOnline();
}
