/*
 * Walks from the announcement list to its detail and on to the outside page. The first row's title
 * is checked, and its click must start MessageDetailActivity. The detail renders the html body as
 * spanned text that keeps the link, and its out-url view starts PolicyActivity. Each step builds
 * the next activity from the intent the previous one started.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Announcements (company/message/tolist): a tapped row opens its detail, which shows the html body
 * with its link and opens the outside url.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void announcementOpensItsDetail() throws Exception {
        MessageHelperActivity list = Robolectric.buildActivity(MessageHelperActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows bind asynchronously, so waiting for the title view in row 0 ensures that row is
        // bound, not just attached.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_title) != null));
        assertEquals("使用帮助", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        TextView content = detail.findViewById(R.id.tv_message_content);
        assertEquals("工作台可以发起审批、查看考勤", content.getText().toString());
        // The html link survives as a URLSpan over the plain text, so the text has no tags but
        // keeps the target.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals("https://apps.service.example/help", links[0].getURL());

        View outUrl = detail.findViewById(R.id.tv_message_outurl);
        assertEquals(View.VISIBLE, outUrl.getVisibility());
        outUrl.performClick();
        // The started intent is read from the application's shadow.
        Intent page = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the http form of the address, while the body's link span keeps https;
        // both are checked as they stand.
        assertEquals("http://apps.service.example/help", page.getStringExtra("url"));
    }
}
