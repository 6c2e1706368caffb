/*
 * Receives live-broadcast events: start, ready and stop, status and code values, viewer joins and
 * leaves, and info and updates as JSONObject. It also gets raw byte data tagged with a sender
 * userId and control results. The link callbacks cover the co-host flow (apply, invite, accept,
 * reject, cancel, stop), each naming the user involved.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import org.json.JSONObject;

public interface IStarLiveListener {
    void onLiveStarted();
    void onLiveStatus(int status);
    void onLiveUserJoined(String userId);
    void onLiveInfo(JSONObject liveInfo);
    void onLiveResult(boolean success, String errorCode);
    void onLiveData(byte[] data, String userId);
    void onLiveStopped();
    void onLiveCode(int code);
    void onLiveUserLeft(String userId);
    void onLiveUpdate(JSONObject update);
    void onLiveControlResult(boolean approved, String message);

    void onLiveReady();
    void onLiveLinkApplied(String userId);
    void onLiveLinkAccepted(String userId);
    void onLiveLinkRejected(String userId);
    void onLiveLinkStopped(String userId);
    void onLiveLinkInvited(String userId);
    void onLiveLinkCancelled(String userId);
}
