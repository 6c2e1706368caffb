/*
 * Checks a group room conversation end to end. The app's CoreService joins a new room once its
 * conversation entry exists, and a second XMPP user joins the same room. A message from that user
 * must then be stored in the app and count as one unread. A message the app saves and sends must
 * reach that user's room inbox and end in state 1. The room name is random on each run, so rooms
 * and stored messages from earlier runs never match.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.util.TimeUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The IM login after the app's login, a one-to-one message each way through prosody (stored, in the recent
 * list, receipts), and a group room message each way.
 */
@RunWith(RobolectricTestRunner.class)
public class ImGroupRoomTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    /** A room message from another member is stored in the room's conversation; the app's own reaches the member. */
    @Test
    public void groupRoomMessageBothWays() throws Exception {
        CoreService core = session.app.core;
        String me = session.me;
        ImTestSupport.Peer peer = session.peer("13800000002");
        // The room name is g plus the first 8 characters of a random UUID, for example g3f2a9c1b,
        // so it is new on each run.
        String room = "g" + UUID.randomUUID().toString().substring(0, 8);

        // what the chat screen does when a group opens
        FriendDao.getInstance().createMucChatFriend(me, room, "测试群", "", "900", "", null, 0);
        core.joinMucChat(room, "张三", 0);
        MultiUserChat muc = peer.joinRoom(room, 10000);
        // Two occupants means both the app's nickname and the peer are in the room; the peer sends
        // only after that.
        await("both in the room", 10000, () -> muc.getOccupants().size() == 2);

        String packetId = peer.sendToRoom(muc, room, "大家好");
        await("room message saved", 10000,
                () -> !ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20).isEmpty());
        ChatMessage in = ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20).get(0);
        // The app stores the incoming message under the stanza id the peer sent, so the packet id
        // returned by sendToRoom must match.
        assertEquals(packetId, in.getPacketId());
        assertEquals("大家好", in.getContent());
        assertEquals(1, FriendDao.getInstance().getFriend(me, room).getUnReadNum());

        ChatMessage out = new ChatMessage();
        out.setType(1);
        out.setContent("你好");
        out.setFromUserId(me);
        out.setTimeSend(TimeUtils.sk_time_current_time());
        out.setPacketId(UUID.randomUUID().toString().replace("-", ""));
        assertTrue(ChatMessageDao.getInstance().saveNewSingleChatMessage(me, room, out, true));
        core.sendMucChatMessage(room, out);
        Message got = null;
        // Polls until the stanza carrying the outgoing packet id arrives, skipping other room
        // traffic such as the room passing the peer's own earlier message back to it; 10 seconds
        // with no message at all ends the loop with got still null.
        for (Message m = peer.roomInbox.poll(10, TimeUnit.SECONDS); m != null; m = peer.roomInbox.poll(10, TimeUnit.SECONDS)) {
            if (out.getPacketId().equals(m.getStanzaId())) {
                got = m;
                break;
            }
        }
        assertNotNull("the member got nothing", got);
        assertEquals("你好", JSON.parseObject(got.getBody()).getString("content"));
        // State 1 is what this test takes as sent once the room has carried the app's message.
        await("own room message marked sent", 10000,
                () -> ChatMessageDao.getInstance().findMsgById(me, room, out.getPacketId()).getMessageState() == 1);
    }
}
