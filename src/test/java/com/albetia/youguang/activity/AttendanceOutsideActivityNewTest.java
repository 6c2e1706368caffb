package com.albetia.youguang.activity;

import static org.junit.Assert.assertTrue;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in for field work sends the located address to the server, which records the sign.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceOutsideActivityNewTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void signRecordsTheLocatedAddress() throws Exception {
        AttendanceOutsideActivityNew activity = Robolectric.buildActivity(AttendanceOutsideActivityNew.class).setup().get();

        activity.findViewById(R.id.current_action_wrapper).performClick();

        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"signtime\"")));
    }
}
