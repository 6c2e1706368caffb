/*
 * Keeps one XMPP session for the logged-in user and routes its traffic. login() records the user
 * id, then builds, connects and logs in on a pool thread, and finally joins every room in mRooms.
 * logout() clears all per-session state at once and disconnects on a pool thread. Listeners
 * registered before connect feed incoming traffic back in. Delivery receipts and room echoes move
 * own messages to state 1 through ListenerManager, room messages from others are saved and
 * notified, and invitations create the room conversation and join it. Bound screens send through
 * sendChatMessage and sendMucChatMessage, and a send that cannot go out reports state 2.
 */
package com.albetia.youguang.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.helper.LoginHelper;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.MucRoomSimple;
import com.albetia.youguang.im.model.User;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.util.AppConfig;
import com.albetia.youguang.im.util.MessageUtil;
import com.albetia.youguang.im.util.PreferenceUtils;
import com.albetia.youguang.im.util.ThreadManager;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.im.xmpp.ListenerManager;
import com.albetia.youguang.im.xmpp.XChatManager;
import com.albetia.youguang.util.AppConstants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM service: logs the login user (BaseApplication.mLoginUser: IM user id and password) in to the XMPP server
 * of AppConfig.XMPPHost, hands one-to-one chat to XChatManager, joins group rooms and sends into them, marks
 * messages sent on their delivery receipts, sends read receipts (type 26) on the "Read" broadcast, and shows
 * notifications. Started on login (LoginHelper.broadcastLogin) and bound by the chat screens; logout disconnects.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";
    /**
     * Notification channel id, created on Android O and later and passed to the builder there.
     */
    private static final String CHANNEL_ID = "im_message";

    /**
     * Bound screens receive this binder and call getService() to reach this instance directly.
     */
    private final CoreServiceBinder mBinder = new CoreServiceBinder();
    /**
     * Null while logged out. The login thread sets it inside a synchronized block, and readers
     * copy it into a local before use.
     */
    private XMPPTCPConnection mConnection;
    /**
     * Null means there is no session: sendChatMessage then reports failure, and sendReadReceipt
     * sends nothing.
     */
    private XChatManager mXChatManager;
    /**
     * Set before the connection exists, so the login thread can tell whether a later logout or a
     * login as another user has superseded it.
     */
    private String mLoginUserId;
    /** rooms to be in: the app's room id (Friend.userId) -> history since (seconds) */
    private final Map<String, Integer> mRooms = new ConcurrentHashMap<>();
    /**
     * Rooms actually entered in this session, keyed like mRooms. join skips any key found here, so
     * a room is entered at most once per session.
     */
    private final Map<String, MultiUserChat> mJoined = new ConcurrentHashMap<>();

    public static Intent getIntent() {
        return new Intent(BaseApplication.getInstance(), CoreService.class);
    }

    public class CoreServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * The one receiver for logout, login and the app's read broadcast, whose extras name the
     * friend and the packet id that was read.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginHelper.ACTION_LOGOUT.equals(intent.getAction())) {
                logout();
                // Ends the started state after the session is dropped; Android destroys the
                // service only once no screen is still bound.
                stopSelf();
            } else if (LoginHelper.ACTION_LOGIN.equals(intent.getAction())) {
                login();
            } else if ("Read".equals(intent.getAction()) && intent.getExtras() != null) {
                sendReadReceipt(intent.getExtras().getString("friendId"), intent.getExtras().getString("packetId"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = LoginHelper.getLogInOutActionFilter();
        // Adds the read action to the login/logout filter, so one receiver serves all three.
        filter.addAction("Read");
        // Not exported, so broadcasts from other apps do not reach this receiver.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Starting the service with a user already logged in connects at once, without waiting for
        // a login broadcast.
        login();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill, Android recreates the service, and onCreate logs in again; the intent,
        // which may then be null, is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means a login broadcast arriving during teardown cannot open a new
        // session after logout.
        unregisterReceiver(mReceiver);
        logout();
        super.onDestroy();
    }

    /** Connects and logs in as the login user, unless that user is already logged in. */
    private synchronized void login() {
        final User user = BaseApplication.getInstance().mLoginUser;
        // Without an id or password nothing happens; a later login broadcast tries again.
        if (user == null || TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getPassword())) {
            return;
        }
        // The same user with a connection object already set keeps the current session.
        if (mConnection != null && user.getUserId().equals(mLoginUserId)) {
            return;
        }
        // Drops any previous session and its room lists before the new user id is recorded.
        logout();
        mLoginUserId = user.getUserId();
        final AppConfig config = BaseApplication.getInstance().getConfig();
        // The address lookup and the network work run on the pool, so the caller (often the main
        // thread) returns at once.
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(user.getUserId(), user.getPassword())
                            .setXmppDomain(config.XMPPHost)
                            .setHostAddress(InetAddress.getByName(config.XMPPHost))
                            .setPort(config.XMPPPort)
                            .setResource("android")
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                            .setConnectTimeout(10000)
                            .build());
                    // If logout or a login as another user ran meanwhile, mLoginUserId is null or
                    // different, and this connection is discarded before it connects.
                    synchronized (CoreService.this) {
                        if (!user.getUserId().equals(mLoginUserId)) {
                            return;
                        }
                        mConnection = connection;
                    }
                    // Enabled before connect, so a dropped connection is retried without another
                    // login() call.
                    ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
                    DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(connection);
                    // Every incoming message that requests a delivery receipt is answered
                    // automatically.
                    receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    // The receipt id is the packet id of the own message it confirms; onDelivered
                    // maps it to state 1.
                    receipts.addReceiptReceivedListener((from, to, receiptId, receipt) -> onDelivered(from.toString(), receiptId));
                    MultiUserChatManager.getInstanceFor(connection).addInvitationListener(
                            (conn, room, inviter, reason, password, message, invitation) -> onInvited(room, reason));
                    // Set before connecting; from here on, sendChatMessage and sendReadReceipt
                    // hand messages to it instead of reporting failure.
                    mXChatManager = new XChatManager(CoreService.this, connection, mLoginUserId);
                    // A failure to connect or log in is caught below and only logged, and
                    // isAuthenticated then reports false.
                    connection.connect().login();
                    Log.d(TAG, "logged in as " + connection.getUser());
                    // Rooms stored in the database are added without replacing entries that
                    // joinMucChat recorded earlier, which keep their own since-time.
                    for (Friend room : FriendDao.getInstance().getRooms(mLoginUserId)) {
                        if (!mRooms.containsKey(room.getUserId())) {
                            mRooms.put(room.getUserId(), room.getTimeSend());
                        }
                    }
                    // Each room is joined on this thread; join skips rooms already entered, for
                    // example by a joinMucChat call made meanwhile.
                    for (Map.Entry<String, Integer> e : mRooms.entrySet()) {
                        join(e.getKey(), e.getValue());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "XMPP login failed", e);
                }
            }
        });
    }

    private synchronized void logout() {
        // The snapshot is taken under the lock, so the disconnect below acts on the session that
        // was current.
        final XMPPTCPConnection connection = mConnection;
        mConnection = null;
        mXChatManager = null;
        mLoginUserId = null;
        // Room lists are emptied, so the next login rebuilds them from the database.
        mRooms.clear();
        mJoined.clear();
        // Disconnecting does network work, so it runs on the pool; logout is also called from the
        // receiver and onDestroy.
        if (connection != null) {
            ThreadManager.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            });
        }
    }

    public boolean isAuthenticated() {
        // A local copy, so a concurrent logout cannot null the field between the two checks.
        XMPPTCPConnection connection = mConnection;
        return connection != null && connection.isAuthenticated();
    }

    public boolean isMucEnable() {
        return isAuthenticated();
    }

    public void sendChatMessage(String toUserId, ChatMessage message) {
        XChatManager manager = mXChatManager;
        // Without a session, the message's local id is reported with state 2 (failed) right away.
        if (manager == null) {
            ListenerManager.getInstance().notifyMessageSendStateChange(
                    BaseApplication.getInstance().mLoginUser.getUserId(), toUserId, message.get_id(), 2);
            return;
        }
        manager.sendMessage(toUserId, message);
    }

    /** The room's XMPP address: the jid as given, or <room>@conference.<XMPPHost> for a bare room name. */
    private EntityBareJid roomAddress(String roomJid) throws Exception {
        if (roomJid.contains("@")) {
            return JidCreate.entityBareFrom(roomJid);
        }
        return JidCreate.entityBareFrom(roomJid + "@conference." + BaseApplication.getInstance().getConfig().XMPPHost);
    }

    /**
     * Enters the room (creating it when it doesn't exist) with the history since lastSeconds (0: the room's default).
     * The occupant name is the IM user id, unique in the room; the display name travels in each message's body.
     */
    public void joinMucChat(final String roomJid, String nickName, final int lastSeconds) {
        if (TextUtils.isEmpty(roomJid)) {
            return;
        }
        // Recorded even while offline, so the next login joins the room with this since-time; a
        // later call replaces it.
        mRooms.put(roomJid, lastSeconds);
        // Joins now only when authenticated; otherwise the next login does it.
        if (isAuthenticated()) {
            ThreadManager.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    join(roomJid, lastSeconds);
                }
            });
        }
    }

    /**
     * Blocks on the network, so it runs on pool threads only. It returns silently when there is no
     * connection or the room is already entered.
     */
    private void join(String roomJid, int lastSeconds) {
        XMPPTCPConnection connection = mConnection;
        if (connection == null || mJoined.containsKey(roomJid)) {
            return;
        }
        try {
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomAddress(roomJid));
            MucEnterConfiguration.Builder builder = muc.getEnterConfigurationBuilder(Resourcepart.from(mLoginUserId));
            if (lastSeconds > 0) {
                // The 1000L keeps the product in long range: 1,600,000,000 seconds times 1000
                // would overflow an int.
                builder.requestHistorySince(new Date(lastSeconds * 1000L));
            }
            // Added before entering, so history the room sends on entry also reaches onMucMessage.
            muc.addMessageListener(message -> onMucMessage(roomJid, message));
            MultiUserChat.MucCreateConfigFormHandle created = muc.createOrJoin(builder.build());
            // A handle comes back only when this call created the room; makeInstant accepts the
            // default configuration so the room opens.
            if (created != null) {
                created.makeInstant();
            }
            // Recorded only on success, so a failed join is tried again by the next send or login.
            mJoined.put(roomJid, muc);
        } catch (Exception e) {
            Log.e(TAG, "join " + roomJid + " failed", e);
        }
    }

    public void sendMucChatMessage(final String roomJid, final ChatMessage chatMessage) {
        // The sender id is read on the calling thread before the work moves to the pool.
        final String me = BaseApplication.getInstance().mLoginUser.getUserId();
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                MultiUserChat muc = mJoined.get(roomJid);
                if (muc == null) {
                    // Not in the room yet: joins on this thread with the recorded since-time, or 0
                    // (the room's default history) for an unrecorded room.
                    Integer since = mRooms.get(roomJid);
                    join(roomJid, since == null ? 0 : since);
                    muc = mJoined.get(roomJid);
                }
                try {
                    if (muc == null) {
                        throw new IllegalStateException("not in room " + roomJid);
                    }
                    Message message = muc.createMessage();
                    int type = chatMessage.getType();
                    // The body is the message's JSON. The flag is false for types 1 through 10 and
                    // true for every other type.
                    message.setBody(chatMessage.toJsonString(!(type >= 1 && type <= 10)));
                    // The stanza id equals the packet id, so onMucMessage can match the room's
                    // echo even when the body lacks a packet id.
                    message.setStanzaId(chatMessage.getPacketId());
                    muc.sendMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "group send failed", e);
                    // Any failure, including not being in the room, reports state 2 for the room
                    // conversation.
                    ListenerManager.getInstance().notifyMessageSendStateChange(me, roomJid, chatMessage.get_id(), 2);
                }
            }
        });
    }

    /** A room message: saved into the room's conversation; the room's echo of an own message marks it sent. */
    private void onMucMessage(String roomJid, Message message) {
        // Messages without a body, or arriving after logout, are ignored.
        if (TextUtils.isEmpty(message.getBody()) || mLoginUserId == null) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(message.getBody());
        // The packet id comes from the body first, then from the stanza id; a message with neither
        // is dropped, because nothing would identify it.
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            chatMessage.setPacketId(message.getStanzaId());
        }
        if (TextUtils.isEmpty(chatMessage.getPacketId())) {
            return;
        }
        // An own message echoed back only raises its stored state to 1 and is never saved again.
        if (mLoginUserId.equals(chatMessage.getFromUserId())) {
            ChatMessage mine = ChatMessageDao.getInstance().findMsgById(mLoginUserId, roomJid, chatMessage.getPacketId());
            if (mine != null && mine.getMessageState() != 1) {
                ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUserId, roomJid, mine.get_id(), 1);
            }
            return;
        }
        // Type 110 deletes the stored message whose packet id is its objectId and tells the open
        // chat; the 110 message itself is then saved below like any other.
        if (chatMessage.getType() == 110) {
            ChatMessageDao.getInstance().deleteSingleChatMessage(mLoginUserId, roomJid, chatMessage.getObjectId());
            noticeDeleteMessage(chatMessage.getObjectId());
        }
        // Listeners and the notification follow only when the DAO reports that it saved the
        // message.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, roomJid, chatMessage, true)) {
            ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, roomJid, chatMessage, true);
            notificationMessage(chatMessage, true);
        }
    }

    /** An invitation into a room: its reason is the room (MucRoomSimple JSON); the room becomes a conversation. */
    private void onInvited(MultiUserChat room, String reason) {
        MucRoomSimple simple = null;
        try {
            simple = JSON.parseObject(reason, MucRoomSimple.class);
        } catch (Exception e) {
            Log.w(TAG, "invitation without room data: " + reason);
        }
        // The fallback is a full address containing "@", so roomAddress uses it as is.
        String roomJid = simple != null && !TextUtils.isEmpty(simple.getJid()) ? simple.getJid() : room.getRoom().toString();
        // The conversation is created only when missing, so a repeated invitation adds no
        // duplicate.
        if (FriendDao.getInstance().getFriend(mLoginUserId, roomJid) == null) {
            FriendDao.getInstance().createMucChatFriend(mLoginUserId, roomJid, simple == null ? null : simple.getName(),
                    simple == null ? null : simple.getDesc(), simple == null ? null : simple.getId(),
                    simple == null ? null : simple.getUserId(), null, 0);
        }
        joinMucChat(roomJid, BaseApplication.getInstance().mLoginUser.getNickName(), 0);
    }

    public void invite(final String roomJid, final String imUserId, final String reason) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MultiUserChat muc = mJoined.get(roomJid);
                    if (muc == null) {
                        // Without an entered room, a room object for the address is used without
                        // entering it.
                        muc = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(roomAddress(roomJid));
                    }
                    // The invitee's address is <imUserId>@<XMPPHost>; a failure is only logged.
                    muc.invite(JidCreate.entityBareFrom(imUserId + "@" + BaseApplication.getInstance().getConfig().XMPPHost), reason);
                } catch (Exception e) {
                    Log.e(TAG, "invite " + imUserId + " failed", e);
                }
            }
        });
    }

    /** Delivery receipt of an own one-to-one message: state 1. */
    private void onDelivered(String from, String packetId) {
        // Derives the friend's id from the sender address of the receipt.
        String friendId = MessageUtil.getUserId(from);
        if (mLoginUserId == null || TextUtils.isEmpty(packetId)) {
            return;
        }
        // Looked up by packet id within that friend's conversation; an unknown id changes nothing.
        ChatMessage message = ChatMessageDao.getInstance().findMsgById(mLoginUserId, friendId, packetId);
        if (message != null) {
            ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUserId, friendId, message.get_id(), 1);
        }
    }

    /** Tells friendId that its message packetId was read (type 26, content = packetId). */
    private void sendReadReceipt(String friendId, String packetId) {
        XChatManager manager = mXChatManager;
        if (manager == null || TextUtils.isEmpty(friendId) || TextUtils.isEmpty(packetId)) {
            return;
        }
        // Marked read locally before the receipt is sent, whether or not the send then succeeds.
        ChatMessageDao.getInstance().updateMessageRead(mLoginUserId, friendId, packetId, true);
        ChatMessage receipt = new ChatMessage();
        receipt.setType(26);
        receipt.setContent(packetId);
        receipt.setFromUserId(mLoginUserId);
        receipt.setTimeSend(TimeUtils.sk_time_current_time());
        // A random UUID without its dashes, 32 hex characters.
        receipt.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        manager.sendMessage(friendId, receipt);
    }

    /** A retracted message: the open chat takes it off its list. */
    public void noticeDeleteMessage(String packetId) {
        // Screens listening for this action receive the id under the extra messageId.
        Intent intent = new Intent("deleteMessage");
        Bundle bundle = new Bundle();
        bundle.putString("messageId", packetId);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /** A notification for a message from someone else, one per conversation; none while a chat screen is open. */
    public void notificationMessage(ChatMessage message, boolean isGroup) {
        // The setting defaults to on; when it is off, no notification is shown.
        if (!PreferenceUtils.getBoolean(this, AppConstants.IS_NOTIFICATION_KEY, true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call; re-creating a channel with an existing id does not create a
            // second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tag per conversation: the room for groups, the sender otherwise. With the fixed id 1, a
        // newer message replaces that conversation's notification.
        String conversation = isGroup ? message.getjId() : message.getFromUserId();
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(isGroup ? message.getGroupName() : message.getFromUserName())
                .setContentText(message.getType() == 1 ? message.getContent() : message.getFromUserName())
                .setAutoCancel(true)
                .build();
        manager.notify(String.valueOf(conversation), 1, notification);
    }

    /**
     * Uses the same tag and id 1 as notificationMessage, so passing a room or friend id clears
     * that conversation's notification.
     */
    public void removeNotification(String id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(String.valueOf(id), 1);
    }
}
