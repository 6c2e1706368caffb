/*
 * Error hook that receives a code and message and hands a boolean back to the caller.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarIMErrorListener {
    boolean onError(int code, String message);
}
