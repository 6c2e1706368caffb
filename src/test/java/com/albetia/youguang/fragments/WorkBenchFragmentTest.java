package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On the work-bench tab of a logged-in user, the work page's record link hands the page the login
 * token and opens the attendance screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkBenchFragmentTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() throws Exception {
        Stubs.reset();
        AppTestSupport.logIn(Stubs.MOBILE);
    }

    @Test
    public void recordLinkOpensAttendance() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WorkBenchFragment work = (WorkBenchFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkBenchFragment).findFirst().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        assertTrue(shadowOf(work.webView).getWebViewClient()
                .shouldOverrideUrlLoading(work.webView, "epipe://?mark=record&title=考勤"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("JavaScript:epipe_login_callback('" + BaseApplication.getLogin().getToken() + "')",
                shadowOf(work.webView).getLastLoadedUrl());
    }
}
