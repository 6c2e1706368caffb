package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.InstantMessageActivity;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The long-press menu of a chat row (copy, collect, reply, retract) in a single chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat();

    private static TextView findText(View root, String text) {
        return ImTestSupport.find(root, TextView.class, text);
    }

    /** Long-presses the row showing this text; returns the menu's item titles. */
    private List<String> longPress(String text) throws Exception {
        await("row " + text, 10000, () -> findText(single.content(), text) != null);
        View v = findText(single.content(), text);
        while (!v.isLongClickable()) {
            ViewParent parent = v.getParent();
            assertTrue("no long-press on the row of " + text, parent instanceof View);
            v = (View) parent;
        }
        v.performLongClick();      // the row leaves the press unconsumed (false): the menu shows all the same
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        ViewGroup row = (ViewGroup) menu().getContentView();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static PopupWindow menu() {
        PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        assertNotNull("no menu shown", popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void choose(String title) {
        ViewGroup row = (ViewGroup) menu().getContentView();
        TextView item = findText(row, title);
        assertNotNull("no menu item " + title, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject nextFromApp() throws Exception {
        JSONObject got = single.nextFromApp(10000);
        if (got == null) {
            throw new AssertionError("the peer got nothing");
        }
        return got;
    }

    private void typeAndSend(String text) {
        View input = single.input();
        ((EditText) ImTestSupport.find(input, v -> v instanceof EditText)).setText(text);
        ImTestSupport.find(input, Button.class, "发送").performClick();
    }

    /** The peer retracts its message the way the app does: a type-110 message naming it in objectId. */
    private void peerRetracts(String packetId) throws Exception {
        ChatMessage m = new ChatMessage();
        m.setType(110);
        m.setContent("撤回了一条消息");
        m.setObjectId(packetId);
        single.peerSends(m);
    }

    @Test
    public void receivedMessageIsCopiedCollectedAndRepliedTo() throws Exception {
        String packetId = single.peer.send(single.me, 1, "周报发我一下");

        List<String> titles = longPress("周报发我一下");
        assertEquals(List.of("复制", "回复", "转发", "收藏", "删除"), titles);   // no retract of another's message
        choose("复制");
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周报发我一下", clipboard.getText().toString());

        longPress("周报发我一下");
        choose("收藏");
        await("collected on the server", 10000, () -> Stubs.dataJson().contains("\"imMessageId\":\"" + packetId + "\""));
        JSONObject collect = null;
        for (Object c : JSON.parseObject(Stubs.dataJson()).getJSONObject("collects").values()) {
            if (packetId.equals(((JSONObject) c).getString("imMessageId"))) {
                collect = (JSONObject) c;
            }
        }
        assertEquals("6", collect.getString("collectType"));     // a text
        assertEquals("周报发我一下", collect.getString("title"));

        longPress("周报发我一下");
        choose("回复");
        typeAndSend("马上");
        JSONObject reply = nextFromApp();
        assertEquals(111, reply.getIntValue("type"));
        JSONObject quoted = JSON.parseObject(reply.getString("content"));
        assertEquals("马上", quoted.getString("reply"));
        assertEquals(packetId, quoted.getJSONObject("oldMessage").getString("packetId"));
        assertEquals("周报发我一下", quoted.getJSONObject("oldMessage").getString("content"));
    }

    @Test
    public void ownMessageIsRetractedForBothSides() throws Exception {
        typeAndSend("发错了");
        assertEquals("发错了", nextFromApp().getString("content"));
        String packetId = ChatMessageDao.getInstance().getSingleChatMessages(single.me, single.peer.imUserId, 0, 20).get(0).getPacketId();

        List<String> titles = longPress("发错了");
        assertTrue(titles.contains("撤回"));
        choose("撤回");

        JSONObject retract = nextFromApp();
        assertEquals(110, retract.getIntValue("type"));
        assertEquals(packetId, retract.getString("objectId"));
        await("the retraction told to the server", 10000, () -> Stubs.dataJson().contains("\"" + packetId + "\""));
        JSONObject told = JSON.parseObject(Stubs.dataJson()).getJSONObject("deletedMessages").getJSONObject(packetId);
        assertEquals("2", told.getString("delete"));
        assertEquals("1", told.getString("type"));
        assertNull(ChatMessageDao.getInstance().findMsgById(single.me, single.peer.imUserId, packetId));
        await("the retract tip shown", 5000, () -> ImTestSupport.hasText(single.content(), "你撤回了一条消息"));
        assertFalse(ImTestSupport.hasText(single.content(), "发错了"));
    }

    @Test
    public void peersRetractionRemovesItsMessage() throws Exception {
        String packetId = single.peer.send(single.me, 1, "不该发的");
        await("shown", 10000, () -> ImTestSupport.hasText(single.content(), "不该发的"));

        peerRetracts(packetId);

        await("the peer's message gone", 10000, () -> !ImTestSupport.hasText(single.content(), "不该发的"));
        assertTrue(ImTestSupport.hasText(single.content(), "对方撤回了一条消息"));
        assertNull(ChatMessageDao.getInstance().findMsgById(single.me, single.peer.imUserId, packetId));
    }

    @Test
    public void messageIsForwardedToARecentConversation() throws Exception {
        single.peer.send(single.me, 1, "请转给大家");
        longPress("请转给大家");
        choose("转发");
        Intent pick = shadowOf(single.chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(InstantMessageActivity.class.getName(), pick.getComponent().getClassName());

        InstantMessageActivity recent = Robolectric.buildActivity(InstantMessageActivity.class, pick).setup().get();
        ListView list = recent.findViewById(R.id.lv_recently_message);
        await("the recent conversations", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);          // the conversation with 李四
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(recent.isFinishing());

        Intent into = shadowOf(recent).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), into.getComponent().getClassName());
        single.chat.pause().stop().destroy();
        single.chat = Robolectric.buildActivity(ChatActivity.class, into).setup();
        JSONObject forwarded = nextFromApp();
        assertEquals(1, forwarded.getIntValue("type"));
        assertEquals("请转给大家", forwarded.getString("content"));
        assertEquals(single.me, forwarded.getString("fromUserId"));
    }
}
