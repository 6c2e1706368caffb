/*
 * Drives attendance screens along longer paths. The Screens rule starts and reseeds Stubs, drops
 * queued requests and destroys the screens opened with screens.open. Each test then saves a
 * session and may add clocks or tasks before opening screens. Statistics pages come from
 * AttendanceStatisticsActivityTest's helpers, and each period change is followed by
 * waitForTheAnswer so the next read sees that period's numbers. Screens started by a tap are
 * caught as intents on the application's shadow and opened by hand.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import de.greenrobot.event.EventBus;

/**
 * Attendance jobs from the app's screens: last month's late arrivals grouped by day, the clock rules dialog, a
 * field task's detail opened from the task picker of the sign-in screen, the sign-in's photo limit, last week's
 * hard-working rank and the switch to another company's statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMoreJobsTest {
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @Before
    public void logIn() {
        // Each test starts logged in as the seeded user, unless it saves another session.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the work the click posted to the main looper.
     */
    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the statistics' week / month page and waits for this week's numbers. */
    private View openWeekPage() throws Exception {
        // Opens the statistics screen through the rule, so it is destroyed after the test.
        View week = AttendanceStatisticsActivityTest.openWeekTab(AttendanceStatisticsActivityTest.openStatistics(screens));
        waitForTheAnswer();
        return week;
    }

    /** The page shows its loading dialog until its period's numbers come back; waiting keeps answers in order. */
    private static void waitForTheAnswer() throws InterruptedException {
        // on a cold machine the page may not have asked yet: wait for its dialog to be there, then gone
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    @Config(qualifiers = "h1000dp")   // room for the list's five rows
    public void lastMonthsLateArrivalsAreListedByDay() throws Exception {
        // The previous calendar month, as "yyyy-MM", taken from the run date. In January this is
        // December of the year before.
        String month = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM"));
        // Of these five clocks, three are late: two on day 03 and one on day 05. The 08:50 and
        // 17:30 clocks are not late.
        Stubs.addClock(Stubs.MOBILE, month + "-03 09:20");
        Stubs.addClock("13800000002", month + "-03 09:40");
        Stubs.addClock(Stubs.MOBILE_SMS_CHECK, month + "-03 08:50");   // on time
        Stubs.addClock(Stubs.MOBILE, month + "-05 09:05");
        Stubs.addClock(Stubs.MOBILE, month + "-05 17:30");   // left early, not late

        View page = openWeekPage();
        // Switches to the month view and waits for this month's numbers before stepping back a
        // month.
        tap(page, R.id.rdb_month);
        waitForTheAnswer();   // this month's
        tap(page, R.id.iv_selector_left);
        assertEquals(month, text(page, R.id.tv_date));
        // "3" is the two late arrivals on day 03 plus the one on day 05.
        assertTrue(AppTestSupport.waitFor(() -> "3".equals(text(page, R.id.item_late))));
        // Clears intents started earlier, so the next read returns the late list's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tap(page, R.id.item_late);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AttendanceCommonListActivity list = screens.open(AttendanceCommonListActivity.class, intent);
        RecyclerView rows = ((PullToPinnedHeaderRefreshRecyclerView) list.findViewById(R.id.pull_refresh_view)).getRefreshableView();

        assertEquals("迟到", text(list.getWindow().getDecorView(), R.id.head_text));
        // Five rows: a header for day 03, its two people, a header for day 05 and its one person.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 5));
        assertEquals(month + "-03", text(rows.getChildAt(0), R.id.tv_label_date));
        assertEquals("2人", text(rows.getChildAt(0), R.id.tv_label_num));
        assertEquals("张三", text(rows.getChildAt(1), R.id.tv_username));
        assertEquals("09:20", text(rows.getChildAt(1), R.id.tv_content));
        assertEquals("李四", text(rows.getChildAt(2), R.id.tv_username));
        assertEquals(month + "-05", text(rows.getChildAt(3), R.id.tv_label_date));
        assertEquals("1人", text(rows.getChildAt(3), R.id.tv_label_num));
        assertEquals("09:05", text(rows.getChildAt(4), R.id.tv_content));
    }

    @Test
    public void ruleLinkShowsTheCompanysClockRules() throws Exception {
        // Opened with a null intent, as a direct start with no extras.
        AttendanceActivity attendance = screens.open(AttendanceActivity.class, null);

        attendance.findViewById(R.id.tv_clock_rule).performClick();
        // Assumes the dialog just shown is the rules dialog.
        Dialog rules = ShadowDialog.getLatestDialog();
        ListView rows = rules.findViewById(R.id.rule_listview);

        assertTrue(AppTestSupport.waitFor(() -> "示例科技有限公司考勤规则".contentEquals(((TextView) rules.findViewById(R.id.rule_name)).getText())));
        // Three rule rows come from the seeded rules.
        assertEquals(3, rows.getAdapter().getCount());
        // The cancel button dismisses the dialog within the click.
        rules.findViewById(R.id.cancle_btn).performClick();
        assertFalse(rules.isShowing());
    }

    @Test
    public void longPressOnAPickedTaskShowsItsSignRecords() throws Exception {
        // Adds one task for the seeded user, so the picker has exactly one row.
        Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "1", true);
        AttendanceOutsideActivityNew field = screens.open(AttendanceOutsideActivityNew.class, null);
        // Tapping the reason item starts the task picker; its intent is read from the
        // application's shadow.
        field.findViewById(R.id.item_outside_reason).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectOutsideTaskActivityNew picker = screens.open(SelectOutsideTaskActivityNew.class, pick);
        RecyclerView tasks = picker.findViewById(R.id.recyclerView);
        // Moves the looper clock 300 ms so work posted with a delay up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Checks that the first child has a reason_tv before reading it, so a row that is not yet
        // bound does not throw.
        assertTrue(AppTestSupport.waitFor(() -> tasks.getChildCount() > 0 && tasks.getChildAt(0).findViewById(R.id.reason_tv) != null
                && "拜访客户".contentEquals(((TextView) tasks.getChildAt(0).findViewById(R.id.reason_tv)).getText())));

        // A long press opens the task's detail instead of picking the task.
        tasks.getChildAt(0).performLongClick();
        Intent detailIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(DetailOutsideTaskActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailOutsideTaskActivity detail = screens.open(DetailOutsideTaskActivity.class, detailIntent);
        ListView signs = detail.findViewById(R.id.listview);

        // One sign record is expected. Its address is read from android.R.id.text2 of a row built
        // fresh by getView.
        assertTrue(AppTestSupport.waitFor(() -> signs.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.signlist_wrapper).getVisibility());
        assertEquals("广东省深圳市福田区福中三路", ((TextView) signs.getAdapter().getView(0, null, signs).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("已签到", text(detail.getWindow().getDecorView(), R.id.signtype_tv));
        // The picker stays open, so the long press did not choose the task.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void cameraPhotosStopAtFourAndADeletedOneLeavesTheForm() throws Exception {
        // Granting the permissions up front lets the camera path run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AttendanceOutsideActivityNew field = screens.open(AttendanceOutsideActivityNew.class, null);
        RecyclerView photos = field.findViewById(R.id.recyclerview);
        // Each round opens the add popup, chooses the camera, and answers the capture intent with
        // RESULT_OK and no data.
        for (int i = 0; i < 4; i++) {
            field.findViewById(R.id.add_picture).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
            ShadowActivity.IntentForResult shot = shadowOf(field).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            shadowOf(field).receiveResult(shot.intent, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Four results give four photos in the form's list.
        assertEquals(4, photos.getAdapter().getItemCount());

        field.findViewById(R.id.add_picture).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The fifth try is refused with a toast, and no capture intent is started.
        assertEquals("限制上传4张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(field).getNextStartedActivityForResult());

        // the photo viewer's delete (ImageGalleryActivity) hands back the position of the deleted photo
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.DELPHOTO, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h1000dp")   // room for the three staff
    public void lastWeeksHardWorkingRankCountsTheHoursBetweenClocks() throws Exception {
        // Wednesday of last week. Appending to LocalDate's ISO text gives "yyyy-MM-dd HH:mm".
        LocalDate wednesday = LocalDate.now().minusWeeks(1).with(java.time.DayOfWeek.WEDNESDAY);
        // Hours run from the first clock to the last: 09:30 to 20:30 is 11 h. 08:50 to 18:00 is 9
        // h 10 min, shown as "9 H". A staff member with no clocks shows "0 H".
        Stubs.addClock(Stubs.MOBILE, wednesday + " 09:30");
        Stubs.addClock(Stubs.MOBILE, wednesday + " 20:30");
        Stubs.addClock("13800000002", wednesday + " 08:50");
        Stubs.addClock("13800000002", wednesday + " 18:00");
        View page = openWeekPage();
        // Steps back to last week and waits for its numbers before opening the rank.
        tap(page, R.id.iv_selector_left);
        waitForTheAnswer();
        // Clears intents started earlier, so the next read returns the ranking screen's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tap(page, R.id.tv_rank_display);
        RankingListActivity ranking = screens.open(RankingListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView rows = ranking.findViewById(R.id.rv_list);

        assertEquals("勤奋榜", text(ranking.getWindow().getDecorView(), R.id.head_text));
        // Three rows, one for each staff member of the company, ordered by hours.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 3));
        assertEquals("张三", text(rows.getChildAt(0), R.id.tv_username));
        assertEquals("11 H", text(rows.getChildAt(0), R.id.tv_content));
        assertEquals("李四", text(rows.getChildAt(1), R.id.tv_username));
        assertEquals("9 H", text(rows.getChildAt(1), R.id.tv_content));
        assertEquals("0 H", text(rows.getChildAt(2), R.id.tv_content));
    }

    @Test
    public void overseerSwitchesTheStatisticsToTheOtherCompany() throws Exception {
        // Saves a second session over the first, as the account that oversees two companies.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE_SMS_CHECK));   // 王五 oversees a second company
        View screen = AttendanceStatisticsActivityTest.openStatistics(screens).getWindow().getDecorView();
        // Waits until both the company name and its shortage count of 3 have loaded.
        assertTrue(AppTestSupport.waitFor(() -> "示例科技有限公司".equals(text(screen, R.id.tv_group)) && "3".equals(text(screen, R.id.tv_card_shortage))));

        tap(screen, R.id.ll_group);
        // The company picker dialog's list; idling lets its rows lay out before they are counted.
        RecyclerView companies = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, companies.getChildCount());
        // Picking the second company changes the name at once, while its count comes with the next
        // answer.
        companies.getChildAt(1).performClick();

        assertEquals("示例贸易有限公司", text(screen, R.id.tv_group));
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(screen, R.id.tv_card_shortage))));   // 孙八, its one staff
    }
}
