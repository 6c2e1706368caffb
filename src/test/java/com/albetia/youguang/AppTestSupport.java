/*
 * Shared Robolectric helpers for the app's tests. The Screens rule starts Stubs, cancels queued
 * Volley requests and reseeds the data before a test, then destroys the screens it opened and
 * cancels requests again after it. LoggedIn adds a real login through LoginActivity. waitFor
 * drives asynchronous answers by idling the main looper between short sleeps. The view helpers
 * find list rows or play a gallery pick, and loggedInWithToken skips the login screen by saving a
 * Login directly.
 */
package com.albetia.youguang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.model.AreasEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.LoginUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: wait for the server's answer, start logged in.
 */
public final class AppTestSupport {

    /**
     * Private constructor: the class is used only through its static helpers and nested types.
     */
    private AppTestSupport() {
    }

    /**
     * A test rule: the back end's stand-in started with its seeded data, the requests still on their way dropped before
     * and after the test, and the screens the test opens closed after it (so that none still takes the next one's events).
     */
    public static class Screens extends ExternalResource {
        /**
         * Controllers in opening order. after() walks them backwards, so a screen closes before
         * the one that started it.
         */
        private final List<ActivityController<?>> opened = new ArrayList<>();

        @Override
        protected void before() throws Exception {
            Stubs.start();
            // Cancelling before Stubs.reset() keeps answers to the previous test's requests from
            // arriving once the seed data is back.
            dropPendingRequests();
            Stubs.reset();
        }

        /** Opens this screen with this intent, as the system does. */
        public <T extends Activity> T open(Class<T> screen, Intent intent) {
            // setup() runs the activity through create, start, resume and visible, so the returned
            // screen is ready for clicks.
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller.get();
        }

        @Override
        protected void after() {
            // Runs from the last opened screen to the first, taking each through pause, stop and
            // destroy.
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).pause().stop().destroy();
            }
            dropPendingRequests();
        }
    }

    /** The rule above, with the seeded user logged in through the login screen. */
    public static class LoggedIn extends Screens {
        @Override
        protected void before() throws Exception {
            // The parent runs first, so the seeded user exists before the login request is sent.
            super.before();
            logIn(Stubs.MOBILE);
        }
    }

    /** Idles the main looper (where Volley delivers) until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of idle plus a 50 ms sleep give the 15 s bound. The condition is checked
        // after each idle, so one that is already true returns after a single round.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // A last check without idling catches a change made by another thread during the final
        // sleep.
        return condition.getAsBoolean();
    }

    /**
     * Cancels the requests still on their way (Volley's queue outlives a test): an answer to a token that
     * Stubs.reset() dropped would log out the next test's user.
     */
    public static void dropPendingRequests() {
        // The filter accepts every request, so the whole shared queue is emptied, whichever test
        // queued the requests.
        com.albetia.youguang.net.VolleyManager.getInstance().requestQueue.cancelAll(request -> true);
    }

    /** Logs in through LoginActivity with the seeded password, as a user does. */
    public static void logIn(String mobile) throws InterruptedException {
        BaseApplication.setLogin(null);     // the login of an earlier test (a static) would end the wait below at once
        // This login screen is built outside any rule, so nothing here destroys it.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_user)).setText(mobile);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(Stubs.PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        // Success is judged only by BaseApplication holding a login. If none appears within 15 s,
        // the test stops with an AssertionError naming the number.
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

        /**
         * Named after EventBus's onEventMainThread convention: once the caller registers the
         * object, messages arrive on the main thread. Other actions are ignored, and got keeps the
         * arrival order.
         */
        public void onEventMainThread(EventBusData data) {
            if (data.getAction() == action) {
                got.add(data.getMsg());
            }
        }
    }

    /**
     * Chooses the gallery in the pick popup just shown and answers the gallery with a new size x size PNG of this name,
     * as the user picking a picture; returns the picture.
     */
    public static File pickPhoto(Activity screen, String name, int size) throws IOException {
        // Assumes the latest popup is the pick popup holding btn_pick_photo. Any other popup
        // yields a null view and an exception.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Fails the test unless the screen asked for a result with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(screen.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A freshly created ARGB_8888 bitmap with zero pixels, written as PNG, so the file is
            // a real, decodable image of the given size.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file URI as the picked item, which drives the screen's onActivityResult.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** The area popup's list (province, city or district) whose first row is the entry of this id, or null. */
    public static ListView areaList(View view, String firstId) {
        // Depth-first search. A ListView matches only if its adapter has a row and row 0 is an
        // AreasEntity whose id equals firstId. A null firstId or an adapter of other item types
        // throws instead of being skipped.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
                && firstId.equals(((AreasEntity) ((ListView) view).getAdapter().getItem(0)).getId())) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition skips non-group views. The first match in
        // child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = areaList(((ViewGroup) view).getChildAt(i), firstId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the organisation tree's row whose label holds this name, or -1. */
    public static int treeRow(ListView list, String name) {
        // Each row is inflated fresh through getView with no convertView. The label is the row's
        // last child, and a substring match means the first row containing the name is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.getChildAt(row.getChildCount() - 1);
            if (label.getText().toString().contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Saves a login with this token as the app does after logging in. */
    public static void loggedInWithToken(String token) {
        // Only the token and username are filled; every other field of the body keeps its default.
        Login.BodyEntity body = new Login.BodyEntity();
        body.setToken(token);
        body.setUsername(Stubs.MOBILE);
        Login login = new Login();
        login.setBody(body);
        // Saved through the same LoginUtil path the app uses, so screens opened next find a
        // session without any login request.
        LoginUtil.saveLogin(login);
    }
}
