package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 15, job 4: a group chat's meetings (list, create, join) through the RTC service. */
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

    @Test
    public void groupChatMeetingIsCreatedListedAndJoined() throws Exception {
        Intent open = new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("im_userId", "g301").putExtra("toChatName", "研发群")
                .putExtra("group_id", "301");
        ChatActivity chat = session.open(ChatActivity.class, open);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<VideoMeetingListActivity> first = meetingsFromTheGroupChat(chat);
        VideoMeetingListActivity list = first.get();
        View root = list.findViewById(android.R.id.content);
        ((EditText) ImTestSupport.find(root, v -> v instanceof EditText)).setText("周会");
        ImTestSupport.click(list, "创建会议");
        await("the new meeting joined", 5000, () -> list.getJoinedMeetingId() != null);
        String meetingId = list.getJoinedMeetingId();
        first.pause().stop().destroy();     // back to the chat: the meeting is left

        ActivityController<VideoMeetingListActivity> second = meetingsFromTheGroupChat(chat);
        VideoMeetingListActivity again = second.get();
        ListView rows = (ListView) ImTestSupport.find(again.findViewById(android.R.id.content), v -> v instanceof ListView);
        await("the meeting listed", 5000, () -> rows.getAdapter().getCount() == 1 && "周会".equals(rows.getAdapter().getItem(0)));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        await("joined from the list", 5000, () -> meetingId.equals(again.getJoinedMeetingId()));
        second.pause().stop().destroy();
    }
}
