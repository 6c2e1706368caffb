/*
 * Drives ChatActivity end to end through the ImTestSupport.SingleChat rule, which gives each test
 * its own id, a peer, the open chat and a way to read what the app sent. Each test acts on the
 * screen's views and then checks both the screen and ChatMessageDao. The stored helper writes rows
 * straight into the database, and a second ChatActivity is then opened so that it loads them.
 * Waits poll with await up to a timeout in milliseconds rather than assuming any timing.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.view.PullDownListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;


/** A single chat opened on ChatActivity sends a typed text through prosody and shows the answer;
 * its history opens on the latest page and a pull loads the older; a failed send is resent. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * A fresh single chat for each test: single.me, single.peer, the open single.chat activity and
     * single.nextFromApp come from here.
     */
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat();

    @Test
    public void sendAndReceiveTextInSingleChat() throws Exception {
        String me = single.me;
        ImTestSupport.Peer peer = single.peer;
        View input = single.input();

        ((EditText) ImTestSupport.find(input, v -> v instanceof EditText)).setText("在吗");
        ImTestSupport.find(input, Button.class, "发送").performClick();
        // A null here means nothing arrived within the 10 s, which fails the next assert.
        JSONObject got = single.nextFromApp(10000);
        assertNotNull("the peer got nothing", got);
        assertEquals("在吗", got.getString("content"));
        await("saved, and marked sent by the receipt", 10000, () -> {
            // All of the first 20 rows are scanned, and state 1 is what the test counts as sent
            // once the receipt is back.
            for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20)) {
                if ("在吗".equals(m.getContent()) && me.equals(m.getFromUserId()) && m.getMessageState() == 1) {
                    return true;
                }
            }
            return false;
        });

        // Type 1 is a text, the same type that stored gives its rows.
        peer.send(me, 1, "在的");
        View content = single.content();
        await("the answer shown in the chat", 10000, () -> ImTestSupport.hasText(content, "在的"));
        // The chat is open, so the answer must not be counted as unread.
        assertEquals(0, FriendDao.getInstance().getFriend(me, peer.imUserId).getUnReadNum());
        // With the question and the answer saved, get(0) is the answer, so this query lists the
        // newest first.
        assertEquals("在的", ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).get(0).getContent());
    }

    /** A text of the conversation in the app's database, as sent at this time (seconds) from this user, still sending. */
    private ChatMessage stored(String from, String content, int timeSend) {
        ChatMessage m = new ChatMessage();
        m.setType(1);
        m.setContent(content);
        m.setFromUserId(from);
        // A 32-character hex id with the dashes of the UUID removed, so that each stored row has
        // its own packet id.
        m.setPacketId(UUID.randomUUID().toString().replace("-", ""));
        // No message state is set, so the row keeps its default, which the test treats as still
        // sending.
        m.setTimeSend(timeSend);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(single.me, single.peer.imUserId, m);
        return m;
    }

    @Test
    public void historyOpensOnTheLatestTwentyAndAPullLoadsTheOlder() throws Exception {
        // Times are in seconds, matching setTimeSend.
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < 25; i++) {
            // This gives m0 at now-100 through m24 at now-76, so m0 is the oldest and m24 the
            // newest.
            stored(single.peer.imUserId, "m" + i, now - 100 + i);
        }
        // A copy of the first chat's intent opens the same conversation again, so the new activity
        // reads the rows just stored.
        ChatActivity again = single.open(ChatActivity.class, new Intent(single.chat.getIntent()));
        PullDownListView list = again.findViewById(R.id.chat_content_view);
        // The header views, such as the pull header, are subtracted so that only message rows are
        // counted.
        await("the latest twenty", 5000, () -> list.getCount() - list.getHeaderViewsCount() == 20);
        // The latest 20 of 25 are m5 to m24, shown oldest at the top.
        assertTrue(row(list, 0, "m5"));
        assertTrue(row(list, 19, "m24"));

        list.scrollListBy(-100000);                                     // scrolled up to the oldest shown
        pull(list);
        await("the older five above them", 5000, () -> list.getCount() - list.getHeaderViewsCount() == 25);
        // The five older rows, m0 to m4, go above, which moves m5 from index 0 to index 5.
        assertTrue(row(list, 0, "m0"));
        assertTrue(row(list, 5, "m5"));
    }

    /** Whether the list's message row at this index shows this text. */
    private static boolean row(PullDownListView list, int index, String text) {
        // The header count is skipped to reach message rows, and a null convertView makes the
        // adapter build a fresh row.
        return ImTestSupport.hasText(list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list), text);
    }

    /** A finger drawn down the list from its top. */
    private static void pull(PullDownListView list) {
        // Pending main-thread work runs first so that the list is laid out before the touch.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 400, 300 ms later, make a pull of 390 px.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void messageLeftSendingIsShownFailedAndResentOnTap() throws Exception {
        // It was sent 60 s ago, well past the 20 s after which one's own sending message counts as
        // failed.
        ChatMessage stuck = stored(single.me, "刚才没发出去", (int) (System.currentTimeMillis() / 1000) - 60);

        // the chat opened again: a message of one's own still sending after 20 s is failed
        ChatActivity again = single.open(ChatActivity.class, new Intent(single.chat.getIntent()));
        View content = again.findViewById(R.id.chat_content_view);
        await("the failed mark", 5000, () -> ImTestSupport.find(content, v -> v.getId() == R.id.failed_img_view) != null);
        // This message is the only row, and state 2 is the failed state.
        assertEquals(2, ChatMessageDao.getInstance().getSingleChatMessages(single.me, single.peer.imUserId, 0, 20).get(0).getMessageState());

        ImTestSupport.find(content, v -> v.getId() == R.id.failed_img_view).performClick();
        JSONObject got = single.nextFromApp(10000);
        assertNotNull("the peer got nothing", got);
        assertEquals("刚才没发出去", got.getString("content"));
        // The resend keeps the stored packet id, so the peer gets the same message and not a new
        // one.
        assertEquals(stuck.getPacketId(), got.getString("messageId"));
        await("marked sent by the receipt", 10000, () ->
                ChatMessageDao.getInstance().getSingleChatMessages(single.me, single.peer.imUserId, 0, 20).get(0).getMessageState() == 1);
    }
}
