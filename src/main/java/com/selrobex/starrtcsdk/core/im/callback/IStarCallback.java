/*
 * Generic result callback that carries a success flag, error text and a result payload string.
 */
package com.selrobex.starrtcsdk.core.im.callback;

/**
 * IM 回调接口
 */
public interface IStarCallback {
    void onResult(boolean ok, String errMsg, String resultData);
}
