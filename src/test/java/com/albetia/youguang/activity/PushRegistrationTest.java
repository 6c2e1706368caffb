/*
 * Checks that logging in registers the device for push under the user id as alias and the company
 * as a tag, and turns push on. It also checks that logging out from settings stops push, and that
 * the next login starts it again. The JPush state is read from a SharedPreferences file, which the
 * test comment says holds what JPush's server would keep for this device.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Push registration: logging in addresses the device's pushes to the user (alias) and the company
 * (tag) and turns push on; logging out turns it off until the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        // The stub data is reset before each test so that the logins start from the seeded state.
        Stubs.reset();
    }

    @Test
    public void loginRegistersUserAndCompanyAndLogoutStopsPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the JPush stand-in keeps what JPush's server would hold for this device
        SharedPreferences jpush = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);

        AppTestSupport.logIn(Stubs.MOBILE);
        assertEquals(BaseApplication.getLogin().getUserId(), jpush.getString("alias", null));
        // Exactly one tag is expected, formed as "company_" plus the company name.
        assertEquals(Collections.singleton("company_示例科技有限公司"), jpush.getStringSet("tags", null));
        assertFalse(JPushInterface.isPushStopped(app));

        // The controller is kept so the screen can be taken through pause, stop and destroy once
        // logout is done.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.get().findViewById(R.id.item_loginout).performClick();
        // Logout finishes asynchronously, so the test polls until the login is cleared before
        // checking push.
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() == null));
        assertTrue(JPushInterface.isPushStopped(app));
        setting.pause().stop().destroy();

        // A second login must turn push back on after logout stopped it.
        AppTestSupport.logIn(Stubs.MOBILE);
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
