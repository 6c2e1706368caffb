/*
 * Logs in through ImTestSupport, has a second user join room g301, and opens ChatActivity on that
 * group. Typing "@" in the first EditText starts AitContactSelectorActivity for a result. The test
 * opens that intent, taps the member's row and hands the selector's result back to the chat, which
 * fills the input with the mention. Sending must then put the peer's IM user id in the objectId
 * field of the JSON body that the room receives.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.AitContactSelectorActivity;
import com.albetia.youguang.im.ui.ChatActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/** Typing "@" in a group chat picks a member, whose IM id goes out with the message. */
@RunWith(RobolectricTestRunner.class)
public class AitMentionTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    @Test
    public void mentionedMemberGoesOutWithTheMessage() throws Exception {
        // The peer is a second logged-in user whose room messages land in its roomInbox queue.
        ImTestSupport.Peer peer = session.peer("13800000002");
        // The extras open the chat on room g301 and group 301 under the given name.
        Intent open = new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("im_userId", "g301").putExtra("toChatName", "研发群")
                .putExtra("group_id", "301");
        ChatActivity chat = session.open(ChatActivity.class, open);
        // The peer joins before anything is sent, waiting up to 10 s, so it receives the later
        // message.
        MultiUserChat muc = peer.joinRoom("g301", 10000);

        // The input is the first EditText found depth-first from the decor view.
        EditText input = findEditText(chat.getWindow().getDecorView());
        input.getText().append("@");
        // Appending "@" alone starts the picker for a result; its intent is read from the shadow
        // rather than run.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(AitContactSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        AitContactSelectorActivity selector = session.open(AitContactSelectorActivity.class, picker.intent);
        RecyclerView members = selector.findViewById(R.id.rv_member_list);
        await("the group's members", 10000, () -> ImTestSupport.hasText(members, "李四"));
        tap(members, rowOf(members, "李四"));
        // Robolectric does not pass results between activities, so the selector's result code and
        // intent are handed to the chat by hand.
        shadowOf(chat).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The mention replaces the typed "@" and ends with a space.
        assertEquals("@李四 ", input.getText().toString());

        input.getText().append("开会");
        ImTestSupport.click(chat, "发送");
        Message got = null;
        // Waits up to 10 s for each message and skips those without the text, until the sent one
        // arrives or the queue stays empty.
        for (Message m = peer.roomInbox.poll(10, TimeUnit.SECONDS); m != null && got == null; m = peer.roomInbox.poll(10, TimeUnit.SECONDS)) {
            if (m.getBody() != null && m.getBody().contains("开会")) {
                got = m;
            }
        }
        // The body is JSON, and its objectId must carry the mentioned member's IM id.
        assertEquals(peer.imUserId, JSON.parseObject(got.getBody()).getString("objectId"));
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Only rows currently laid out as children are searched, so the member's row must be on
     * screen.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ImTestSupport.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger's tap on the row, which the list's touch listener turns into the pick. */
    private static void tap(RecyclerView list, View row) {
        // One pixel inside the row's top-left corner, in the list's coordinates, puts the touch on
        // that row.
        float x = row.getLeft() + 1;
        float y = row.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a tap rather than a long press or a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
