/*
 * Exercises the field task form through the screens it launches. The picker's confirm action opens
 * CreateOutsideTaskActivity. The reason, type and destination rows each start their own activity,
 * which the screens rule opens from the captured intent, and pickTime drives the date picker
 * dialog for the begin and end rows. The first test submits a valid task and checks both the saved
 * data JSON and the picker's refreshed list. The second submits invalid forms, checks the toast
 * each rule shows, and checks that nothing was saved. Times are relative to now, so the tests do
 * not depend on the run date.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A new field task filled in the task form (reason, type, times, destination) is saved and listed in the task
 * picker; the form refuses a begin time in the past and an end before the begin.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldTaskFormTest {
    /**
     * open turns an intent captured from a shadow's getNextStartedActivity into a running
     * activity. Both tests pass null for their first screen, which has no launching intent to
     * capture.
     */
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @Before
    public void logIn() {
        // Runs before each test, so every screen opened afterward sees a login for Stubs.MOBILE.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    /**
     * Depth-first search for the first Button whose text equals text. contentEquals compares
     * against the CharSequence without first turning it into a String. Returns null when nothing
     * matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the time row, sets the picker's wheels to the time and confirms. */
    private static void pickTime(CreateOutsideTaskActivity form, int row, LocalDateTime time) {
        // getLatestDialog assumes this click showed a dialog and that it is a DatePickDialog2;
        // otherwise the cast below throws.
        form.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((com.albetia.youguang.view.datePickDialog.DatePickDialog2) picker).setStartDate(Date.from(time.atZone(ZoneId.systemDefault()).toInstant()));
        // The LocalDateTime is converted through the system default zone, the same zone
        // LocalDateTime.now() uses, so the picked wall-clock time equals the requested one. The
        // confirm button is found by its label, so that text must stay as written.
        button(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /** Fills the reason in the text editor, the type in the choice list and the destination found near the fix. */
    private void fillReasonTypeAndPlace(CreateOutsideTaskActivity form) throws Exception {
        // Each row starts another activity whose intent is taken from the form's shadow. The rows
        // must therefore be filled one at a time, each consuming exactly one started intent.
        form.findViewById(R.id.item_outside_reason).performClick();
        EditTextActivity editor = screens.open(EditTextActivity.class, shadowOf(form).getNextStartedActivity());
        ((ClearEditTextNew) editor.findViewById(R.id.cleanedit)).setText("拜访客户张总");
        // Tapping the head's right view ends the editor step. The entered reason is the one the
        // first test later finds in the saved data.
        editor.findViewById(R.id.head_right_view).performClick();

        form.findViewById(R.id.item_outside_type).performClick();
        SelectCommonTextActivity types = screens.open(SelectCommonTextActivity.class, shadowOf(form).getNextStartedActivity());
        ((ListView) types.findViewById(R.id.select_listview)).performItemClick(null, 1, 1);   // 拜访客户

        form.findViewById(R.id.item_outside_destination).performClick();
        SearchLocationActivity search = screens.open(SearchLocationActivity.class, shadowOf(form).getNextStartedActivity());
        ListView near = search.findViewById(R.id.near_listview);
        // The nearby list fills asynchronously, so the test waits for at least one entry before
        // picking position 0. The first test expects that entry as the destName it checks.
        assertTrue(AppTestSupport.waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() > 0));
        near.performItemClick(null, 0, 0);
        // Idling the main looper runs whatever the item click posted before the form is used
        // again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the reason text of each attached row and skips rows without a reason_tv. Only
     * laid-out children are seen, so every row checked must fit on screen.
     */
    private static List<String> reasons(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView reason = list.getChildAt(i).findViewById(R.id.reason_tv);
            if (reason != null) out.add(reason.getText().toString());
        }
        return out;
    }

    @Test
    public void newTaskIsSavedAndListedInThePicker() throws Exception {
        SelectOutsideTaskActivityNew picker = screens.open(SelectOutsideTaskActivityNew.class, null);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Lets the picker's first load settle before its confirm action opens the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        picker.findViewById(R.id.head_confirm_action).performClick();
        CreateOutsideTaskActivity form = screens.open(CreateOutsideTaskActivity.class, shadowOf(picker).getNextStartedActivity());
        fillReasonTypeAndPlace(form);
        // Tomorrow at 09:00 is always in the future, and 18:00 the same day is after it, so both
        // time rules pass.
        LocalDateTime begin = LocalDateTime.now().plusDays(1).withHour(9).withMinute(0);
        pickTime(form, R.id.item_outside_beginTime, begin);
        pickTime(form, R.id.item_outside_endTime, begin.withHour(18));
        assertEquals("拜访客户", ((TextView) form.findViewById(R.id.type)).getText().toString());

        // The save completes asynchronously, so the test polls until the form is finishing.
        form.findViewById(R.id.sumit_btn).performClick();

        assertTrue(AppTestSupport.waitFor(form::isFinishing));
        String data = Stubs.dataJson();
        assertTrue(data.contains("\"reason\":\"拜访客户张总\""));
        assertTrue(data.contains("\"destName\":\"市民中心\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the form finishes, the picker must list exactly the one new reason. Comparing with
        // List.of fails on an extra row as well as on a missing one.
        assertTrue(AppTestSupport.waitFor(() -> reasons(list).equals(List.of("拜访客户张总"))));
    }

    @Test
    public void pastBeginAndEndBeforeBeginAreRefused() throws Exception {
        CreateOutsideTaskActivity form = screens.open(CreateOutsideTaskActivity.class, null);
        // Waiting for the username row to fill keeps the empty submit below from racing the form's
        // own loading.
        assertTrue(AppTestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.username)).getText().length() > 0));
        form.findViewById(R.id.sumit_btn).performClick();
        // With nothing filled in, the reason is the rule that fires first.
        assertEquals("请填写事由", ShadowToast.getTextOfLatestToast());
        fillReasonTypeAndPlace(form);
        LocalDateTime tomorrow = LocalDateTime.now().plusDays(1).withHour(9).withMinute(0);

        // Two days before tomorrow 09:00 is yesterday 09:00, which is in the past. With a valid
        // end, only the begin-time rule can produce this toast.
        pickTime(form, R.id.item_outside_beginTime, tomorrow.minusDays(2));
        pickTime(form, R.id.item_outside_endTime, tomorrow.withHour(18));
        form.findViewById(R.id.sumit_btn).performClick();
        assertEquals("开始时间不得早于当前时间", ShadowToast.getTextOfLatestToast());

        pickTime(form, R.id.item_outside_beginTime, tomorrow.withHour(10));
        // Begin is now tomorrow 10:00 and end tomorrow 09:00. The begin is in the future, but the
        // end precedes it by an hour.
        pickTime(form, R.id.item_outside_endTime, tomorrow);
        form.findViewById(R.id.sumit_btn).performClick();
        assertEquals("结束时间不得早于开始时间", ShadowToast.getTextOfLatestToast());

        // Idling a full second lets any pending save run. The checks below then show that the
        // refused submits left the form open and wrote nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(form.isFinishing());
        assertFalse(Stubs.dataJson().contains("拜访客户张总"));
    }
}
