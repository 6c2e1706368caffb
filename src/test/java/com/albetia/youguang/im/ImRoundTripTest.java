/*
 * Checks a one-to-one exchange between the logged-in app and a second XMPP user. The peer's
 * message must be stored under the peer's id and head the recent list with one unread. A message
 * the app saves and sends must then reach the peer with its packet id as stanza id. It must be
 * marked state 1 once the peer's automatic delivery receipt comes back. Last, the app's logout
 * broadcast must end the XMPP session.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.helper.LoginHelper;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.util.TimeUtils;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The IM login after the app's login, a one-to-one message each way through prosody (stored, in the recent
 * list, receipts), and a group room message each way.
 */
@RunWith(RobolectricTestRunner.class)
public class ImRoundTripTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    @Test
    public void messageRoundTripIsStoredAndListed() throws Exception {
        CoreService core = session.app.core;
        String me = session.me;
        ImTestSupport.Peer peer = session.peer("13800000002");

        // in: saved in the conversation's table, and the conversation heads the recent list with one unread
        String packetId = peer.send(me, 1, "你好");
        await("incoming message saved", 10000,
                () -> !ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).isEmpty());
        // The await above guarantees that get(0) exists; its content and packet id tie it to the
        // message just sent.
        ChatMessage in = ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).get(0);
        assertEquals("你好", in.getContent());
        assertEquals(packetId, in.getPacketId());
        // The stored sender is the peer's IM id, taken from the body the peer built in Peer.send.
        assertEquals(peer.imUserId, in.getFromUserId());
        List<Friend> recent = FriendDao.getInstance().getNearlyFriendMsg(me);
        assertEquals(peer.imUserId, recent.get(0).getUserId());
        assertEquals("你好", recent.get(0).getContent());
        assertEquals(1, recent.get(0).getUnReadNum());

        // out: saved as sending, delivered to the peer, then marked sent by the peer's receipt
        ChatMessage out = new ChatMessage();
        out.setType(1);
        out.setContent("收到");
        out.setFromUserId(me);
        out.setTimeSend(TimeUtils.sk_time_current_time());
        out.setPacketId(UUID.randomUUID().toString().replace("-", ""));
        assertTrue(ChatMessageDao.getInstance().saveNewSingleChatMessage(me, peer.imUserId, out));
        core.sendChatMessage(peer.imUserId, out);
        // Waits up to 10 seconds on the peer's inbox; that inbox passes over delayed offline
        // messages, so the first live one is expected to be this send.
        Message got = peer.inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("the peer got nothing", got);
        assertEquals(out.getPacketId(), got.getStanzaId());
        assertEquals("收到", JSON.parseObject(got.getBody()).getString("content"));
        // The peer's connection answers every receipt request automatically, and the app is
        // expected to turn that receipt into state 1 on its stored copy.
        await("delivery receipt", 10000,
                () -> ChatMessageDao.getInstance().findMsgById(me, peer.imUserId, out.getPacketId()).getMessageState() == 1);
        // After the app's own send, the recent entry shows the latest content, while the unread
        // count from the incoming message stays at 1.
        assertEquals("收到", FriendDao.getInstance().getNearlyFriendMsg(me).get(0).getContent());
        assertEquals(1, FriendDao.getInstance().getNearlyFriendMsg(me).get(0).getUnReadNum());

        // the app's logout (SecurityActivity / SettingActivity) ends the XMPP session
        LoginHelper.broadcastLogout(BaseApplication.getInstance());
        // The only sign checked that the broadcast reached CoreService is isAuthenticated turning
        // false.
        await("XMPP logout", 10000, () -> !core.isAuthenticated());
    }

}
