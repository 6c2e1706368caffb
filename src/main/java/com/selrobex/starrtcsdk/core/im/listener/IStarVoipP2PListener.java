/*
 * Receives point-to-point call events for both the calling and the called side. These cover
 * incoming calls, accept, refuse and cancel outcomes, peer busy, connect and hangup, errors and
 * failures, raw realtime data, and a flag for the result of setting up the view.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarVoipP2PListener {
    void onCallStarted();
    void onSetupViewResult(Boolean available);
    void onIncomingCall(String extra);
    void onRealtimeData(byte[] data);
    void onCallAccepted();
    void onIncomingAudioCall(String userId);
    void onCallCancelled();
    void onCallRefused(String extra);
    void onAcceptSuccess();
    void onPeerBusy(String userId);
    void onPeerConnected(String userId);
    void onRemoteHangup(String userId);
    void onCallError(String userId);
    void onCallFailed(String extra);
    void onAcceptFailed(String calleeId);
    void onHangupComplete(String extra);
}
