/*
 * Lazily creates one shared XHClient and forwards every call either to a manager's own singleton
 * or to the SelroBexCore singleton, so it holds no state of its own. The Context-taking getters
 * set the context on the shared manager before returning it. That context then stays for later
 * calls of the no-argument getter, so passing it once before the manager builds a pusher is
 * enough. Online state, the alive-user count and the user list all come from the core.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHClient;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * Entry point that hands out the SDK's manager singletons; the variants taking a Context also
 * give the manager the context its pushers need.
 */
@KeepMe
public class XHClient implements IXHClient {
    private static XHClient instance;

    /**
     * Created on the first call and never reset in this class, so every later call returns the
     * same object.
     */
    public static XHClient getInstance() {
        if (instance == null) {
            instance = new XHClient();
        }
        return instance;
    }

    @Override
    public XHLoginManager getLoginManager() {
        return XHLoginManager.getInstance();
    }

    @Override
    public XHChatManager getChatManager() {
        return XHChatManager.getInstance();
    }

    @Override
    public XHChatroomManager getChatroomManager() {
        return XHChatroomManager.getInstance();
    }

    @Override
    public XHGroupManager getGroupManager() {
        return XHGroupManager.getInstance();
    }

    @Override
    public XHVoipManager getVoipManager() {
        return XHVoipManager.getInstance();
    }

    @Override
    public XHVoipManager getVoipManager(Context context) {
        // The manager is a singleton, so the context set here also serves later getVoipManager()
        // calls; call this variant before the manager needs a context.
        XHVoipManager manager = XHVoipManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    @Override
    public XHVoipP2PManager getVoipP2PManager() {
        return XHVoipP2PManager.getInstance();
    }

    @Override
    public XHVoipP2PManager getVoipP2PManager(Context context) {
        XHVoipP2PManager manager = XHVoipP2PManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    @Override
    public XHLiveManager getLiveManager() {
        return XHLiveManager.getInstance();
    }

    @Override
    public XHLiveManager getLiveManager(Context context) {
        XHLiveManager manager = XHLiveManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    @Override
    public XHMeetingManager getMeetingManager() {
        return XHMeetingManager.getInstance();
    }

    @Override
    public XHMeetingManager getMeetingManager(Context context) {
        XHMeetingManager manager = XHMeetingManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    @Override
    public XHSuperRoomManager getSuperRoomManager() {
        return XHSuperRoomManager.getInstance();
    }

    @Override
    public XHSuperRoomManager getSuperRoomManager(Context context) {
        // XHSuperRoomManager.setContext keeps only the application context, so passing an Activity
        // here does not pin it in this long-lived singleton.
        XHSuperRoomManager manager = XHSuperRoomManager.getInstance();
        manager.setContext(context);
        return manager;
    }

    @Override
    public void getAliveUserNum(IXHResultCallback callback) {
        // The count is delivered through callback, not returned.
        SelroBexCore.getInstance().queryAliveUserNum(callback);
    }

    @Override
    public void getAliveUserList(int page, IXHResultCallback callback) {
        // The page number and callback go to the core's setJoinCallback, and the list comes back
        // through callback.
        SelroBexCore.getInstance().setJoinCallback(page, callback);
    }

    @Override
    public boolean getIsOnline() {
        // Online is whatever the core reports as logged in.
        return SelroBexCore.getInstance().isLoggedIn();
    }

    /** After logout: the managers drop their listeners and pending callbacks, and are built anew on next use. */
    public void clear() {
        XHChatManager.getInstance().clear();
        XHChatroomManager.getInstance().clear();
        XHGroupManager.getInstance().clear();
        XHVoipManager.getInstance().clear();
        XHVoipP2PManager.getInstance().clear();
        XHLoginManager.getInstance().clear();
    }
}
