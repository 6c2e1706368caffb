/*
 * Every request stores its callback under a string key, then calls the core. The core listener
 * that addListener installs later removes the key and resolves it, so addListener must run before
 * any request that expects an answer. The list calls are the exception: they pass their callback
 * straight to the core. theChatroomID is the state shared by create, join, send and the member
 * count filter.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat rooms without media: create, join, leave and delete a room, its member lists, kicking and
 * muting members, and room messages. Results come back through the core chatroom listener and
 * are matched to pending callbacks by operation name (plus member id or message index), as in
 * XHMeetingManager.
 */
@KeepMe
public class XHChatroomManager implements IXHChatroomManager {
    private static final String TAG = "XHChatroomManager";
    private static XHChatroomManager instance;
    private SelroBexCore core;
    private IXHChatroomManagerListener chatroomManagerListener;
    /**
     * Keys are createChatroom, joinChatroom, exitChatroom or deleteChatroom alone; muteMember or
     * kickMember plus the member id; or sendMessage plus the message index. A second request under
     * the same key replaces the first callback, which then never fires.
     */
    private final Map<String, IXHResultCallback> callbackMap = new HashMap<>();
    /**
     * Set when a create or join succeeds, and cleared on leave, delete and kick. It is the room
     * that sends target and the only room whose member counts are passed on.
     */
    private String theChatroomID;

    private XHChatroomManager() {
        core = SelroBexCore.getInstance();
    }

    public static XHChatroomManager getInstance() {
        if (instance == null) {
            instance = new XHChatroomManager();
        }
        return instance;
    }

    /**
     * Removing before calling makes each callback fire at most once, and a reply with no pending
     * key is dropped. Failures pass String.valueOf(result), so a null error arrives as "null" and
     * message index 7 arrives as "7".
     */
    private void resolve(String key, boolean ok, Object result) {
        IXHResultCallback callback = callbackMap.remove(key);
        if (callback != null) {
            if (ok) {
                callback.success(result);
            } else {
                callback.failed(String.valueOf(result));
            }
        }
    }

    /**
     * A null callback stores nothing, so the later reply finds no key and is dropped.
     */
    private void keep(String key, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put(key, callback);
        }
    }

    @Override
    public void addListener(IXHChatroomManagerListener listener) {
        chatroomManagerListener = listener;
        core.addChatroomListener(new IStarIMChatroomListener() {
            @Override
            public void onChatroomUserCount(String roomId, int value) {
                // The core reports a created room through onChatroomUserCount, whose value is
                // unused. The room becomes current before the callback runs.
                theChatroomID = roomId;
                resolve("createChatroom", true, roomId);
            }

            @Override
            public void onChatroomUserJoin(String error) {
                // A failed create arrives here with the error text.
                resolve("createChatroom", false, error);
            }

            @Override
            public void onChatroomUserMute(String roomId, int value) {
                // A joined room arrives through onChatroomUserMute, and a failed join through
                // onChatroomUserUpdate.
                theChatroomID = roomId;
                resolve("joinChatroom", true, roomId);
            }

            @Override
            public void onChatroomUserUpdate(String roomId, String error) {
                resolve("joinChatroom", false, error);
            }

            @Override
            public void onChatroomLeft() {
                theChatroomID = null;
                // A pending exit means the leave was requested, so it is resolved with a null
                // result. Otherwise the room closed without a request and the app hears onClosed.
                // An exitChatroom with a null callback stores no key, so it also ends in onClosed.
                if (callbackMap.containsKey("exitChatroom")) {
                    resolve("exitChatroom", true, null);
                } else if (chatroomManagerListener != null) {
                    chatroomManagerListener.onClosed();
                }
            }

            @Override
            public void onChatroomJoined() {
            }

            @Override
            public void onChatroomUserBan(String roomId) {
                // A successful deletion arrives through onChatroomUserBan and clears the current
                // room; a failure arrives through onChatroomUserNotice.
                theChatroomID = null;
                resolve("deleteChatroom", true, roomId);
            }

            @Override
            public void onChatroomUserNotice(String roomId, String error) {
                resolve("deleteChatroom", false, error);
            }

            @Override
            public void onChatroomUserLeave(String error) {
                // Room-wide errors are logged and passed on, but they resolve no pending callback.
                StarLog.e(TAG, "chatRoomErr " + error);
                if (chatroomManagerListener != null) {
                    chatroomManagerListener.onError(error);
                }
            }

            @Override
            public void onChatroomCode(int remainTime) {
                if (chatroomManagerListener != null) {
                    // remainTime is passed on unchanged as the mute length.
                    chatroomManagerListener.onSelfMuted(remainTime);
                }
            }

            @Override
            public void onChatroomKicked() {
                // After a kick, member counts are no longer passed on until another create or join
                // succeeds.
                theChatroomID = null;
                if (chatroomManagerListener != null) {
                    chatroomManagerListener.onSelfKicked();
                }
            }

            @Override
            public void onChatroomUserLevel(String memberId, int socketIndex) {
                // Mute replies are keyed by member id. unMuteMember uses the same key, so either
                // reply resolves whichever of the two was requested last.
                resolve("muteMember" + memberId, true, memberId);
            }

            @Override
            public void onChatroomUserEvent(String memberId, int seconds, String error) {
                resolve("muteMember" + memberId, false, error);
            }

            @Override
            public void onChatroomUserRemoved(String memberId) {
                // A successful kick arrives through onChatroomUserRemoved, and a failure through
                // onChatroomAttrChanged.
                resolve("kickMember" + memberId, true, memberId);
            }

            @Override
            public void onChatroomAttrChanged(String memberId, String error) {
                resolve("kickMember" + memberId, false, error);
            }

            @Override
            public void onChatroomMessage(XHIMMessage msg) {
                if (chatroomManagerListener != null) {
                    chatroomManagerListener.onReceivedMessage(msg);
                }
            }

            @Override
            public void onChatroomMessageSent(XHIMMessage msg) {
                if (chatroomManagerListener != null) {
                    // Sent-message echoes are forwarded to the app as private messages.
                    chatroomManagerListener.onReceivePrivateMessage(msg);
                }
            }

            @Override
            public void onChatroomUserState(String roomId, int onlineNumber) {
                // For example, with theChatroomID "r1", a count for "r2" is dropped, and so is
                // every count while no room is current.
                if (chatroomManagerListener != null && roomId.equals(theChatroomID)) {
                    chatroomManagerListener.onMembersUpdated(onlineNumber);
                }
            }

            @Override
            public void onChatroomUserRole(String userId, int code) {
            }

            @Override
            public void onChatroomStatus(int messageIndex) {
                // Send results are matched by message index; a failure reports the index itself as
                // the error text.
                resolve("sendMessage" + messageIndex, true, messageIndex);
            }

            @Override
            public void onChatroomError(int messageIndex) {
                resolve("sendMessage" + messageIndex, false, messageIndex);
            }
        });
    }

    @Override
    public void createChatroom(String chatroomName, XHConstants.XHChatroomType type, IXHResultCallback callback) {
        // The callback is stored before the core call, so a reply delivered during that call still
        // finds it.
        keep("createChatroom", callback);
        // The type goes to the server by ordinal.
        core.createChatRoom(chatroomName, type.ordinal());
    }

    @Override
    public void deleteChatroom(String chatroomId, IXHResultCallback callback) {
        keep("deleteChatroom", callback);
        core.deleteChatRoom();
    }

    @Override
    public void joinChatroom(String chatroomId, IXHResultCallback callback) {
        keep("joinChatroom", callback);
        core.joinChatRoom(chatroomId);
    }

    @Override
    public void exitChatroom(String chatroomId, IXHResultCallback callback) {
        keep("exitChatroom", callback);
        // quitChatRoom takes no id; onChatroomLeft resolves the leave.
        core.quitChatRoom();
    }

    @Override
    public void saveToList(String chatroomId, int type, String user, String reason, IXHResultCallback callback) {
        // The list calls hand the callback straight to the core and never touch callbackMap.
        core.saveToChatroomList(chatroomId, type, user, reason, callback);
    }

    @Override
    public void deleteFromList(String chatroomId, int type, String user, IXHResultCallback callback) {
        core.deleteFromList(chatroomId, type, user, callback);
    }

    @Override
    public void queryList(String chatroomId, String type, IXHResultCallback callback) {
        core.queryList(chatroomId, type, callback);
    }

    @Override
    public void kickMember(String chatroomId, String member, IXHResultCallback callback) {
        // Two kicks of the same member share one key, so only the later callback can fire.
        keep("kickMember" + member, callback);
        core.kickOutUser(member);
    }

    @Override
    public void muteMember(String chatroomId, String member, int duration, IXHResultCallback callback) {
        keep("muteMember" + member, callback);
        // duration goes to the core unchanged as the ban length.
        core.banToSendMessage(member, duration);
    }

    @Override
    public void unMuteMember(String chatroomId, String member, IXHResultCallback callback) {
        // lifting a mute is a ban of 0 seconds, answered like a mute
        keep("muteMember" + member, callback);
        core.banToSendMessage(member, 0);
    }

    @Override
    public XHIMMessage sendMessage(String content, IXHResultCallback callback) {
        // The key uses the counter value before the send, and the core must report that same index
        // for the callback to fire. The message goes to theChatroomID as it stands.
        keep("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        return core.sendChatRoomMessage(theChatroomID, content);
    }

    @Override
    public XHIMMessage sendPrivateMessage(String to, String content, IXHResultCallback callback) {
        keep("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        // Private sends share the sendMessage key family and also go through the current room.
        return core.sendChatRoomMessage(theChatroomID, to, content);
    }

    @Override
    public void clear() {
        // The singleton reference, the listener and the pending callbacks are dropped;
        // theChatroomID stays as it was on this object.
        instance = null;
        chatroomManagerListener = null;
        callbackMap.clear();
    }
}
