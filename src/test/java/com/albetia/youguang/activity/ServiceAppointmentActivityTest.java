/*
 * Checks the service appointment form. Every test opens the form with company, name and note
 * filled in; only the phone differs. A valid phone is submitted: the screen finishes and the stub
 * data gains a reservation with that phone. A short phone is refused at once with a toast, the
 * screen stays open and reservations stays empty. Pending requests are dropped before and after
 * each test.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The service appointment form is stored on the server and closes; an invalid phone is refused
 * before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAppointmentActivityTest {

    private ServiceAppointmentActivity activity;

    /**
     * Requests still pending when a test ends are dropped so they can't reach the stub during the
     * next test.
     */
    @After
    public void dropRequests() {
        AppTestSupport.dropPendingRequests();
    }

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void open() {
        // Dropped again before the reset, so a late request can't write into freshly reset data.
        AppTestSupport.dropPendingRequests();
        Stubs.reset();
        activity = Robolectric.buildActivity(ServiceAppointmentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_company)).setText("示例管道公司");
        ((EditText) activity.findViewById(R.id.editText_user)).setText("周八");
        ((com.albetia.youguang.view.commonview.CutomerlimitEditText) activity.findViewById(R.id.limitedittext)).setText("想了解考勤功能");
    }

    @Test
    public void appointmentIsStored() throws Exception {
        ((EditText) activity.findViewById(R.id.editText_phone)).setText("13900000009");

        activity.findViewById(R.id.ll_sumbit).performClick();

        assertTrue(AppTestSupport.waitFor(() -> activity.isFinishing()));
        // The regex looks for the phone in the reservations array's first object; [^]] keeps the
        // match inside that array.
        assertTrue(Stubs.dataJson().matches("(?s).*\"reservations\":\\[\\{[^]]*\"contactPhone\":\"13900000009\".*"));
    }

    @Test
    public void invalidPhoneIsRefused() throws Exception {
        ((EditText) activity.findViewById(R.id.editText_phone)).setText("1390000");

        activity.findViewById(R.id.ll_sumbit).performClick();

        // The check is synchronous: the toast is read right after the click with no wait, because
        // nothing is sent.
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(Stubs.dataJson().contains("\"reservations\":[]"));
    }
}
