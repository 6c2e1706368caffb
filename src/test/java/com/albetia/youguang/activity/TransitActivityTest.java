/*
 * Checks that a push intent sent to TransitActivity lands on the screen its "type" extra selects.
 * When no running task is reported, TransitActivity forwards its extras to MainActivity and
 * finishes, and MainActivity then starts the target page. When a task based on MainActivity is
 * reported, TransitActivity starts the target itself, once per push, including a later push
 * delivered to the same instance and a type given as an int. Every test starts from a reset stub
 * server and a fresh login.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

/**
 * A Huawei push tapped while the app is closed: TransitActivity hands its extras to MainActivity,
 * whose PushHelper.handlePushIntent opens the page of the push type.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitActivityTest {

    /**
     * The stub server is started once for the whole class; each test only resets its data.
     */
    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // The reset comes before login, so the token from Stubs.login belongs to a clean stub
        // state and nothing recorded by an earlier test is seen.
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        // Every test runs with Build.MANUFACTURER reporting this value.
        ShadowBuild.setManufacturer("HUAWEI");
    }

    @Test
    public void leavePushOpensTheLeaveDetailThroughMain() {
        // No running task is reported in this test, so the app is treated as closed and the push
        // must go through MainActivity.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TransitActivity.class)
                .putExtra("type", "70").putExtra("applyId", "5001");
        // finish() in onCreate ends the activity there, before onStart
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, push).create().get();

        // getNextStartedActivity pops from a queue, so each call returns the next start that has
        // not been read yet, or null.
        Intent main = shadowOf(transit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(transit.isFinishing());

        // setup() runs create, start and resume, so MainActivity handles the forwarded extras as
        // it would on a real launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        if (detail.getComponent() == null) {
            // the location permission request comes first
            detail = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(DailyPaperActivity.class.getName(), detail.getComponent().getClassName());
        // Type "70" with applyId "5001" becomes leaveId=5001 in the page route, with goWork=0
        // appended.
        assertTrue(detail.getStringExtra("url").endsWith("#/leaveDetails?leaveId=5001&goWork=0"));
        assertEquals("请假详情", detail.getStringExtra("title"));
    }

    @Test
    public void pushWhileTheAppRunsOpensItsScreenOnceAndALaterPushToo() {
        Context app = RuntimeEnvironment.getApplication();
        // A single running task whose base activity is MainActivity makes the app count as already
        // running, so no detour through MainActivity is expected.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent push = new Intent(app, TransitActivity.class).putExtra("type", "20");
        ActivityController<TransitActivity> transit = Robolectric.buildActivity(TransitActivity.class, push).setup();
        assertEquals(AttendanceActivity.class.getName(), shadowOf(transit.get()).getNextStartedActivity().getComponent().getClassName());
        // Null here proves the page was started exactly once, with no second start through
        // MainActivity.
        assertNull(shadowOf(transit.get()).getNextStartedActivity());

        // Stopping, delivering a new intent and then restarting replays a second push reaching the
        // same TransitActivity instance rather than a new one.
        transit.pause().stop();
        // new Intent(push) copies the first push; putExtra then replaces its type with "70" and
        // adds the applyId.
        transit.newIntent(new Intent(push).putExtra("type", "70").putExtra("applyId", "5001"));
        transit.restart().resume();
        assertEquals(DailyPaperActivity.class.getName(), shadowOf(transit.get()).getNextStartedActivity().getComponent().getClassName());
        // The second push also produces exactly one start.
        assertNull(shadowOf(transit.get()).getNextStartedActivity());
    }

    @Test
    public void pushWithItsTypeAsANumberOpensItsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The type is an int here rather than the string "20", and the same AttendanceActivity
        // must open, so the type is read in either form.
        Intent push = new Intent(app, TransitActivity.class).putExtra("type", 20);
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, push).setup().get();
        assertEquals(AttendanceActivity.class.getName(), shadowOf(transit).getNextStartedActivity().getComponent().getClassName());
    }
}
