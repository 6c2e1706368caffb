/*
 * Exercises the SMS check, register, password recovery, password change, logout and feedback on
 * activities built by Robolectric against Stubs' server. Each test starts from Stubs.reset().
 * Tests that need a session save one with loggedInWithToken and a token from Stubs.login.
 * Asynchronous answers are awaited with waitFor, while input checks are asserted right after the
 * click, without waiting. Results are read from screen text, toasts, BaseApplication's login and
 * Stubs.dataJson.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.CutomerlimitEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the replacement server: SMS security check, register, find password,
 * log out, feedback, and the input checks they make before asking the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set again before every test.
     */
    private Application app;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        // Reseeds the data before every test. Unlike AppTestSupport.Screens, this class cancels no
        // pending requests.
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The id must name an EditText; any other view type throws ClassCastException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void smsSecurityCheckLogsInAndOpensTheWorkBench() throws Exception {
        // The number under test travels in the "PHONE" extra.
        Intent start = new Intent(app, LoginCheckAcitivity.class).putExtra("PHONE", Stubs.MOBILE_SMS_CHECK);
        LoginCheckAcitivity activity = Robolectric.buildActivity(LoginCheckAcitivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        // The check screen is entered through btn_start_check before a code can be requested.
        root.findViewById(R.id.btn_start_check).performClick();
        root.findViewById(R.id.check_btn_getCode).performClick();
        // The code field fills itself once the server answers. The next line requires it to equal
        // the code Stubs issued for that number.
        assertTrue(AppTestSupport.waitFor(() -> !text(root, R.id.check_editText_code).isEmpty()));
        assertEquals(Stubs.smsCode(Stubs.MOBILE_SMS_CHECK), text(root, R.id.check_editText_code));

        root.findViewById(R.id.check_commit_btn).performClick();
        // A login is saved only after the server accepts the code.
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() != null));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_complete_check).getVisibility());

        root.findViewById(R.id.btn_complete_check).performClick();
        // Read right after the click without waiting, so the start must happen within that click.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A missing "index" extra reads as 0 and fails, so the test proves 1 was actually sent.
        assertEquals(1, main.getIntExtra("index", 0));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Intent start = new Intent(app, LoginCheckAcitivity.class).putExtra("PHONE", Stubs.MOBILE_SMS_CHECK);
        LoginCheckAcitivity activity = Robolectric.buildActivity(LoginCheckAcitivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.check_btn_getCode).performClick();
        assertTrue(AppTestSupport.waitFor(() -> !text(root, R.id.check_editText_code).isEmpty()));
        String sent = text(root, R.id.check_editText_code);
        // Types a code that surely differs from the one sent: "111111" if "000000" was sent,
        // otherwise "000000".
        type(root, R.id.check_editText_code, sent.equals("000000") ? "111111" : "000000");

        root.findViewById(R.id.check_commit_btn).performClick();
        // The refusal shows in the error text, and no login may be saved.
        assertTrue(AppTestSupport.waitFor(() -> text(root, R.id.check_error_text).contains("验证码错误")));
        assertNull(BaseApplication.getLogin());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editText_user, "13700001111");
        root.findViewById(R.id.btn_getCode).performClick();
        // Waits for the code the server sends back to fill the field before the password is typed.
        assertTrue(AppTestSupport.waitFor(() -> !text(root, R.id.editText_code).isEmpty()));
        type(root, R.id.editText_password, "abc12345");

        root.findViewById(R.id.register_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() != null));
        // The toast and the finishing screen are checked only after the login appears.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerRefusesAnInvalidPhone() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Five digits, refused by the screen's own check. The code and password are filled so that
        // only the phone can fail.
        type(root, R.id.editText_user, "12345");
        type(root, R.id.editText_code, "1234");
        type(root, R.id.editText_password, "abc12345");

        root.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入合法的手机号", text(root, R.id.input_error_text));
    }

    @Test
    public void foundPasswordLogsIn() throws Exception {
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        View root = find.getWindow().getDecorView();
        type(root, R.id.editText_user, Stubs.MOBILE);
        root.findViewById(R.id.btn_getCode).performClick();
        assertTrue(AppTestSupport.waitFor(() -> !text(root, R.id.editText_code).isEmpty()));
        type(root, R.id.editText_password, "found12345");
        root.findViewById(R.id.commit_btn).performClick();
        // The screen finishes only after the server accepts the new password.
        assertTrue(AppTestSupport.waitFor(find::isFinishing));

        // A fresh login screen with the new password proves the server stored it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editText_user, Stubs.MOBILE);
        type(login.getWindow().getDecorView(), R.id.editText_password, "found12345");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() != null));
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() {
        // Saves a server-issued token as a session without opening the login screen.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editText_old_password, Stubs.PASSWORD);
        type(root, R.id.editText_new_password, "newpass123");
        // The confirmation differs from the new password only in its last digit.
        type(root, R.id.editText_confirm_password, "newpass124");

        root.findViewById(R.id.commit_btn).performClick();
        assertEquals("请确认两次密码输入是否一致", text(root, R.id.input_error_text));
        // A refused check leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        // The token is kept so the server's data can be searched for it afterwards.
        String token = Stubs.login(Stubs.MOBILE);
        AppTestSupport.loggedInWithToken(token);
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();

        activity.findViewById(R.id.item_loginout).performClick();
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() == null));
        // The token is absent from the server's data dump, so the session ended there too, not
        // only in the app.
        assertFalse(Stubs.dataJson().contains(token));
    }

    @Test
    public void feedbackIsKeptByTheServer() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((CutomerlimitEditText) activity.findViewById(R.id.limitedittext)).setText("打卡页面加载慢");

        // head_right_view is the header's send action.
        activity.findViewById(R.id.head_right_view).performClick();
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The server's data must hold the submitted text.
        assertTrue(Stubs.dataJson().contains("打卡页面加载慢"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        activity.findViewById(R.id.head_right_view).performClick();
        // With no text, the screen shows a toast and stays open.
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
