package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Login API. loginFree and loginPublic take no credentials. login needs a token. logout takes no
 * callback; its completion is reported through IXHLoginManagerListener.onLogout.
 */
@KeepMe
public interface IXHLoginManager {
    /**
     * 开发调试用，返回一个临时账号登录
     * @param callback  返回的登录回调
     * */
    void        loginFree(IXHResultCallback callback);

    /**
     * 开发调试用，返回一个公共账号登录
     * @param callback  返回的登录回调
     * */
    void        loginPublic(IXHResultCallback callback);

    /**
     * 用户账号登录
     * @param token    token
     * @param callback  返回的登录回调
     * */
    void        login(String token, IXHResultCallback callback);

    /**
     * 退出登录
     * */
    void        logout();
    /***
     * 添加状态监听器
     * */
    void        addListener(IXHLoginManagerListener listener);
    /**
     * 清除本地登录信息
     * */
    void        clear();
}
