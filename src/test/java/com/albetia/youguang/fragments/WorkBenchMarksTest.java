package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Work-page links that rewrite the page they open: the HR report asks the server for its session
 * first, the wpa page gets the login token put before its data.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkBenchMarksTest {

    private WorkBenchFragment work;

    @After
    public void dropRequests() {
        AppTestSupport.dropPendingRequests();
    }

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void openWorkBench() throws Exception {
        AppTestSupport.dropPendingRequests();
        Stubs.reset();
        AppTestSupport.logIn(Stubs.MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        work = (WorkBenchFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkBenchFragment).findFirst().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private void click(String link) {
        assertTrue(shadowOf(work.webView).getWebViewClient().shouldOverrideUrlLoading(work.webView, link));
    }

    @Test
    public void hrReportOpensWithTheServersSession() throws Exception {
        click("epipe://?mark=hrReport&title=HR&url=https://hr.portal.example/report?k=1&data={\"a\":1}");

        Intent[] opened = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(DailyPaperActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("https://hr.portal.example/report?k=1", opened[0].getStringExtra("url"));
        assertTrue(((String) SpUtil.get(RuntimeEnvironment.getApplication(), "hr_session_id", "")).startsWith("hr-"));
    }

    @Test
    public void wpaPageGetsTheLoginToken() {
        click("epipe://?mark=wpa&url=https://wpa.portal.example/index&data=x1");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://wpa.portal.example/index?token=" + BaseApplication.getLogin().getToken() + "&data=x1",
                opened.getStringExtra("url"));
    }
}
