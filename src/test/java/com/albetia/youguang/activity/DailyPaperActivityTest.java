package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.stubserver.Stubs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An office page's epipe:// link (the page navigating to it) opens the native screen it names:
 * mark userinfo opens the contact card of that user.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPaperActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Test
    public void userinfoLinkOpensTheContactCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class)
                .putExtra("url", "https://apps.oa-portal.example/app-https/5.4.5/#/leaveDetails?leaveId=5001")
                .putExtra("mark", "leaveDetails").putExtra("title", "请假详情").putExtra("data", "");
        DailyPaperActivity activity = Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();

        boolean handled = shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "epipe://?mark=userinfo&_id=102");

        assertTrue(handled);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonMaillistActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("102", card.getStringExtra("UserID"));
    }
}
