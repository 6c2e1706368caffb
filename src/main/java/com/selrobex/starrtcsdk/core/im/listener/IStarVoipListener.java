/*
 * Receives VoIP signalling: status codes, availability, caller and callee changes, raw data, and
 * the steps of a call. Request, accept, refuse, connect and timeout pass the full XHIMMessage.
 * Hangup, busy, cancel and error pass only the peer userId.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarVoipListener {
    void onVoipStatus(int status);
    void onVoipMessage(XHIMMessage msg);
    void onVoipAvailable(Boolean available);
    void onVoipCallerChanged(String userId);
    void onVoipData(byte[] data);
    void onVoipCallRequest(XHIMMessage msg);
    void onVoipCallee(String userId);
    void onVoipCallAccepted(XHIMMessage msg);
    void onVoipHangup(String userId);
    void onVoipCallRefused(XHIMMessage msg);
    void onVoipBusy(String userId);
    void onVoipConnected(XHIMMessage msg);
    void onVoipCancel(String userId);
    void onVoipTimeout(XHIMMessage msg);
    void onVoipError(String userId);
    void onVoipMessageSent(XHIMMessage msg);
}
