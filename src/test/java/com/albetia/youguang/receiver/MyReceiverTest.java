/*
 * Sends JPush's notification-received broadcast straight to the app and inspects the notification
 * MyReceiver posts. The type in the extra JSON selects the target screen, stored in the content
 * intent as the "realIntent" parcelable. Tapping sends that pending intent on to ClickReceiver. No
 * running task is set up here, so the first test's tap starts SplashActivity instead of the
 * target. The second test checks that receiving alone starts nothing. Broadcasts and the tap are
 * delivered on the main looper, so it is idled after each.
 */
package com.albetia.youguang.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/**
 * A push arrives as JPush's broadcast: MyReceiver shows a notification whose tap (through
 * ClickReceiver) opens the screen of the push type, or the splash screen when the app is not
 * running.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * The notification is posted under the id from EXTRA_NOTIFICATION_ID, so getNotification(7)
     * finds it.
     */
    @Test
    public void attendancePushShowsNotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_ALERT, "考勤提醒")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":20,\"applyId\":\"\"}"));
        // Idling delivers the queued broadcast to MyReceiver; without it no notification would
        // exist yet.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertNotNull(notification);
        // The saved intent is the one wrapped by the pending intent; the target screen rides
        // inside it as realIntent.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        Intent target = click.getParcelableExtra("realIntent");
        assertEquals(AttendanceActivity.class.getName(), target.getComponent().getClassName());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With no running task recorded, the tap goes to SplashActivity rather than the target in
        // realIntent.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideWorkPushOpensItsScreenOnlyOnTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8)
                .putExtra(JPushInterface.EXTRA_ALERT, "外出申请提醒")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":210,\"applyId\":\"\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // Receiving the push alone must start no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        Intent target = shadowOf(notification.contentIntent).getSavedIntent().getParcelableExtra("realIntent");
        assertEquals(AttendanceOutsideActivityNew.class.getName(), target.getComponent().getClassName());
    }
}
