/*
 * Checks where a tapped push leads while MainActivity is the base of the running task. Robolectric
 * keeps no task list, so that state is set before each test. pushAndTap sends JPush's broadcast
 * with a fresh id, finds the notification and its channel, clears started activities, fires the
 * content intent and returns the next started activity or null. The first test covers each type
 * family and the URLs built from applyId and the token, and the second an unknown type. The third
 * covers a logged-out user, whose tap leads to LoginActivity and, after logging in, on to the
 * page.
 */
package com.albetia.youguang.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.activity.MessageGroupNoticeActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.MessageSystemActivityNew;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Tapping a push notification while the app runs (ClickReceiver): each push type family opens its
 * screen; an unknown type opens nothing; a logged-out user logs in first and then gets the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {
    private Application app;
    /**
     * Gives each push in a test its own notification id from 1 up, so a lookup never returns an
     * earlier push's notification.
     */
    private int nextId = 1;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void mainRuns() {
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        task.topActivity = task.baseActivity;
        // ClickReceiver reads this list to decide the app is running; without it taps would fall
        // back to the splash screen as in MyReceiverTest.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A push arrives as JPush's broadcast; returns what its notification's tap starts. */
    private Intent pushAndTap(String extra) throws Exception {
        int id = nextId++;
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_ALERT, "新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Delivers the broadcast so MyReceiver posts the notification before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // The extra JSON is the failure message, so a missing notification names the push that
        // caused it.
        assertNotNull(extra, notification);
        // The notification must name a channel the app has created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Clearing here makes the return value exactly what the tap started, or null if it started
        // nothing.
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent pushAndTap(int type, String applyId) throws Exception {
        // Builds the extra JSON with applyId as a string, e.g. type 70 and "5001" give
        // {"type":70,"applyId":"5001"}.
        return pushAndTap("{\"type\":" + type + ",\"applyId\":\"" + applyId + "\"}");
    }

    private static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachPushFamilyOpensItsScreen() throws Exception {
        // The token is kept because the weekly and plan URLs must embed it.
        String token = Stubs.login(Stubs.MOBILE);
        AppTestSupport.loggedInWithToken(token);

        // Type 1 carries its page in bizInfo, passed unchanged as the url extra.
        Intent news = pushAndTap("{\"type\":1,\"bizInfo\":\"https://apps.service.example/app-https/5.4.5/#/daynews\"}");
        assertScreen(NewsdetailActivity.class, news);
        assertEquals("https://apps.service.example/app-https/5.4.5/#/daynews", news.getStringExtra("url"));
        // These types open fixed screens and are sent with an empty applyId.
        assertScreen(AttendanceActivity.class, pushAndTap(20, ""));
        assertScreen(AttendanceOutsideActivityNew.class, pushAndTap(30, ""));
        assertScreen(MessageSystemActivityNew.class, pushAndTap(60, ""));
        assertScreen(MessageHelperActivity.class, pushAndTap(101, ""));
        assertScreen(MessageGroupNoticeActivity.class, pushAndTap(102, ""));

        // The applyId goes into the detail URL with goWork=0, e.g. 5001 gives leaveId=5001 and,
        // for 201, 5003 gives tripId=5003.
        Intent leave = pushAndTap(70, "5001");
        assertScreen(DailyPaperActivity.class, leave);
        assertEquals("https://apps.company.example/app-https/5.4.5/#/leaveDetails?leaveId=5001&goWork=0", leave.getStringExtra("url"));
        Intent trip = pushAndTap(201, "5003");
        assertEquals("https://apps.company.example/app-https/5.4.5/#/tripDetails?tripId=5003&goWork=0", trip.getStringExtra("url"));

        // Type 251 puts both the token and the applyId (as _id) in its URL. Type 252, sent with an
        // empty applyId, carries only the token. Both also pass a title extra.
        Intent weekly = pushAndTap(251, "w9");
        assertEquals("https://plan.example/wpa/static/#/Summit?token=" + token + "&_id=w9", weekly.getStringExtra("url"));
        assertEquals("周报", weekly.getStringExtra("title"));
        Intent plan = pushAndTap(252, "");
        assertEquals("https://plan.example/wpa/static/#/WorkPage/?token=" + token, plan.getStringExtra("url"));
        assertEquals("工作计划", plan.getStringExtra("title"));
        Intent performance = pushAndTap(253, "p3");
        assertEquals("https://oa.example/app-https/5.4.5/#/performanceDetails?performanceId=p3&goWork=0",
                performance.getStringExtra("url"));
    }

    @Test
    public void unknownPushTypeIsShownButItsTapOpensNothing() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));

        // pushAndTap has already asserted that the notification was posted; only the tap's result
        // is null.
        assertNull(pushAndTap(999, "1"));
    }

    @Test
    public void loggedOutTapLogsInFirstThenOpensThePage() throws Exception {
        // No login in this test, so the tap leads to LoginActivity carrying the pending page.
        Intent login = pushAndTap(70, "5001");
        assertScreen(LoginActivity.class, login);

        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        LoginActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.editText_user)).setText(Stubs.MOBILE);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(Stubs.PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        Intent[] detail = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> {
            // Drains the login screen's started intents until the DailyPaperActivity one appears;
            // other screens started along the way are skipped.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && detail[0] == null;
                 i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && DailyPaperActivity.class.getName().equals(i.getComponent().getClassName())) {
                    detail[0] = i;
                }
            }
            return detail[0] != null;
        }));
        assertEquals("https://apps.company.example/app-https/5.4.5/#/leaveDetails?leaveId=5001&goWork=0", detail[0].getStringExtra("url"));
        // Runs the login screen through the rest of its lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }
}
