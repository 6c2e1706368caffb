/*
 * Reports whether a message, identified by an int index, succeeded, along with any error text.
 */
package com.selrobex.starrtcsdk.core.im.callback;

public interface IStarMessageStatusCallback {
    void onMessageStatus(int msgIndex, boolean success, String error);
}
