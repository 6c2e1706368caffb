/*
 * Tests the attendance statistics screen after the logged-in user has made one clock-in today,
 * with three staff in the company. Each test first opens the screen through openStatistics. That
 * method holds back network answers until both tab pages exist, so the pages receive the
 * company-list event. The daily page's counts, top three, progress rate and the lists they open
 * are read straight from the activity. The week / month page is reached with openWeekTab and
 * driven through its selector arrows and month button, using the text and tap helpers. Every check
 * polls with AppTestSupport.waitFor because the stub server answers asynchronously.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.WeeklyStatisticsFragment;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.CircleProgressBar;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;
import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Attendance statistics of the user's company after one clock-in today (one of three staff): the daily tab's counts
 * and top three, the week / month tab with its periods, and the lists and ranking the counts open.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsActivityTest {
    /**
     * Supplies screens.open, which every test uses to start activities; the rule is presumed to
     * set up and tear down what those screens need.
     */
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @Before
    public void logInAndClockIn() throws Exception {
        // Logs in the stub user before the attendance screen opens, because that screen loads the
        // clock-in state for whoever is logged in.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        AttendanceActivity attendance = screens.open(AttendanceActivity.class, null);
        LinearLayout records = attendance.findViewById(R.id.ll_clock_records);
        // Waits until the clock button is enabled and the label reports two clock-ins left
        // ("今日剩余打卡次数：2"). This confirms the day's state has loaded, so the click below makes a
        // real clock-in.
        assertTrue(AppTestSupport.waitFor(() -> attendance.findViewById(R.id.btn_clock).isEnabled()
                && "今日剩余打卡次数：2".contentEquals(((TextView) attendance.findViewById(R.id.tv_left_times)).getText())));
        attendance.findViewById(R.id.btn_clock).performClick();
        // One record row proves the clock-in was stored; every test's counts (one present, two
        // missing) rest on it.
        assertTrue(AppTestSupport.waitFor(() -> records.getChildCount() == 1));
    }

    /**
     * Opens the screen as on a device, where its two pages are laid out before the company list (user/identify)
     * comes back: the pages take the chosen company from that answer's event. The stand-in server of a warm JVM
     * can answer before Robolectric's first layout, so the queue waits until the pages are there.
     */
    static AttendanceStatisticsActivity openStatistics(AppTestSupport.Screens screens) throws Exception {
        // Stopping the shared Volley queue keeps requests queued but unanswered until the two
        // pages are attached; otherwise the company answer could arrive first and its event would
        // reach no page.
        RequestQueue queue = VolleyManager.getInstance().requestQueue;
        queue.stop();
        try {
            AttendanceStatisticsActivity activity = screens.open(AttendanceStatisticsActivity.class, null);
            assertTrue(AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2));
            // Drops intents started while opening, so a later getNextStartedActivity returns only
            // what a tap in the test starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            return activity;
        } finally {
            // Restarting in finally ensures a failed wait never leaves the shared queue stopped
            // for later tests.
            queue.start();
        }
    }

    /** Shows the week / month page as a tap on its tab does (it loads half a second after it shows); returns its view. */
    static View openWeekTab(AttendanceStatisticsActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // 600 ms covers the page's half-second delayed load plus a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The fragment manager holds both pages; only the WeeklyStatisticsFragment instance is
        // wanted, and failing to find it raises an AssertionError rather than returning null.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof WeeklyStatisticsFragment) return page.getView();
        }
        throw new AssertionError("no week / month page");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, so the view reflects the tap before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names on the rows of a category list. */
    private static List<String> rowNames(AttendanceCommonListActivity list) {
        // The list is read from the pull-to-refresh wrapper's inner RecyclerView.
        RecyclerView rows = ((PullToPinnedHeaderRefreshRecyclerView) list.findViewById(R.id.pull_refresh_view)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // Only attached children are read, so the result holds the rows laid out on screen, not
        // every adapter item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_username)).getText().toString());
        }
        return names;
    }

    private static String text(AttendanceStatisticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyTabCountsTodaysClocks() throws Exception {
        AttendanceStatisticsActivity activity = openStatistics(screens);

        // Waiting for a missing count of 2 (three staff minus the one who clocked in) shows the
        // day's data has arrived before the top-three names are read.
        assertTrue(AppTestSupport.waitFor(() -> "2".equals(text(activity, R.id.tv_card_shortage))));
        assertEquals("张三", text(activity, R.id.tv_name_top1));
        // Only one person clocked in, so the second place shows the placeholder text instead of a
        // name.
        assertEquals("虚位以待", text(activity, R.id.tv_name_top2));
    }

    @Test
    public void dailyRateAnimatesOnACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, so this checks that the rate still
        // reaches the progress bar as a number.
        Locale.setDefault(Locale.GERMANY);
        try {
            AttendanceStatisticsActivity activity = openStatistics(screens);
            assertTrue(AppTestSupport.waitFor(() -> "2".equals(text(activity, R.id.tv_card_shortage))));
            // 2.5 seconds of looper time lets the progress animation run to its end before the
            // percent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // One of three staff present gives 1 / 3 = 33.3 percent, checked within 0.01.
            assertEquals(33.3f, ((CircleProgressBar) activity.findViewById(R.id.color_progress_view)).getPercent(), 0.01f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void weekTabCountsThisWeekAndTheWeekBefore() throws Exception {
        View week = openWeekTab(openStatistics(screens));
        // Today's clock-in makes this week's attendance 1; the label is kept so later steps can
        // compare periods against it.
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(week, R.id.tv_attendance))));
        String thisWeek = text(week, R.id.tv_date);

        tap(week, R.id.iv_selector_left);
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(text(week, R.id.tv_attendance))));
        // A string comparison of the labels is used as date order: the previous week's label must
        // sort before this week's.
        assertTrue(text(week, R.id.tv_date).compareTo(thisWeek) < 0);

        tap(week, R.id.iv_selector_right);
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(week, R.id.tv_attendance))));
        assertEquals(thisWeek, text(week, R.id.tv_date));

        tap(week, R.id.iv_selector_left);
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(text(week, R.id.tv_attendance))));
        // Switching to month while viewing the previous week resets to the current month, which
        // again holds today's clock-in.
        tap(week, R.id.rdb_month);   // back to this month
        // The month view's label is seven characters long, which tells it apart from the week
        // label.
        assertEquals(7, text(week, R.id.tv_date).length());
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(week, R.id.tv_attendance))));
    }

    @Test
    public void futureWeeksAndMonthsAreRefused() throws Exception {
        View week = openWeekTab(openStatistics(screens));
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(week, R.id.tv_attendance))));
        String thisWeek = text(week, R.id.tv_date);

        // Pressing right on the current week must not move forward; the toast refuses future
        // periods and the label stays put.
        tap(week, R.id.iv_selector_right);
        assertEquals("不能选择未来的日子", ShadowToast.getTextOfLatestToast());
        assertEquals(thisWeek, text(week, R.id.tv_date));

        tap(week, R.id.rdb_month);
        String thisMonth = text(week, R.id.tv_date);
        // Clearing the toast record makes sure the next check sees a toast raised by the month
        // step, not the one left from the week step.
        ShadowToast.reset();
        tap(week, R.id.iv_selector_right);
        assertEquals("不能选择未来的日子", ShadowToast.getTextOfLatestToast());
        assertEquals(thisMonth, text(week, R.id.tv_date));
    }

    @Test
    public void missingCountOpensTheListOfWhoHasNotClocked() throws Exception {
        AttendanceStatisticsActivity activity = openStatistics(screens);
        assertTrue(AppTestSupport.waitFor(() -> "2".equals(text(activity, R.id.tv_card_shortage))));

        // Tapping the missing-count block starts the category list; the test opens that intent
        // itself because Robolectric does not start it.
        activity.findViewById(R.id.ll_card_shortage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AttendanceCommonListActivity list = screens.open(AttendanceCommonListActivity.class, intent);
        assertEquals("缺卡", ((TextView) list.findViewById(R.id.head_text)).getText().toString());
        // Two rows are the two staff who have not clocked in, and the user who did must not be
        // among them.
        assertTrue(AppTestSupport.waitFor(() -> rowNames(list).size() == 2));
        assertFalse(rowNames(list).contains("张三"));
    }

    @Test
    public void weekFieldWorkCountOpensTheListGroupedByDay() throws Exception {
        // A field-work clock-in is made first, on the outside-attendance screen, so the week page
        // has one field record to count.
        AttendanceOutsideActivityNew field = screens.open(AttendanceOutsideActivityNew.class, null);
        field.findViewById(R.id.current_action_wrapper).performClick();
        // The stub's stored data gains a "signtime" entry once the field clock-in is saved, and
        // only then is the statistics screen opened.
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"signtime\"")));
        View week = openWeekTab(openStatistics(screens));
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(week, R.id.item_outside))));

        tap(week, R.id.item_outside);
        // The list here is started from the page's context, so the intent is read from the
        // application's started-activity queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AttendanceCommonListActivity list = screens.open(AttendanceCommonListActivity.class, intent);
        RecyclerView rows = ((PullToPinnedHeaderRefreshRecyclerView) list.findViewById(R.id.pull_refresh_view)).getRefreshableView();

        // Two rows: a date header for today, then the one person who worked in the field that day.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 2));
        assertEquals(LocalDate.now().toString(), text(rows.getChildAt(0), R.id.tv_label_date));
        assertEquals("1人", text(rows.getChildAt(0), R.id.tv_label_num));
        assertEquals("张三", text(rows.getChildAt(1), R.id.tv_username));
        assertEquals("广东省深圳市福田区福中三路", text(rows.getChildAt(1), R.id.tv_content));
    }

    @Test
    public void rankOpensTodaysEarlyArrivals() throws Exception {
        AttendanceStatisticsActivity activity = openStatistics(screens);
        // Waiting for the top-one name ensures the ranking data has loaded before the rank link is
        // tapped.
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(text(activity, R.id.tv_name_top1))));

        activity.findViewById(R.id.tv_rank_display).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RankingListActivity ranking = screens.open(RankingListActivity.class, intent);
        RecyclerView rows = ranking.findViewById(R.id.rv_list);

        assertEquals("早到榜", ((TextView) ranking.findViewById(R.id.head_text)).getText().toString());
        // Only one person clocked in today, so the early-arrival ranking has exactly one row,
        // ranked first.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("张三", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_rank)).getText().toString());
    }
}
