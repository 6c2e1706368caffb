/*
 * Receives one-to-one chat events: status and error codes, incoming messages, and confirmation of
 * sent messages.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarIMC2CListener {
    void onC2CStatus(int status);
    void onC2CMessage(XHIMMessage msg);
    void onC2CError(int code);
    void onC2CMessageSent(XHIMMessage msg);
}
