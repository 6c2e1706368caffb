/*
 * Opens MessageCenterActivity with a logged-in Stubs.MOBILE session and reads its adapter and rows
 * once the heads have arrived. The first test checks the order by type and the unread total kept
 * under unReadMessageCount. The second checks that row content shows plain text with the markup
 * removed.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.SpUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The message center shows the heads of company/message/head newest first and keeps the unread
 * total for the launcher badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        // The reset comes before the login, so the token is issued against fresh server data.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void headsAreSortedNewestFirst() throws Exception {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // A short idle lets the activity's posted work start before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        // Waiting for item 2 means all three heads have arrived and been sorted.
        assertTrue(AppTestSupport.waitFor(() -> activity.adapter.getItem(2) != null));
        // group notice 12-14 10:15, work notice 12-14 09:30, announcement 12-12 10:00
        assertEquals(3, activity.adapter.getItem(0).getType());
        assertEquals(1, activity.adapter.getItem(1).getType());
        assertEquals(2, activity.adapter.getItem(2).getType());
        // The unread total across the heads, 2, is kept in preferences under unReadMessageCount.
        assertEquals(2, SpUtil.get(BaseApplication.getAppContext(), "unReadMessageCount", 0));
    }

    @Test
    public void groupNoticeAndAnnouncementRowsShowTheirTextWithoutMarkup() throws Exception {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();

        // the newest row, the group notice, is the first
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.tv_msg_content) != null));
        // findViewById returns the first matching view in the tree, which is the first row's
        // content, the group notice.
        TextView content = activity.findViewById(R.id.tv_msg_content);
        assertEquals("王五已加入研发群", content.getText().toString());
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_msg_content);     // the list's footer has none
            texts.add(row == null ? null : row.getText().toString());
        }
        // The collected texts are the failure message, so a failing run shows what the rows held.
        // The announcement text must appear without its html.
        assertTrue(texts.toString(), texts.contains("工作台可以发起审批、查看考勤"));
    }
}
