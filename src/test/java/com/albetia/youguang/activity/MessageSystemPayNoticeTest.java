package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.android.controller.ActivityController;

/**
 * Work notices: a payment notice has no approval delegate and no extend entries, yet its row opens
 * the payment page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemPayNoticeTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login("13800000002"));
    }

    @Test
    public void payNoticeRowOpensThePaymentPage() throws Exception {
        ActivityController<MessageSystemActivityNew> screen = Robolectric.buildActivity(MessageSystemActivityNew.class).setup();
        MessageSystemActivityNew activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 1));

        list.getChildAt(0).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://apps.company.example/app-https/5.4.5/#/pay", pay.getStringExtra("url"));
        assertEquals("pay", pay.getStringExtra("mark"));
        screen.pause().stop().destroy();
    }
}
