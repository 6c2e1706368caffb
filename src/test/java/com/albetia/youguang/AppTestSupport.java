package com.albetia.youguang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.LoginUtil;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: wait for the server's answer, start logged in.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Idles the main looper (where Volley delivers) until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Cancels the requests still on their way (Volley's queue outlives a test): an answer to a token that
     * Stubs.reset() dropped would log out the next test's user.
     */
    public static void dropPendingRequests() {
        com.albetia.youguang.net.VolleyManager.getInstance().requestQueue.cancelAll(request -> true);
    }

    /** Logs in through LoginActivity with the seeded password, as a user does. */
    public static void logIn(String mobile) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_user)).setText(mobile);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(Stubs.PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        if (!waitFor(() -> BaseApplication.getLogin() != null)) {
            throw new AssertionError("login of " + mobile + " failed");
        }
    }

    /** What the screen that started another receives back over EventBus: the messages of one action. */
    public static class Events {
        private final EventBusData.EventAction action;
        public final List<Object> got = new ArrayList<>();

        public Events(EventBusData.EventAction action) {
            this.action = action;
        }

        public void onEventMainThread(EventBusData data) {
            if (data.getAction() == action) {
                got.add(data.getMsg());
            }
        }
    }

    /** Saves a login with this token as the app does after logging in. */
    public static void loggedInWithToken(String token) {
        Login.BodyEntity body = new Login.BodyEntity();
        body.setToken(token);
        body.setUsername(Stubs.MOBILE);
        Login login = new Login();
        login.setBody(body);
        LoginUtil.saveLogin(login);
    }
}
