/*
 * Forwards every SDK voip callback onto an AEvent id, with success always true and the target,
 * state, error text or data as the event object. VoipActivity ends its call on the hang-up,
 * refused, busy and error ids. VoipRingingActivity closes on the hang-up id.
 */
package com.selrobex.demo.listener;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManagerListener;

public class XHVoipManagerListener implements IXHVoipManagerListener {
    @Override
    public void onTransStateChanged(int state) {
        AEvent.notifyListener("AEVENT_VOIP_TRANS_STATE_CHANGED", true, state);
    }

    @Override
    public void onCalling(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_CALLING", true, target);
    }

    @Override
    public void onAudioCalling(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_CALLING_AUDIO", true, target);
    }

    @Override
    public void onBusy(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_BUSY", true, target);
    }

    @Override
    public void onCancled(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_CANCLED", true, target);
    }

    @Override
    public void onRefused(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_REFUSED", true, target);
    }

    @Override
    public void onConnected(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_CONNECT", true, target);
    }

    @Override
    public void onHangup(String target) {
        // Both VoipActivity and VoipRingingActivity listen for this id, so one hang-up ends either
        // screen.
        AEvent.notifyListener("AEVENT_VOIP_REV_HANGUP", true, target);
    }

    @Override
    public void onError(String error) {
        // The event object here is the error text, not a user id.
        AEvent.notifyListener("AEVENT_VOIP_REV_ERROR", true, error);
    }

    @Override
    public void onMiss(String target) {
        AEvent.notifyListener("AEVENT_VOIP_REV_MISS", true, target);
    }

    @Override
    public void onReceiveRealtimeData(byte[] data) {
        AEvent.notifyListener("AEVENT_VOIP_REV_REALTIME_DATA", true, data);
    }
}
