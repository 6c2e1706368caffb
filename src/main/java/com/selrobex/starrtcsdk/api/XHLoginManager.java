/*
 * Wraps the shared core singleton's login and logout behind a lazily created singleton, turning
 * core user-status events into a one-shot result callback and calls on an app listener. Each login
 * method stores its callback and starts core login, and the next online, status-change or
 * login-failed event answers that callback once and then clears it. Core events reach this class
 * only after addListener has registered its status listener, so addListener must come before any
 * login. After clear, this object's core reference is null, so getInstance must be called again to
 * get a usable manager.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;

/**
 * 登录管理类
 */

@KeepMe
public class XHLoginManager implements IXHLoginManager {
    /**
     * Created on the first getInstance call without locking, and reset to null by clear.
     */
    private static XHLoginManager instance;
    private SelroBexCore core = SelroBexCore.getInstance();
    /**
     * Pending result for the most recent login; a new login replaces any unanswered one.
     */
    IXHResultCallback loginCallback;
    IXHLoginManagerListener loginManagerListener;

    /**
     * 获取API操作实例对象
     * @return 返回获取介入管理实例
     */
    public static XHLoginManager getInstance(){
        if (instance == null) {
            instance = new XHLoginManager();
        }
        return instance;
    }

    private XHLoginManager() {
    }

    /**
     * 添加结果监听接口实例对象
     * @param listener 设置登录状态监听结果的接口实例对象
     */
    @Override
    public void addListener(IXHLoginManagerListener listener) {
        this.loginManagerListener = listener;
        // The anonymous listener reads loginCallback and loginManagerListener at event time, so
        // later changes to either field take effect without registering again.
        core.addUserStatusListener(new IStarUserStatusListener() {
            @Override
            public void onUserOnline() {
                if(loginCallback!=null){
                    loginCallback.success(null);
                    loginCallback = null;
                }
            }

            @Override
            public void onUserStatusChanged(String status) {
                if(loginCallback!=null){
                    // A null status falls back to a fixed message, so failed never receives null.
                    String s = "login error";
                    if(status != null){
                        s = status;
                    }
                    loginCallback.failed(s);
                    loginCallback = null;
                }
            }

            @Override
            public void onUserOffline() {
                // Each listener-facing event is dropped silently when no listener has been set.
                if (loginManagerListener != null) {
                    loginManagerListener.onKickedByOtherDeviceLogin();
                }
            }

            @Override
            public void onUserKicked() {
                if (loginManagerListener != null) {
                    loginManagerListener.onLogout();
                }
            }

            @Override
            public void onUserLoginFailed() {
                if(loginManagerListener!=null){
                    loginManagerListener.onConnectionStateChanged(XHConstants.XHSDKConnectionState.SDKConnectionStateReconnect);
                }
                if(loginCallback!=null){
                    loginCallback.success(null);
                    loginCallback = null;
                }
            }

            @Override
            public void onUserLoggedOut() {
                if(loginManagerListener!=null){
                    loginManagerListener.onConnectionStateChanged(XHConstants.XHSDKConnectionState.SDKConnectionStateDisconnect);
                }
            }

            @Override
            public void onUserTokenExpired() {
                if(loginManagerListener!=null){
                    loginManagerListener.onConnectionStateChanged(XHConstants.XHSDKConnectionState.SDKConnectionDeath);
                }
            }
        });
    }
    /**
     * Dropping the static instance makes the next getInstance build a fresh manager bound to the
     * core singleton again.
     */
    @Override
    public void clear() {
        instance = null;
        if(loginManagerListener!=null){
            loginManagerListener = null;
        }
        core = null;
        if(loginCallback != null){
            loginCallback = null;
        }
    }

    /**
     * 登录函数
     * @param loginKey 登录的key
     * @param callback 设置回调结果函数的回调接口，为null时不执行登录
     */
    @Override
    public void login(String loginKey, IXHResultCallback callback){
        // A null callback skips login entirely, so no core login runs without a way to report its
        // result.
        if(callback != null){
            this.loginCallback = callback;
            core.login(loginKey);
        }
    }

    /**
     * 收费登陆接口
     * @param callback 设置回调结果函数的回调接口，为null时不执行登录
     */
    @Override
    public void loginPublic(IXHResultCallback callback){
        if(callback != null){
            this.loginCallback = callback;
            // Uses a fixed key string instead of a caller-supplied one; otherwise identical to
            // login.
            core.login("AUTHKEY-PUBLIC");
        }
    }

    /**
     * 免费登陆接口
     * @param callback 设置回调结果函数的回调接口，为null时不执行登录
     */
    @Override
    public void loginFree(IXHResultCallback callback){
        if(callback != null){
            this.loginCallback = callback;
            core.login("AUTHKEY-FREE");
        }
    }

    /**
     * 登出函数
     */
    @Override
    public void logout(){
        // Logs out at the core first, then clears the client singleton.
        core.logout();
        XHClient.getInstance().clear();
    }
}
