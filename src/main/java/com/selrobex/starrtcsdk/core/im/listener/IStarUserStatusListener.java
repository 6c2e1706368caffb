/*
 * Receives the local user's session changes: online, offline, kicked, login failure, logout, token
 * expiry, and free-form state text.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarUserStatusListener {
    void onUserOnline();
    void onUserStatusChanged(String stateInfo);
    void onUserOffline();
    void onUserKicked();
    void onUserLoginFailed();
    void onUserLoggedOut();
    void onUserTokenExpired();
}
