/*
 * Turns incoming XMPP chat stanzas into locally stored chat messages, friend records and
 * broadcasts, and sends outgoing one-to-one messages. The constructor registers an incoming
 * listener on the Smack ChatManager that routes every stanza through processMessage.
 * processMessage handles read receipts and comment refreshes directly and passes everything else
 * to saveSingleMessage. saveSingleMessage sends room notices from one fixed sender to
 * saveMucMessage and plain chat types to saveChatMessage. Both sendMessage overloads run on the
 * thread pool, reuse or create a Chat through getChat, and report the send state through
 * ListenerManager.
 */
package com.albetia.youguang.im.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.im.broadcast.CardcastUiUpdateUtil;
import com.albetia.youguang.im.broadcast.MsgBroadcast;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.model.message.NewFriendMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.util.MessageUtil;
import com.albetia.youguang.im.util.MucgroupUpdateUtil;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.im.util.ThreadManager;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.im.util.XmppStringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * One instance is bound to a single connection and logged-in user; all database rows it writes are
 * keyed by mLoginUserId.
 */
public class XChatManager {

    private static final String TAG = XChatManager.class.getSimpleName();
    private CoreService mService;
    private ChatManager mChatManager;
    private XMPPTCPConnection mConnection;
    /**
     * Cache of Chat objects keyed by bare user id (the local part returned by
     * MessageUtil.getUserId). Only the incoming listener adds entries, and reset clears them.
     */
    private Map<String, Chat> mChatMaps = new HashMap<String, Chat>();
    /**
     * Domain appended to a user id to build the bare JID in getChat, read once from the app config
     * at construction.
     */
    private String mServerName;
    private String mLoginUserId;

    /**
     * The ChatManager must be obtained from the same connection before the listeners are added,
     * because Smack keeps one ChatManager per connection and the listeners hang off it.
     */
    public XChatManager(CoreService service, XMPPTCPConnection connection, String loginUserId) {
        mService = service;
        mConnection = connection;
        mLoginUserId = loginUserId;
        mServerName = BaseApplication.getInstance().getConfig().XMPPHost;
        mChatManager = ChatManager.getInstanceFor(mConnection);

        CardcastUiUpdateUtil.broadcastUpdateUi(mService);

        mChatManager.addIncomingListener(new IncomingChatMessageListener() {

            @Override
            public void newIncomingMessage(EntityBareJid jid, Message message,
                                           Chat chat) {
                // Reduces the sender JID to its user id so the cache key matches the plain ids
                // that callers pass to sendMessage.
                String from = MessageUtil.getUserId(jid.toString());
                LogUtils.info("yang",
                        new Object[]{"---------newIncomingMessage from="
                                + from + ",message=" + message.toString()});

                // Stores the Chat Smack handed in whenever it differs from the cached one, so
                // later sends to this user reuse the chat the peer is actually using.
                Chat existChat = mChatMaps.get(from);
                if (existChat != chat) {
                    Log.d("roamer", "existChat == arg0");
                    mChatMaps.put(from, chat);
                }
                processMessage(message);
            }
        });

        // With FromMode.USER, Smack stamps outgoing stanzas with the logged-in user's own address
        // as their from attribute.
        mConnection.setFromMode(XMPPConnection.FromMode.USER);

        // The outgoing listener only logs body, sender and type; it changes nothing about the sent
        // stanza.
        mChatManager.addOutgoingListener(new OutgoingChatMessageListener() {
            @Override
            public void newOutgoingMessage(EntityBareJid to, Message message, Chat chat) {
                Log.d(TAG, "OutgoingChatMessageListener");
                Log.d(TAG, "message.getBody() :" + message.getBody());
                Log.d(TAG, "message.getFrom() :" + message.getFrom());
                Log.d(TAG, "message.getType() :" + message.getType());
            }
        });
    }



    /**
     * Returns the cached Chat for uId if there is one; otherwise it builds uId@mServerName and
     * asks ChatManager for a chat. The new chat is not put into mChatMaps.
     */
    private Chat getChat(String uId) {
        Log.d("roamer", "getChat....");
        Chat existChat = mChatMaps.get(uId);
        if (null != existChat) {
            return existChat;
        }

        StringBuilder sb = new StringBuilder(uId);
        sb.append("@");
        sb.append(mServerName);

        EntityBareJid jid = null;
        try {
            jid = JidCreate.entityBareFrom(sb.toString());
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }


        // If JID creation threw, jid is still null here and is passed on as it is.
        Chat chat = mChatManager.chatWith(jid);
        return chat;

    }


    /**
     * Entry point for every incoming chat stanza. An empty body ends processing at once, and later
     * steps need both from and to to be well-formed JIDs.
     */
    private void processMessage(Message message) {
        LogUtils.debug(XChatManager.class.getSimpleName(), "-----------------XCharManager:::" + message.getBody());
        if (TextUtils.isEmpty(message.getBody()))
            return;

        String objectId = null;
        try {
            JSONObject jsonObject = JSON.parseObject(message.getBody());
            // When the stanza carries no id, the messageId field from the JSON body becomes the
            // stanza id, so the saved message keeps the sender's id instead of a new random one.
            if (TextUtils.isEmpty(message.getPacketID())) {
                LogUtils.error("tag", new Object[]{"**********************mMessageListener message body getMessageId=" + jsonObject.getString("messageId")});
                //将body中的messageId封装到内部
                message.setPacketID(jsonObject.getString("messageId"));
            }

            // objectId is read only so that the type 110 branch can find the message to delete. A
            // body that is not valid JSON leaves it null and skips the id fallback.
            objectId = jsonObject.getString("objectId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String from = message.getFrom().toString();
        String to = message.getTo().toString();

        // form is the sender's user id. It is used as the conversation key for the read update,
        // deletion and notification.
        String form = MessageUtil.getUserId(from);

        Log.d("roamer", "from:" + from + ",to:" + to);

        // A stanza missing either address is dropped before any parsing into a ChatMessage.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)){
            return;
        }

        if (XmppStringUtil.isJID(from) == false || XmppStringUtil.isJID(to) == false)
            return;

        // This ChatMessage is used only to pick a branch and to build the notification. The stored
        // copy is parsed again from the body in saveChatMessage.
        ChatMessage chatMessage = new ChatMessage(message.getBody());
        chatMessage.setFromUserId(form);
        // 使用消息包上的packetId（可能来自body中的messageId），避免保存时重新生成
        chatMessage.setPacketId(message.getPacketID());
        LogUtils.debug(XChatManager.class.getSimpleName(), "-----------------收到已读回执:::" + chatMessage.getContent());
        // For a read receipt, content holds the packet id of the message that was read. That
        // message is marked read in the sender's conversation, and the id is broadcast with action
        // "IsRead".
        if (chatMessage.getType() == 26) {//消息已读回执

            String packetId = chatMessage.getContent();

            Log.e(XChatManager.class.getSimpleName(), "收到已读回执 内容 = " + chatMessage.getContent());
            ChatMessageDao.getInstance().updateMessageRead(
                    mLoginUserId, form, packetId, true);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("packetId", packetId);
            intent.setAction("IsRead");
            intent.putExtras(bundle);
            mService.sendBroadcast(intent);


        } else if (chatMessage.getType() == 27) { // 评论刷新广播
            // Only the comment id travels in the "PingLun_Refresh" broadcast; nothing is saved to
            // the database.
            Bundle bundle = new Bundle();
            bundle.putString("commentId", chatMessage.getContent());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setAction("PingLun_Refresh");
            mService.sendBroadcast(intent);

        } else {

            // Read receipts and comment refreshes never reach this save. Everything else is saved
            // as unread before any type 110 deletion or notification.
            saveSingleMessage(message, false);

            // A type 110 message deletes the stored message whose id is the body's objectId and
            // tells the service about it. The 110 message itself was already saved just above.
            if (chatMessage.getType() == 110) {

                ChatMessageDao.getInstance().deleteSingleChatMessage(mLoginUserId, form, objectId);

                if (mService != null) {
                    mService.noticeDeleteMessage(objectId);
                }
            } else if (message.getType() == Message.Type.normal || mService == null || TextUtils.equals(form, mLoginUserId)) {

            } else {//普通消息类型
                // The system notification is skipped for normal-type stanzas, when there is no
                // service, or when the sender is the logged-in user. Only the remaining chat
                // messages reach this line.
                mService.notificationMessage(chatMessage, false);
            }
        }
        Log.d("roamer", "将消息保存到本地");
    }

    /**
     * 保存消息并通知新消息
     *
     * @param messageBody 接收到的消息主体
     * @param form        来自谁的消息
     * @param isRead      是否已读
     */
    private void saveChatMessage(String messageBody, String form,
                                 String packetId, boolean isRead) {
        // Builds the stored message from the raw body and forces the sender id and read flag,
        // because the plain chat body is not relied on to carry fromUserId.
        LogUtils.debug("roamer", "开始保存消息啦,messageBody=" + messageBody);
        ChatMessage chatMessage = new ChatMessage(messageBody);
        chatMessage.set_Read(isRead);
        chatMessage.setFromUserId(form);
        // A missing packet id is replaced by a random UUID with its hyphens removed, 32 hex
        // characters, so every stored row has an id.
        if (TextUtils.isEmpty(packetId)) {
            chatMessage.setPacketId(UUID.randomUUID().toString()
                    .replaceAll("-", ""));
        } else {
            chatMessage.setPacketId(packetId);
        }

        Friend friend = FriendDao.getInstance().getFriend(mLoginUserId,
                form);

        // A sender with no local friend row gets a new one built from the sender fields in the
        // message: creation time in epoch seconds, roomFlag 0 and status 2. This lets the
        // conversation show a name and avatar.
        if (friend == null) {
            // 本地没有此人时创建一条好友记录
            friend = new Friend();
            friend.setTimeCreate((int) (System.currentTimeMillis() / 1000));
            friend.setOwnerId(mLoginUserId);
            friend.setUserId(form);
            friend.setNickName(chatMessage.getFromUserName());
            friend.setRoomFlag(0);
            friend.setStatus(2);
            friend.setTimeSend(TimeUtils.sk_time_current_time());
            friend.setFromProfileImg(chatMessage.getFromProfileImg());
            friend.setToUserInfoId(chatMessage.getFromUserInfoId());
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }

        // Listeners hear of the message only when the DAO reports that it saved it. When the save
        // returns false, no new-message event is raised.
        if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId,
                form, chatMessage)) {
            // 通知新消息
            ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, form,
                    chatMessage, false);
        }
    }

    /**
     * 处理群组通知消息
     *
     * @param messageBody 消息主体，objectId 为房间id，type 为消息类型
     * @param packetId    消息id
     */
    private void saveMucMessage(String messageBody, String packetId) {
        // Parses room notice bodies from the fixed notice sender. The parse runs outside the try,
        // while reading the fields inside it only logs failures and leaves the defaults null or 0.
        JSONObject json = JSON.parseObject(messageBody);
        System.out.println(messageBody.toString() + "========================");
        String objectId = null, fromUserId = null, fromUserName = null, toUserId = null, toUserName = null, content = null;
        int type = 0;
        int time = 0;
        try {
            objectId = json.getString("objectId");
            // A notice without objectId cannot be matched to a room, so it is ignored.
            if (TextUtils.isEmpty(objectId)) {
                return;
            }
            type = json.getIntValue("type");
            content = json.getString("content");
            time = json.getIntValue("timeSend");
            fromUserId = json.getString("fromUserId");
            fromUserName = json.getString("fromUserName");
            toUserId = json.getString("toUserId");
            toUserName = json.getString("toUserName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 无论是什么提示消息都得有这个房间才行，否则就是离开了房间，于是不应该进行处理
        Friend friend = FriendDao.getInstance().getMucFriendByRoomId(objectId);
        if (friend == null) {
            return;
        }
        // Notice types not listed here fall through the switch and are not stored.
        switch (type) {
            case 901:// 有用户修改昵称
                String myNickName = friend.getRoomMyNickName();
                // When the logged-in user is the one renamed, only the local room nickname, the
                // listeners and old messages are updated, and only if the nickname actually
                // changed. No tip message is stored.
                if (toUserId != null && toUserId.equals(mLoginUserId)) {
                    // 是自己改昵称成功。。则查找到本地的friend更新状态
                    if (content != null && !content.equals(friend.getRoomMyNickName())) {
                        // 更新了新的群昵称
                        friend.setRoomMyNickName(content);
                        FriendDao.getInstance().createOrUpdateFriend(friend);
                        // 通知群聊界面更新群昵称
                        ListenerManager.getInstance().notifyNickNameChanged(friend.getUserId(), toUserId, content);
                        // 更新之前的消息
                        ChatMessageDao.getInstance().updateNickName(mLoginUserId, friend.getUserId(), toUserId, content);
                    }
                } else {
                    // For another member's rename, a type 10 tip message is stored in the room
                    // conversation, then that member's nickname is updated in stored messages and
                    // listeners are told.
                    ChatMessage message = new ChatMessage();
                    message.setTimeSend(time);
                    message.setContent("用户：" + toUserName + " 昵称修改为 ‘" + content + "’");
                    message.setPacketId(packetId);
                    message.setType(10);// 以提示消息类型保存
                    if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, friend.getUserId(), message)) {
                        ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, friend.getUserId(), message,
                                true);
                    }
                    // 更新群列表的成员昵称，其中toUserId 是昵称被改的人的id
                    ChatMessageDao.getInstance().updateNickName(mLoginUserId, friend.getUserId(), toUserId, content);
                    ListenerManager.getInstance().notifyNickNameChanged(friend.getUserId(), toUserId, content);
                }
                break;
            // Type 902 has no break: after its empty-content check it falls into the 905 block,
            // which tells the two apart by type.
            case 902:// 群名称修改
                //如果没有群名称传过来 则不进行处理
                if (TextUtils.isEmpty(content)) {
                    return;
                }
            case 905: // 公告修改
            {
                //如果没有内容传过来 则不进行处理
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                ChatMessage message = new ChatMessage();
                message.setTimeSend(time);
                // A room rename updates the stored room name and the application's shared roomName
                // field as well as the tip text. A notice change only produces tip text.
                if (type == 902) { // 修改 群名称
                    FriendDao.getInstance().updateMucFriendRoomName(objectId, content);
                    message.setContent("房间名字修改为：" + content);
                    BaseApplication.getInstance().roomName = content;
                } else {// 修改公告
                    message.setContent("新公告为：" + content);
                }
                message.setPacketId(packetId);
                message.setType(10);// 以提示消息类型保存
                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, friend.getUserId(), message)) {
                    ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, friend.getUserId(), message, true);
                }

            }
            break;
            // A deleted room has its friend row and whole message table removed, then four
            // broadcasts and a listener event refresh counts and screens.
            case 903:// 该群被删除，那么需要清除本地数据
                // 删除此群
                FriendDao.getInstance().deleteFriend(mLoginUserId, friend.getUserId());
                // 删除本地所有与此群有关的消息
                ChatMessageDao.getInstance().deleteMessageTable(mLoginUserId, friend.getUserId());
                // 广播更新消息数与界面
                MsgBroadcast.broadcastMsgNumReset(mService);
                MsgBroadcast.broadcastMsgUiUpdate(mService);
                CardcastUiUpdateUtil.broadcastUpdateUi(mService);
                MucgroupUpdateUtil.broadcastUpdateUi(mService);
                ListenerManager.getInstance().notifyDeleteMucRoom(friend.getUserId());
                break;
            case 904:// 踢人或自己退出
                if (TextUtils.isEmpty(toUserId)) {
                    return;
                }
                // When the logged-in user is the one removed, local room data is wiped just as in
                // case 903. For anyone else, only a departure tip message is stored.
                if (toUserId.equals(mLoginUserId)) {
                    // 删除此群
                    FriendDao.getInstance().deleteFriend(mLoginUserId, friend.getUserId());
                    // 删除本地所有与此群有关的消息
                    ChatMessageDao.getInstance().deleteMessageTable(mLoginUserId, friend.getUserId());
                    // 广播更新消息数与界面
                    MsgBroadcast.broadcastMsgNumReset(mService);
                    MsgBroadcast.broadcastMsgUiUpdate(mService);
                    CardcastUiUpdateUtil.broadcastUpdateUi(mService);
                    ListenerManager.getInstance().notifyMyBeDelete(friend.getUserId());
                } else {
                    // 显示消息有谁退出了群
                    ChatMessage message = new ChatMessage();
                    message.setTimeSend(time);
                    message.setContent("成员：" + toUserName + " 已退出了房间");
                    message.setPacketId(packetId);
                    message.setType(10);// 以提示消息类型保存
                    if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, friend.getUserId(), message)) {
                        ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, friend.getUserId(), message,
                                true);
                    }
                }
                break;
            case 906: // 禁言或取消禁言
                // content is read as a whole-second timestamp. Text that is not a number leaves
                // talkTime at 0.
                int talkTime = 0;
                try {
                    talkTime = Integer.parseInt(content);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                if (toUserId != null && toUserId.equals(mLoginUserId)) {
                    friend.setRoomTalkTime(talkTime);
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                    // 被禁言的人需要更改房间状态 如禁言的时间 来关闭发送的按钮
                    ListenerManager.getInstance().notifyMyVoiceBanned(friend.getUserId(), talkTime);
                }
                // 显示消息有谁被禁言或取消禁言
                ChatMessage message = new ChatMessage();
                message.setTimeSend(time);
                // The tip says "banned" only when talkTime is later than now in epoch seconds. A
                // value of 0 or any past second gives the "ban lifted" text, for example when
                // content is "0" or not a number.
                if (talkTime > System.currentTimeMillis() / 1000) {
                    message.setContent("用户：" + toUserName + " 已被禁言");
                } else {
                    message.setContent("用户：" + toUserName + " 已被取消禁言");
                }
                message.setPacketId(packetId);
                message.setType(10);// 以提示消息类型保存
                if (ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, friend.getUserId(), message)) {
                    ListenerManager.getInstance().notifyNewMesssage(mLoginUserId, friend.getUserId(), message, true);
                }
                break;
            // Type 907 is only logged; nothing is stored or broadcast.
            case 907:// 只记录日志
                LogUtils.error("tag", new Object[]{"群主修改了群名称*********" + messageBody});
                break;
        }
    }

    /**
     * 群组通知和普通消息都在这里保存
     *
     * @param message 收到的消息
     * @param isCHat  是否已读
     */
    private void saveSingleMessage(Message message, boolean isCHat) {

        String from = MessageUtil.getUserId(message.getFrom().toString());
        String messageBody = message.getBody();
        String packetId = message.getPacketID();

        // Stanzas from user id "10005" are treated as room notices whatever their stanza type.
        // Anything else must be of type chat to be stored.
        if (from.equals("10005")) {
            saveMucMessage(messageBody, packetId);
        } else if (message.getType() != Message.Type.chat) {
            // 只处理普通是消息
            return;
        } else if (message.getType() == Message.Type.chat) {
            try {
                JSONObject jsonObject = JSON.parseObject(messageBody);
                int type = jsonObject.getIntValue("type");
                Log.d("roamer", "type:" + type);
                // Only chat bodies whose type is 10 or less, or one of 28, 29, 30, 80, 110 or 111,
                // are stored. Other types are dropped without a log entry, and an unparsable body
                // is only logged.
                if (type <= 10 || type == 28 || type == 110 || type == 80
                        || type == 111 || type == 29 || type == 30) {
                    Log.d("roamer", "普通的聊天消息，没有带fromUserId，所以要自己加上");
                    saveChatMessage(messageBody, from, packetId, isCHat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 重置
     */
    public void reset() {
        // After clearing, the next getChat for any user falls back to ChatManager.chatWith until
        // an incoming message refills the cache.
        this.mChatMaps.clear();
    }

    /**
     * Runs the send on ThreadManager's pool, so it returns before the stanza is sent. The result
     * arrives through notifyMessageSendStateChange: state 0 after the send call, state 2 if the
     * connection is down.
     */
    public void sendMessage(final String toUserId, final ChatMessage chatMessage) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                Chat chat = getChat(toUserId);
                try {
                    final Message message = new Message();
                    message.setType(Message.Type.chat);
                    // Message types 1 to 10 are serialized with toJsonString(false). Every other
                    // type, including 0 and anything above 10, uses toJsonString(true).
                    if (chatMessage.getType() <= 10 && chatMessage.getType() >= 1) {//类型大于等于1并且小于等于10的才将所有信息传入body
                        message.setBody(chatMessage.toJsonString(false));
                    } else {
                        message.setBody(chatMessage.toJsonString(true));
                    }
                    message.setPacketID(chatMessage.getPacketId());
                    // 对该消息请求回执
                    DeliveryReceiptManager.addDeliveryReceiptRequest(message);
                    // The stanza id is set from the ChatMessage's packet id before sending, so a
                    // delivery receipt or type 26 read receipt can name this message.
                    chat.send(message);
                    Log.d("roamer", "消息发送中");
                    // 通知信息的发送状态，暂且是发送中
                    ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUserId, toUserId,
                            chatMessage.get_id(), 0);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    //标记消息发送异常
                    ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUserId, toUserId,
                            chatMessage.get_id(), 2);
                } catch (InterruptedException e) {
                    // An interrupted send is only logged; no state change is sent to listeners, so
                    // the message keeps whatever state it had before.
                    e.printStackTrace();
                    LogUtils.error(TAG, new Object[]{"--------------发送单聊消息异常=" + e.toString()});
                }
            }
        });
    }

    // 对于单独的类型的消息
    public void sendMessage(final String toUserId,
                            final NewFriendMessage newFriendMessage) {
        // Same send path as the ChatMessage overload, except the whole NewFriendMessage is always
        // serialized into the body. The state goes to notifyNewFriendSendStateChange instead.
        ThreadManager.getPool().execute(new Runnable() {

            @Override
            public void run() {
                Chat chat = getChat(toUserId);
                try {
                    final Message message = new Message();
                    message.setType(Message.Type.chat);
                    message.setBody(newFriendMessage.toJsonString());
                    message.setPacketID(newFriendMessage.getPacketId());
                    // 对该消息请求回执
                    DeliveryReceiptManager.addDeliveryReceiptRequest(message);

                    TanX.LogXmpp("发送消息:" + message.toString());
                    chat.send(message);
                    // State 0 is reported right after the send call returns, before any delivery
                    // receipt arrives.
                    ListenerManager.getInstance().notifyNewFriendSendStateChange(toUserId, newFriendMessage, 0);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    ListenerManager.getInstance().notifyNewFriendSendStateChange(toUserId, newFriendMessage, 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
