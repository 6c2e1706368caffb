/*
 * Exercises a group chat's meetings through the chat's call button, with the RTC service replaced
 * by a shadow socket. Helpers open group 301's chat, tap its call button to get the meeting list,
 * and create a meeting by typing a name and clicking the create button. Creating waits until the
 * list reports a new joined meeting id. One test creates a meeting, leaves it by destroying the
 * screen and rejoins from the list. The other asks the shadow who is present in each meeting's
 * channel and chat room, to show the user is never in two meetings at once.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.ChatActivity;
import com.selrobex.demo.demo.videomeeting.VideoMeetingListActivity;
import com.selrobex.stubs.ShadowStarSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A group chat's meetings (list, create, join) through the RTC service. */
@RunWith(RobolectricTestRunner.class)
public class GroupMeetingTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn().withRtc();

    /** The group chat's call button, as the user taps it: the meeting list it opens. */
    private static ActivityController<VideoMeetingListActivity> meetingsFromTheGroupChat(ChatActivity chat) {
        chat.findViewById(R.id.head_rtc_action).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoMeetingListActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VideoMeetingListActivity.class, started).setup();
    }

    /** The 研发群 chat, opened. */
    private ChatActivity groupChat() {
        Intent open = new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("im_userId", "g301").putExtra("toChatName", "研发群")
                .putExtra("group_id", "301");
        ChatActivity chat = session.open(ChatActivity.class, open);
        // Idling the main looper runs the work the chat posted while opening, so its views are
        // ready before the call button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Creates a meeting of this name on the list screen, as the user does; returns it once joined. */
    private static String create(VideoMeetingListActivity list, String name) throws InterruptedException {
        // The joined id from before the click is kept so that the wait passes only on a different
        // id. On the first create it is null.
        String before = list.getJoinedMeetingId();
        View root = list.findViewById(android.R.id.content);
        ((EditText) ImTestSupport.find(root, v -> v instanceof EditText)).setText(name);
        ImTestSupport.click(list, "创建会议");
        await("the new meeting joined", 5000, () -> list.getJoinedMeetingId() != null && !list.getJoinedMeetingId().equals(before));
        return list.getJoinedMeetingId();
    }

    @Test
    public void groupChatMeetingIsCreatedListedAndJoined() throws Exception {
        ChatActivity chat = groupChat();

        ActivityController<VideoMeetingListActivity> first = meetingsFromTheGroupChat(chat);
        VideoMeetingListActivity list = first.get();
        String meetingId = create(list, "周会");
        first.pause().stop().destroy();     // back to the chat: the meeting is left

        ActivityController<VideoMeetingListActivity> second = meetingsFromTheGroupChat(chat);
        VideoMeetingListActivity again = second.get();
        ListView rows = (ListView) ImTestSupport.find(again.findViewById(android.R.id.content), v -> v instanceof ListView);
        // There must be exactly one row and its item must equal the name, so the meeting left when
        // the first screen was destroyed is still listed.
        await("the meeting listed", 5000, () -> rows.getAdapter().getCount() == 1 && "周会".equals(rows.getAdapter().getItem(0)));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        await("joined from the list", 5000, () -> meetingId.equals(again.getJoinedMeetingId()));
        second.pause().stop().destroy();
    }

    /** Whether the user is in the meeting on the RTC server: its channel (the id's first 16) and its chat room. */
    private boolean in(String meetingId) {
        // The id is split at 16 characters, the first part naming the channel and the rest the
        // chat room, so the id must be longer than 16. Presence in the two places must agree.
        boolean channel = ShadowStarSocket.present(meetingId.substring(0, 16)).contains(session.me);
        assertEquals("in the channel as in the chat room", channel, ShadowStarSocket.present(meetingId.substring(16)).contains(session.me));
        return channel;
    }

    @Test
    public void creatingOrJoiningAnotherMeetingLeavesTheJoinedOne() throws Exception {
        ActivityController<VideoMeetingListActivity> screen = meetingsFromTheGroupChat(groupChat());
        // Creating a second meeting on the same screen must move the user out of the first one.
        String first = create(screen.get(), "周会");
        String second = create(screen.get(), "月会");
        assertFalse(in(first));
        assertTrue(in(second));

        ListView rows = (ListView) ImTestSupport.find(screen.get().findViewById(android.R.id.content), v -> v instanceof ListView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);    // 周会
        await("joined from the list", 5000, () -> first.equals(screen.get().getJoinedMeetingId()));
        // Joining the first meeting again from the list must in turn move the user out of the
        // second, checked the same way.
        assertFalse(in(second));
        assertTrue(in(first));
        screen.pause().stop().destroy();
    }
}
