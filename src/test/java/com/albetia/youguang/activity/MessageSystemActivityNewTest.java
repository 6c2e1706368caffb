/*
 * Checks the work-notice list screen against the stub server. With the default login the list
 * shows two rows: the first is drawn by the approval layout and the second by the plain layout. A
 * click on the first row starts the web detail page with the leave detail address. Logging in
 * again as a second user gives a single payment row, whose click starts the same web page class
 * with a payment address and a mark extra. A second test drives the payment row delegate directly
 * with a hand-built message, to check that an empty pay date leaves the date field empty.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.message.audit.PayApplyAuditItem;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.stubserver.Stubs;
import com.yl.recyclerview.base.ViewHolder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Work notices (company/message/list): an approval row is drawn by its audit delegate, a type with
 * no delegate by the plain row, and tapping the approval opens its detail page; a payment notice, with no
 * delegate and no extend entries, opens the payment page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemActivityNewTest {

    /**
     * The stubs are started once for the class, and each test then resets their data in logIn, so
     * no state from an earlier test carries over.
     */
    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // The data is reset first, so the login that follows runs against fresh stub data and its
        // token becomes the app's session.
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void approvalAndPaymentRowsOpenTheirPages() throws Exception {
        MessageSystemActivityNew activity = Robolectric.buildActivity(MessageSystemActivityNew.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out child count must reach 2, because the rows are
        // read through getChildAt and only exist there once the asynchronous load has been drawn.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));

        // Each row is told apart by a view id that only its layout has: audit_leaveType for the
        // approval row and tv_title for the plain row.
        View leaveRow = list.getChildAt(0);
        assertNotNull(leaveRow.findViewById(R.id.audit_leaveType));
        assertNotNull(list.getChildAt(1).findViewById(R.id.tv_title));

        leaveRow.performClick();
        // The click starts another activity rather than changing this screen, so the intent is
        // read from the activity's shadow.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://apps.company.example/app-https/5.4.5/#/leaveDetails?leaveId=5001&goWork=0", detail.getStringExtra("url"));

        // A fresh login with the second mobile makes the next screen load that user's notices; the
        // first activity is not used after this.
        AppTestSupport.loggedInWithToken(Stubs.login("13800000002"));
        MessageSystemActivityNew payNotices = Robolectric.buildActivity(MessageSystemActivityNew.class).setup().get();
        RecyclerView payList = payNotices.findViewById(R.id.recyclerView);
        assertTrue(AppTestSupport.waitFor(() -> payList.getChildCount() == 1));
        payList.getChildAt(0).performClick();
        Intent pay = shadowOf(payNotices).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://apps.company.example/app-https/5.4.5/#/pay", pay.getStringExtra("url"));
        // Both intents reach the same activity class, so the mark extra pay, besides the address,
        // is what tells the payment case apart.
        assertEquals("pay", pay.getStringExtra("mark"));
    }

    @Test
    public void paymentRowWithAnEmptyPayDateIsDrawn() {
        // Only a send date and a single extend entry are set, and that entry's payDate value is
        // empty, which is the edge case under test.
        MessageSystemEntity message = new MessageSystemEntity();
        message.setSendDate("2020-01-05 08:00:00");
        // ExtendItem is an inner class, so it has to be created through the message instance.
        MessageSystemEntity.ExtendItem payDate = message.new ExtendItem();
        payDate.setKey("payDate");
        payDate.setValue("");
        message.setExtend(Collections.singletonList(payDate));
        PayApplyAuditItem row = new PayApplyAuditItem();
        // The delegate's own layout is inflated with no parent and wrapped in a holder, so convert
        // can run without any list or adapter.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(row.getItemViewLayoutId(), null));
        row.convert(holder, message, 0);
        assertEquals("", ((TextView) holder.getView(R.id.payapplyaudit_date)).getText().toString());
    }
}
