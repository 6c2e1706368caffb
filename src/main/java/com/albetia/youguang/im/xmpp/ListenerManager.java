/*
 * Keeps one process-wide registry of chat and group listeners and relays events to them. Every
 * notify method posts a Runnable to the main looper, so it returns at once; listeners run later on
 * the main thread, in posting order. The lists hold listeners until they are removed.
 * notifyNewMesssage also marks the conversation read when any screen showed it, and it always
 * broadcasts a UI update. notifyMessageSendStateChange writes the new state to the database before
 * posting.
 */
package com.albetia.youguang.im.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.broadcast.MsgBroadcast;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.model.message.NewFriendMessage;
import com.albetia.youguang.im.xmpp.listener.ChatMessageListener;
import com.albetia.youguang.im.xmpp.listener.MucListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the XMPP events on to the screens that listen, on the main thread. */
public class ListenerManager {
    private static ListenerManager sInstance;
    /**
     * Bound to the main looper, so posting works from any thread and every callback lands on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener add or remove itself while a loop runs; the loop sees the
     * list as it was when it began.
     */
    private final List<ChatMessageListener> mChatMessageListeners = new CopyOnWriteArrayList<>();
    private final List<MucListener> mMucListeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized, so two threads calling it first still share one instance.
     */
    public static synchronized ListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new ListenerManager();
        }
        return sInstance;
    }

    public void addChatMessageListener(ChatMessageListener listener) {
        // A listener already in the list is not added twice, so it never gets the same event
        // twice.
        if (!mChatMessageListeners.contains(listener)) {
            mChatMessageListeners.add(listener);
        }
    }

    public void removeChatMessageListener(ChatMessageListener listener) {
        mChatMessageListeners.remove(listener);
    }

    public void addMucListener(MucListener listener) {
        if (!mMucListeners.contains(listener)) {
            mMucListeners.add(listener);
        }
    }

    public void removeMucListener(MucListener listener) {
        mMucListeners.remove(listener);
    }

    /** A new message saved in the conversation of me with from: read at once when a screen shows it. */
    public void notifyNewMesssage(final String loginUserId, final String fromUserId, final ChatMessage message,
                                  final boolean isGroupMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean shown = false;
                for (ChatMessageListener listener : mChatMessageListeners) {
                    // The or-assignment calls every listener, even after one has returned true;
                    // with two screens answering false then true, shown ends true.
                    shown |= listener.onNewMessage(fromUserId, message, isGroupMsg);
                }
                if (shown) {
                    // Read-marking runs on the main thread, after all listeners have answered.
                    FriendDao.getInstance().markUserMessageRead(loginUserId, fromUserId);
                }
                // Sent whether or not any screen showed the message.
                MsgBroadcast.broadcastMsgUiUpdate(BaseApplication.getInstance());
            }
        });
    }

    /** Stores the send state of the message (database _id) and tells the screens. */
    public void notifyMessageSendStateChange(String loginUserId, String toUserId, final int msgId, final int state) {
        // Runs on the caller's thread before the post, so the stored state already matches when
        // the listeners run.
        ChatMessageDao.getInstance().updateMessageSendState(loginUserId, toUserId, msgId, state);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessageListener listener : mChatMessageListeners) {
                    // The arguments are in this order: the state first, then the database id.
                    listener.onMessageSendStateChange(state, msgId);
                }
            }
        });
    }

    public void notifyNewFriendSendStateChange(String toUserId, NewFriendMessage message, int state) {
    }

    /**
     * Each group event is passed unchanged to every group listener, in registration order.
     */
    public void notifyNickNameChanged(final String roomJid, final String userId, final String nickName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener listener : mMucListeners) {
                    listener.onNickNameChange(roomJid, userId, nickName);
                }
            }
        });
    }

    public void notifyDeleteMucRoom(final String roomJid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener listener : mMucListeners) {
                    listener.onDeleteMucRoom(roomJid);
                }
            }
        });
    }

    public void notifyMyBeDelete(final String roomJid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener listener : mMucListeners) {
                    listener.onMyBeDelete(roomJid);
                }
            }
        });
    }

    public void notifyMyVoiceBanned(final String roomJid, final int talkTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MucListener listener : mMucListeners) {
                    listener.onMyVoiceBanned(roomJid, talkTime);
                }
            }
        });
    }
}
