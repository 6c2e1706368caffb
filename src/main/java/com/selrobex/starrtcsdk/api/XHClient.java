package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * Entry point that hands out the SDK's manager singletons.
 */
@KeepMe
public class XHClient {
    private static XHClient instance;

    public static XHClient getInstance() {
        if (instance == null) {
            instance = new XHClient();
        }
        return instance;
    }

    public XHLoginManager getLoginManager() {
        return XHLoginManager.getInstance();
    }

    public XHChatManager getChatManager() {
        return XHChatManager.getInstance();
    }

    public XHGroupManager getGroupManager() {
        return XHGroupManager.getInstance();
    }

    public XHVoipManager getVoipManager() {
        return XHVoipManager.getInstance();
    }

    public XHVoipP2PManager getVoipP2PManager() {
        return XHVoipP2PManager.getInstance();
    }

    public XHMeetingManager getMeetingManager(Context context) {
        XHMeetingManager manager = XHMeetingManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    public boolean getIsOnline() {
        return SelroBexCore.getInstance().isLoggedIn();
    }

    /** After logout: the managers drop their listeners and pending callbacks, and are built anew on next use. */
    public void clear() {
        XHChatManager.getInstance().clear();
        XHGroupManager.getInstance().clear();
        XHVoipManager.getInstance().clear();
        XHVoipP2PManager.getInstance().clear();
        XHLoginManager.getInstance().clear();
    }
}
