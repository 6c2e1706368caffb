/*
 * Turns SDK login events into AEvent ids, with no event object.
 */
package com.selrobex.demo.listener;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManagerListener;

public class XHLoginManagerListener implements IXHLoginManagerListener {
    @Override
    public void onLogout() {
        AEvent.notifyListener("AEVENT_LOGOUT", true, null);
    }

    @Override
    public void onConnectionStateChanged(XHConstants.XHSDKConnectionState state) {
        // Only the death state is forwarded; every other connection state change is dropped.
        if (state == XHConstants.XHSDKConnectionState.SDKConnectionDeath) {
            AEvent.notifyListener("AEVENT_CONN_DEATH", true, null);
        }
    }

    @Override
    public void onKickedByOtherDeviceLogin() {
        AEvent.notifyListener("AEVENT_USER_KICKED", true, null);
    }
}
