/*
 * Logs in as the stub server's applying user, opens the main screen and reaches the home tab's
 * header through HomeOrganizationTest's helpers. The test waits for the ll_wait_audit panel and
 * checks the application text. It then taps the revoke button and confirms in the dialog that
 * appears. Revoking must bring back the ll_organization panel, hide the waiting panel, empty the
 * stored apply type, and leave an empty applyType in the stub server's record for that mobile.
 */
package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;


import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home tab's organisation panel of a user applying to join an organisation: the application shown and revoked.
 * A class of its own: after another user's home tab in the same JVM, the panel keeps that user's state.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeApplicantTest {
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @Test
    public void applicantRevokesTheApplication() throws Exception {
        AppTestSupport.logIn(Stubs.MOBILE_APPLYING);
        MainActivity activity = screens.open(MainActivity.class, null);
        View header = HomeOrganizationTest.header(activity);
        // The panel is filled from a server reply, so it is polled rather than asserted at once.
        assertTrue(AppTestSupport.waitFor(() -> HomeOrganizationTest.shown(header, R.id.ll_wait_audit)));
        assertEquals("您申请加入", ((TextView) header.findViewById(R.id.tv_apply_type)).getText().toString());
        assertEquals("示例科技有限公司", ((TextView) header.findViewById(R.id.tv_apply_org)).getText().toString());

        header.findViewById(R.id.btn_cancel_apply).performClick();
        // getLatestDialog returns the confirmation the revoke click just showed, and its confirm
        // button sends the revoke.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_ui_name_confirm_btn).performClick();

        assertTrue(AppTestSupport.waitFor(() -> HomeOrganizationTest.shown(header, R.id.ll_organization)));
        assertFalse(HomeOrganizationTest.shown(header, R.id.ll_wait_audit));
        assertEquals("", BaseApplication.getApplyOrgType());
        // The lazy .*? ties the applyType to the first one after this user's mobile in the stub
        // data, not to another user's record.
        assertTrue(Stubs.dataJson().matches("(?s).*\"mobile\":\"" + Stubs.MOBILE_APPLYING + "\".*?\"applyType\":\"\".*"));
    }
}
