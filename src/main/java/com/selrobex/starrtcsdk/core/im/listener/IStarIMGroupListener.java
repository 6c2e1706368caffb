/*
 * Receives group events: status and error codes, incoming messages, members as a JSONArray and
 * group details as a JSONObject. It is also notified of joining, leaving, dissolution, member,
 * name, notice, admin, mute, ownership and join-request changes. Most change callbacks pass the
 * group id, but name and owner changes pass the new value instead.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IStarIMGroupListener {
    void onGroupStatus(int status);
    void onGroupMessage(XHIMMessage msg);
    void onGroupJoined(String groupId);
    void onGroupMembers(JSONArray members);
    void onGroupInfo(JSONObject groupInfo);
    void onGroupError(int code);
    void onGroupLeft(String groupId);
    void onGroupDissolved(String groupId);

    void onGroupMemberAdded(String groupId);
    void onGroupMemberRemoved(String groupId);
    void onGroupNameChanged(String newName);
    void onGroupNoticeChanged(String groupId);
    void onGroupAdminChanged(String groupId);
    void onGroupMuted(String groupId);
    void onGroupUnmuted(String groupId);
    void onGroupOwnerChanged(String newOwnerId);
    void onGroupApplyReceived(String applicant);
}
