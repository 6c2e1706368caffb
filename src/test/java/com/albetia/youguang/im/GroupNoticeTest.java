/*
 * Tests how the app handles group notices that the system account sends about a room the user
 * belongs to. Each test logs the app in, opens an XMPP peer as the system account, creates the
 * room locally and sends notice JSON built by notice(). It then waits for the stored room, its
 * tips or the open chat to show the effect. Stub servers start once per class and are reset before
 * each test; tearDown closes the peer, then the app.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Data;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.stubserver.Xmpp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/** The group notices of the system account 10005 (XChatManager): rename, a member leaving, the room deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {
    /**
     * Set inside each test; tearDown closes only what is non-null, so a test failing early still
     * closes what it opened.
     */
    private ImTestSupport.App app;
    private ImTestSupport.Peer system;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() {
        Stubs.reset();
    }

    @After
    public void tearDown() {
        if (system != null) {
            system.close();
        }
        if (app != null) {
            app.close();
        }
    }

    /**
     * Builds a notice as the system account sends it: objectId names the room and type selects the
     * notice.
     */
    private static String notice(String room, int type, String content, String toUserId, String toUserName) {
        JSONObject json = new JSONObject();
        json.put("objectId", room);
        json.put("type", type);
        json.put("content", content);
        // Send time in whole seconds.
        json.put("timeSend", (int) (System.currentTimeMillis() / 1000));
        json.put("fromUserId", "10005");
        json.put("toUserId", toUserId);
        json.put("toUserName", toUserName);
        // fastjson leaves null entries out of the text, so passing null omits that field.
        return json.toJSONString();
    }

    @Test
    public void renameLeaveAndDeleteNotices() throws Exception {
        app = ImTestSupport.loginApp();
        final String me = BaseApplication.getInstance().mLoginUser.getUserId();
        // the password the stub server logs the system account in with, whichever of the two makes the account first
        system = new ImTestSupport.Peer(Xmpp.SYSTEM, Data.imToken(Xmpp.SYSTEM), true);
        // A random room id keeps rooms from different runs apart.
        final String room = "g" + UUID.randomUUID().toString().substring(0, 8);
        FriendDao.getInstance().createMucChatFriend(me, room, "旧名", "", "900", "", null, 0);

        // 902 renames the room to the content text.
        system.sendBody(me, notice(room, 902, "新名", null, null));
        await("room renamed", 10000, () -> "新名".equals(FriendDao.getInstance().getFriend(me, room).getNickName()));
        List<ChatMessage> tips = ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20);
        // The rename tip is saved as type 10 in the room's history.
        assertEquals(10, tips.get(0).getType());
        assertEquals("房间名字修改为：新名", tips.get(0).getContent());

        // 904 is a member leaving; the tip names them by toUserName.
        system.sendBody(me, notice(room, 904, null, "20099", "王五"));
        // The list comes newest first: after the leave tip there are two entries and get(0) is the
        // leave tip.
        await("leave tip", 10000, () -> ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20).size() == 2);
        assertEquals("成员：王五 已退出了房间", ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20).get(0).getContent());

        // 903 deletes the room: the room record, its history and its room-id lookup are all gone
        // afterwards.
        system.sendBody(me, notice(room, 903, null, null, null));
        await("room deleted", 10000, () -> FriendDao.getInstance().getFriend(me, room) == null);
        assertEquals(0, ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20).size());
        assertNull(FriendDao.getInstance().getMucFriendByRoomId(room));
    }

    /** The text the user sends from the open chat, as saved with its sender name. */
    private static ChatMessage send(ChatActivity chat, String me, String room, String text) throws InterruptedException {
        // The chat's bottom input bar, holding the text field and send button.
        View input = chat.findViewById(R.id.chat_bottom_view);
        ((EditText) ImTestSupport.find(input, v -> v instanceof EditText)).setText(text);
        ImTestSupport.find(input, Button.class, "发送").performClick();
        // A one-element array lets the waiting lambda return the found message.
        ChatMessage[] sent = new ChatMessage[1];
        await("saved: " + text, 10000, () -> {
            for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(me, room, 0, 20)) {
                // If several messages carry the same text, the one latest in the list is kept.
                if (text.equals(m.getContent())) {
                    sent[0] = m;
                }
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    @Test
    public void anotherMembersNicknameNoticeLeavesTheUsersOwnSenderName() throws Exception {
        app = ImTestSupport.loginApp();
        final String me = BaseApplication.getInstance().mLoginUser.getUserId();
        system = new ImTestSupport.Peer(Xmpp.SYSTEM, Data.imToken(Xmpp.SYSTEM), true);
        final String room = "g" + UUID.randomUUID().toString().substring(0, 8);
        FriendDao.getInstance().createMucChatFriend(me, room, "测试群", "", "900", "", null, 0);
        // chatType 2 opens the chat as a group chat on the room id.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("im_userId", room).putExtra("toChatName", "测试群")).setup().get();
        // The sender name the app saves on the user's own message before any notice.
        String mine = send(chat, me, room, "第一条").getFromUserName();

        // 901 sets the nickname of another member, 20099, to 小王.
        system.sendBody(me, notice(room, 901, "小王", "20099", "王五"));
        await("nickname tip", 10000, () -> ImTestSupport.hasText(chat.findViewById(R.id.chat_content_view), "用户：王五 昵称修改为 ‘小王’"));
        // That notice must not change the sender name saved on the user's own next message.
        assertEquals(mine, send(chat, me, room, "第二条").getFromUserName());
    }
}
