/*
 * Feeds ScanResultHandler a scan result whose string is a JSON login code naming a uuid and a
 * report url. The handler reports the scan to the stub server with confirmFlag "0" and starts
 * ConfirmWebLoginActivity. Clicking confirm on that screen reports confirmFlag "1" and finishes
 * it. Both server calls are asynchronous, so each step is awaited before its check.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.ScanResultHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Web login by QR: the scanned login code is reported to its url (scanned), ConfirmWebLoginActivity
 * opens, and confirming reports it confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginByQrTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Test
    public void scannedLoginCodeIsConfirmed() throws Exception {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity serves as the context the scan handler starts the next screen from.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        String code = "{\"type\":1,\"source\":\"pc\",\"uuid\":\"uuid-42\",\"url\":\"https://apps.service.example/member/v3/qrcode/login\"}";
        // The handler receives the scan as result_type 1 with the code in result_string.
        Intent scanned = new Intent().putExtra("result_type", 1).putExtra("result_string", code);

        ScanResultHandler.handleScanResult(scanner, scanned);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped; since a pop removes it,
        // the intent could not be fetched again afterwards.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ConfirmWebLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The scanned state is recorded on the server before the confirm screen is used.
        assertTrue(Stubs.dataJson().contains("\"confirmFlag\":\"0\""));

        ConfirmWebLoginActivity confirm = Robolectric.buildActivity(ConfirmWebLoginActivity.class, next[0]).setup().get();
        confirm.findViewById(R.id.btn_confirm_login).performClick();
        // The confirm screen finishes only after its server call returns, so the check waits
        // instead of testing right after the click.
        assertTrue(AppTestSupport.waitFor(confirm::isFinishing));
        assertTrue(Stubs.dataJson().contains("\"confirmFlag\":\"1\""));
    }
}
