/*
 * Tests the update offer MainActivity makes when the stub server publishes a newer release. One
 * test accepts the offer and the on-data prompt, runs the started DownloadService by hand and
 * checks the installer intent's content Uri against the served file. The other dismisses the offer
 * three times and checks that a fourth launch shows no new dialog. Dialogs are waited for through
 * ShadowDialog's latest dialog, which newDialog compares with the one seen before.
 */
package com.albetia.youguang.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.service.DownloadService;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.view.dialog.CheckUpdateDialog;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * The update check MainActivity starts: the accepted update is downloaded to a file (DownloadService,
 * which Robolectric does not run by itself, is created with the intent the app started), and the
 * offer stops after three dismissals.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Taken fresh before each test so started services and activities are read from the current
     * application.
     */
    private Application app;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void reset() {
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until the latest dialog has the given type and is not before; null accepts the first
     * dialog of that type.
     */
    private static Dialog newDialog(Class<? extends Dialog> type, Dialog before) throws InterruptedException {
        assertTrue(AppTestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptedUpdateIsDownloadedToAFile() throws Exception {
        // Returns the address the release file is served from, used to compare downloaded bytes.
        String url = Stubs.publishRelease(2, 0, "2.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        newDialog(CheckUpdateDialog.class, null).findViewById(R.id.confirm_btn).performClick();
        // not on wifi: the app asks before downloading
        newDialog(CommonAlertDialog.class, null).findViewById(R.id.common_ui_name_confirm_btn).performClick();

        // The confirmation starts DownloadService; this checks the started service is it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Cleared so the next started activity is the installer and not one started earlier.
        shadowOf(app).clearNextStartedActivities();
        // Starts the service by hand with start id 1, as the test class comment notes.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        assertTrue(AppTestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The standard APK MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        assertEquals("content", install[0].getData().getScheme());   // the installer can't open a file Uri from Android 7 on
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // The bytes read through the content Uri must equal what the server served.
        try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }

    @Test
    public void offerStopsAfterThreeDismissals() throws Exception {
        Stubs.publishRelease(2, 0, "2.0");
        Dialog last = null;
        // Each launch must show a new offer, so the last dialog is passed in and a fresh one is
        // awaited.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            last = newDialog(CheckUpdateDialog.class, last);
            last.findViewById(R.id.cancel_btn).performClick();
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the stored "newversion" value reads true before looking at the dialogs.
        assertTrue(AppTestSupport.waitFor(() -> (Boolean) SpUtil.get(BaseApplication.getAppContext(), "newversion", false)));
        assertNotNull(last);
        // The latest dialog is still the third one cancelled, so the fourth launch showed no
        // offer.
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
