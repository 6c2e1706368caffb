package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Peer-to-peer call callbacks; payloads arrive as raw bytes and other details as strings.
 */
public interface IStarVoipP2PListener {
    void onP2PConnected();
    /**
     * available is a boxed Boolean, so it can be null.
     */
    void onP2PAvailable(Boolean available);
    void onP2PCallRequest(String extra);
    void onP2PData(byte[] data);
    void onP2PAccepted();
    void onP2PCallee(String userId);
    void onP2PHungUp();
    void onP2PCallerChanged(String extra);
    void onP2PRefused();
    void onP2PBusy(String userId);
    void onP2PCancel(String userId);
    void onP2PTimeout(String userId);
    void onP2PError(String userId);
    void onP2PStatus(String extra);
    void onP2PMessage(String calleeId);
    void onP2PMessageSent(String extra);
}
