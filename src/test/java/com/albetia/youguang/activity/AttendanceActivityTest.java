/*
 * Checks clock-in end to end. The attendance screen loads today's remaining count from the server,
 * a tap on the clock button posts a clock, and afterwards the screen shows one record, a count one
 * lower and the off-work label. The server's data then holds a clock with signType "1".
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Clocking in on the attendance screen's first tab records today's clock on the server and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // Fresh seed data and a saved session for the seeded user before each test.
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void clockInRecordsTodaysClock() throws Exception {
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        TextView leftTimes = activity.findViewById(R.id.tv_left_times);
        Button clock = activity.findViewById(R.id.btn_clock);
        LinearLayout records = activity.findViewById(R.id.ll_clock_records);
        // contentEquals compares straight against the CharSequence. The seeded user starts the day
        // with 2 clocks left.
        assertTrue(AppTestSupport.waitFor(() -> "今日剩余打卡次数：2".contentEquals(leftTimes.getText())));
        assertEquals("上班打卡", clock.getText().toString());

        clock.performClick();

        // Waits on the new record row. The asserts after it read without waiting, so the same
        // answer must have updated them too.
        assertTrue(AppTestSupport.waitFor(() -> records.getChildCount() == 1));
        assertTrue(((TextView) records.getChildAt(0)).getText().toString().startsWith("上班打卡 "));
        assertEquals("今日剩余打卡次数：1", leftTimes.getText().toString());
        assertEquals("下班打卡", clock.getText().toString());
        // The stored clock must carry signType "1", the on-duty kind shown by the button's label
        // before the tap.
        assertTrue(Stubs.dataJson().contains("\"signType\":\"1\""));
    }
}
