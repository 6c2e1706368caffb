/*
 * Exercises each way the screens handle a reply code. The change() helper fills and submits the
 * change-password form. A valid token gives code 200, which shows the success toast and finishes
 * the screen. A token the stub never issued gives code 10, which clears the login and broadcasts
 * user_login_error. Any other code is shown through FindPwdActivity, which asks for a code for an
 * unregistered number and toasts the server's message.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reply envelope as the screens read it, through changing the password (user/update/password):
 * code 200 is success, 10 (token refused) ends the session, any other code shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        Stubs.reset();
    }

    /**
     * The same new password goes into both the new and confirm fields so the screen's match check
     * passes. The helper returns right after the click, without waiting for the reply.
     */
    private ResetPwdActivity change(String oldPassword, String newPassword) {
        ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.editText_new_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.editText_confirm_password)).setText(newPassword);
        activity.findViewById(R.id.commit_btn).performClick();
        return activity;
    }

    @Test
    public void code200ChangesThePassword() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        ResetPwdActivity activity = change(Stubs.PASSWORD, "newpass123");

        // Finishing is the screen's sign of a code 200 reply.
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));
        assertEquals("更换密码成功，下次登录使用新密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code10EndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub never issued "expired-token", so it answers code 10.
        AppTestSupport.loggedInWithToken("expired-token");
        change(Stubs.PASSWORD, "newpass123");

        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() == null));
        boolean told = false;
        // All broadcasts sent so far are scanned; |= keeps told true once any of them has the
        // user_login_error action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told |= "user_login_error".equals(intent.getAction());
        }
        assertTrue("the running app is told the login ended", told);
    }

    @Test
    public void otherCodeShowsTheServerMessage() throws Exception {
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_user)).setText("13912345678");
        activity.findViewById(R.id.btn_getCode).performClick();

        // The test waits for any toast first, because the message arrives with the asynchronous
        // reply.
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // A plain error code must not create a session.
        assertNull(BaseApplication.getLogin());
    }
}
