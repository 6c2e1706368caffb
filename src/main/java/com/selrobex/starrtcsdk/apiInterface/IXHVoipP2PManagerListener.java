/*
 * Receives call events: every method but onReceiveRealtimeData gets a user id, while that one gets
 * raw bytes.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHVoipP2PManagerListener {
    void onCalling(String userId);
    void onAudioCalling(String userId);
    void onError(String userId);
    void onHangup(String userId);
    void onCancled(String userId);
    void onRefused(String userId);
    void onBusy(String userId);
    void onConnected(String userId);
    void onReceiveRealtimeData(byte[] data);
}
