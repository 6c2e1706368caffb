/*
 * Forwards SDK peer-to-peer voip callbacks onto AEvent ids with a P2P prefix. These stay apart
 * from the ids XHVoipManagerListener posts, so VoipActivity and VoipRingingActivity never receive
 * them. Success is always true; the event object is the user id or the data.
 */
package com.selrobex.demo.listener;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;

public class XHVoipP2PManagerListener implements IXHVoipP2PManagerListener {
    @Override
    public void onCalling(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_CALLING", true, userId);
    }

    @Override
    public void onAudioCalling(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_CALLING_AUDIO", true, userId);
    }

    /**
     * The error id also carries the user id, not an error text.
     */
    @Override
    public void onError(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_ERROR", true, userId);
    }

    @Override
    public void onHangup(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_HANGUP", true, userId);
    }

    @Override
    public void onCancled(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_CANCLED", true, userId);
    }

    @Override
    public void onRefused(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_REFUSED", true, userId);
    }

    @Override
    public void onBusy(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_BUSY", true, userId);
    }

    @Override
    public void onConnected(String userId) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_CONNECT", true, userId);
    }

    @Override
    public void onReceiveRealtimeData(byte[] data) {
        AEvent.notifyListener("AEVENT_VOIP_P2P_REV_REALTIME_DATA", true, data);
    }
}
