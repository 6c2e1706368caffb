/*
 * Receives login session events: logout, connection state changes reported as
 * XHConstants.XHSDKConnectionState values, and being pushed out when the account signs in on
 * another device.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;

@KeepMe
public interface IXHLoginManagerListener {
    /**
     * 退出登录回调
     * */
    void            onLogout();

    /**
     * 通讯连接状态回调
     * @param state 具体状态码请查看XHConstants.XHSDKConnectionState
     * */
    void            onConnectionStateChanged(XHConstants.XHSDKConnectionState state);
    /**
     * 账号在其他设备登录
     * */
    void onKickedByOtherDeviceLogin();
}
