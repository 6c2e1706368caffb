/*
 * Checks that a session the server no longer knows ends on the login screen. The test logs in,
 * resets the stub so the token is unknown, and fakes a running task with MainActivity at its base.
 * It then opens MainActivity, whose request failure must start GlobalDialogActivity and clear the
 * login. The dialog is built, its title checked and its confirm button clicked, which must start
 * LoginActivity. started() drains the started-activity queue looking for one class.
 */
package com.albetia.youguang.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.GlobalDialogActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * An expired token (code 10) on any screen ends the session: LoginUtil.logout's user_login_error
 * broadcast reaches ForceReceiver, which shows GlobalDialogActivity while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceReceiverTest {

    private Application app;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The task list the system keeps (Robolectric keeps none): MainActivity at the base of the app's task. */
    private void mainTaskRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        task.topActivity = task.baseActivity;
        // Without this task list, ForceReceiver would see no running app and would not show the
        // dialog.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Polls, draining the queue each time. Intents of other classes or without a component are
     * discarded, so a later call cannot see them. The result of waitFor is ignored, so a timeout
     * returns null and the callers' assertions catch it.
     */
    private Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void expiredTokenLogsOutThroughTheDialog() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        // Resetting after login drops the session, so every later request carries a token the
        // server rejects.
        Stubs.reset(); // the server no longer knows the session
        mainTaskRunning();
        Intent intent = new Intent(app, MainActivity.class).putExtra("index", 3);
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        Intent shown = started(GlobalDialogActivity.class);
        assertNotNull(shown);
        // The login is already cleared by the time the dialog screen is started.
        assertNull(BaseApplication.getLogin());
        Robolectric.buildActivity(GlobalDialogActivity.class, shown).setup();
        // GlobalDialogActivity presents its message as a dialog, so the text is read from the
        // latest dialog rather than the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.common_ui_name_title)).getText().toString());
        dialog.findViewById(R.id.common_ui_name_confirm_btn).performClick();
        assertTrue(started(LoginActivity.class) != null);
    }

}
