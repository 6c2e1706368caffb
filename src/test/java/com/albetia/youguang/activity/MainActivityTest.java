/*
 * Builds MainActivity with and without an intent. With index 1 it must show the work bench tab. On
 * a plain start, its update check must show a CheckUpdateDialog for the release published through
 * Stubs.publishRelease. The middle publishRelease argument switches between an optional offer,
 * whose must-update notice is hidden, and a forced one, where cancelling finishes the activity.
 * Stubs starts once per class and is reset before each test, so a release published in one test
 * does not reach another.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.WorkBenchFragment;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.view.dialog.CheckUpdateDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity: the int extra "index" picks the tab (as after the SMS security check), and the
 * update check it starts offers a newer version of the server, forced or not.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        Stubs.reset();
    }

    @Test
    public void indexOneOpensTheWorkBench() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // The index must move the pager, check the matching tab and make the work bench the
        // fragment with the visible hint, so all three must stay in step.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.main_tab_work, ((RadioGroup) activity.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
        assertEquals(WorkBenchFragment.class, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getUserVisibleHint()).findFirst().get().getClass());
    }

    private static Dialog updateDialog() throws InterruptedException {
        // The wait's result is ignored; the caller's assertions fail instead if the dialog never
        // appears.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        Stubs.publishRelease(2, 0, "2.0");
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = updateDialog();
        assertTrue(dialog instanceof CheckUpdateDialog);
        assertEquals("V2.0", ((TextView) dialog.findViewById(R.id.verName)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.isMustUpdate).getVisibility());
        // The optional offer also sets the newversion flag in shared preferences.
        assertEquals(true, SpUtil.get(BaseApplication.getAppContext(), "newversion", false));
    }

    @Test
    public void refusingAForcedUpdateClosesTheApp() throws Exception {
        Stubs.publishRelease(2, 1, "2.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.isMustUpdate).getVisibility());
        // Showing the forced dialog does not close the app by itself; the cancel click below does.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.cancel_btn).performClick();
        // Finishing is polled, since it may follow the click asynchronously.
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));
    }
}
