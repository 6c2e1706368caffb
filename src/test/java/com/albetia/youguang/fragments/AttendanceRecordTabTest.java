/*
 * Opens AttendanceActivity against a reset stub server and checks where its links lead. Clicking
 * radio1 switches to the record tab, whose WebView's bridge links start DailyPaperActivity with
 * the request or detail route built from the link's data or id. The header link opens the early
 * leave list for today's date, written in the page's own format. Requests still pending are
 * dropped both before and after each test.
 */
package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * The attendance screen's record tab hands the page's links to the request and detail pages, and its header link
 * opens today's leave list.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordTabTest {

    private AttendanceActivity attendance;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void openAttendance() {
        // Pending requests are dropped before the reset, and again after each test, so a late
        // answer from one test cannot land in the next test's stub state.
        AppTestSupport.dropPendingRequests();
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
    }

    @After
    public void dropRequests() {
        AppTestSupport.dropPendingRequests();
    }

    @Test
    public void recordPageLinksOpenTheMakeUpRequestAndDetails() {
        attendance.findViewById(R.id.radio1).performClick();
        // Idling the main looper runs the posted fragment switch, so the record fragment exists
        // before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        RecordFragment record = (RecordFragment) attendance.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordFragment).findFirst().get();

        assertTrue(shadowOf(record.webView).getWebViewClient().shouldOverrideUrlLoading(record.webView,
                "epipe://?mark=absence&data={\"absenceTime\":\"2026-12-14 09:00\"}"));
        Intent absence = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), absence.getComponent().getClassName());
        // The values are form-encoded: the space in "2026-12-14 09:00" becomes "+" and the colon
        // becomes "%3A".
        assertTrue(absence.getStringExtra("url").endsWith("#/absence?absenceTime=2026-12-14+09%3A00"));
        assertEquals("补卡申请", absence.getStringExtra("title"));

        assertTrue(shadowOf(record.webView).getWebViewClient().shouldOverrideUrlLoading(record.webView,
                "epipe://?mark=goOutWorkDetails&_id=42"));
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // _id=42 becomes outsideId=42 with goWork=0 added.
        assertTrue(outside.getStringExtra("url").endsWith("#/goOutWorkDetails?outsideId=42&goWork=0"));
    }

    @Test
    public void headerLinkOpensTodaysLeaveList() {
        attendance.findViewById(R.id.tv_goto_list).performClick();

        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LocalDate today = LocalDate.now();
        assertEquals(DailyPaperActivity.class.getName(), list.getComponent().getClassName());
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday
        // into 0, so the index picks 日 for Sunday, 一 for Monday and, for example, 三 for a
        // Wednesday (3); the expected text is month, day, then that weekday.
        assertTrue(list.getStringExtra("url").contains("#/earlyList?date=" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日 星期" + "日一二三四五六".charAt(today.getDayOfWeek().getValue() % 7) + "&ms="));
        assertEquals("earlyList", list.getStringExtra("mark"));
    }
}
