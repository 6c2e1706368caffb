/*
 * Each test types an account and password into a fresh LoginActivity and taps login. Because the
 * reply arrives asynchronously, it then polls for the outcome the server's code leads to: a saved
 * session, a toast, or the security check screen. The Stubs server starts once for the class and
 * is reset before each test, so each test sees the server's initial data.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.SpUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with account and password (user/login/password): 200 saves the session, 11 shows the
 * wrong-password message, 60 goes to the SMS security check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        Stubs.reset();
    }

    /**
     * Builds a new activity on each call, fills both fields and clicks. It returns before any
     * reply, so callers must wait for the outcome.
     */
    private LoginActivity logIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_user)).setText(account);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordSavesTheSession() throws Exception {
        logIn(Stubs.MOBILE, Stubs.PASSWORD);

        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() != null));
        // The token must be stored in the login and also installed as VolleyManager's auth token.
        // The account must be remembered under last_login_username.
        String token = BaseApplication.getLogin().getToken();
        assertNotNull(token);
        assertEquals(token, VolleyManager.getInstance().getAuthToken());
        assertEquals(Stubs.MOBILE, SpUtil.get(BaseApplication.getAppContext(), "last_login_username", ""));
        // For Stubs.MOBILE the login reply leaves the apply org type at "4".
        assertEquals("4", BaseApplication.getApplyOrgType());
    }

    @Test
    public void emailAddressLogsIn() throws Exception {
        logIn("zhangsan@company.example", Stubs.PASSWORD);

        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() != null));
        assertEquals("zhangsan", BaseApplication.getLogin().getUsername());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        logIn(Stubs.MOBILE, "wrong12345");

        // Waits for any toast and then checks its text, so a different error message fails with
        // its actual wording.
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("用户名/手机或密码错误", ShadowToast.getTextOfLatestToast());
        // No session may be saved when the password is refused.
        assertNull(BaseApplication.getLogin());
    }

    @Test
    public void accountNeedingSmsCheckGoesToTheSecurityCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(Stubs.MOBILE_SMS_CHECK, Stubs.PASSWORD);

        Intent[] next = new Intent[1];
        // Polls the application's started intents, because the security check screen is started
        // only after the asynchronous reply.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(LoginCheckAcitivity.class.getName(), next[0].getComponent().getClassName());
        // Being sent to the security check must not save a session yet.
        assertNull(BaseApplication.getLogin());
    }
}
