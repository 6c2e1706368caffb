/*
 * Callbacks that ListenerManager posts, one per group event, each given the room JID first.
 */
package com.albetia.youguang.im.xmpp.listener;

/** Group room events from the notices of the system account (called on the main thread). */
public interface MucListener {
    void onDeleteMucRoom(String roomJid);

    void onMyBeDelete(String roomJid);

    void onMyVoiceBanned(String roomJid, int talkTime);

    void onNickNameChange(String roomJid, String userId, String nickName);
}
