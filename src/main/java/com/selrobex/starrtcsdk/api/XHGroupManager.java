/*
 * Wraps the SelroBexCore group operations (create, delete, add or remove members, query, send,
 * push settings) behind one shared manager. Each request method may store its callback in
 * callbackMap and then makes a single core call; results arrive later through the core group
 * listener that addListener registers, and that listener looks up, invokes and removes the
 * matching entry. Callbacks are resolved only if addListener has been called first, because the
 * listener it registers is the only code that reads callbackMap. Incoming group messages bypass
 * the map and go straight to the registered IXHGroupManagerListener.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton facade over the SelroBexCore group calls. Results come back through core group listener
 * callbacks and are matched to pending callbacks by fixed string keys. At most one callback is
 * pending per key. A second call with the same key replaces the first, and the replaced callback
 * never fires.
 */
@KeepMe
public class XHGroupManager implements IXHGroupManager {
    /**
     * Set by addListener and cleared by clear; onGroupMessage forwards every incoming group
     * message to whatever listener this holds at that moment.
     */
    IXHGroupManagerListener groupManagerListener;
    /**
     * Created lazily by getInstance and reset to null by clear, so the next getInstance after
     * clear builds a fresh manager.
     */
    private static XHGroupManager instance;
    /**
     * Taken from SelroBexCore.getInstance in the constructor; every request method delegates to
     * it.
     */
    private SelroBexCore core;
    // Pending callbacks, keyed by operation name or by "sendMessage" plus the message index
    Map callbackMap = new HashMap();

    @Override
    public void addGroupMembers(String groupID, ArrayList<String> memberIDs, IXHResultCallback callback) {
        // A null callback is not stored, so any callback already pending under this key stays and
        // can still fire for this request's result.
        if (callback != null) {
            callbackMap.put("addGroupMembers", callback);
        }
        // Joins the IDs with commas and no trailing separator, e.g. ["a","b","c"] becomes "a,b,c";
        // an empty list sends an empty string to the core.
        String idsStr = "";
        for (String id : memberIDs) {
            if (idsStr.length() != 0) {
                idsStr += ",";
            }
            idsStr += id;
        }
        core.addUserToGroup(groupID, idsStr);
    }

    @Override
    public void addListener(IXHGroupManagerListener listener) {
        // Each call registers a further core listener, but all of them forward messages through
        // this field, so messages reach only the listener from the latest call.
        groupManagerListener = listener;
        core.addGroupListener(new IStarIMGroupListener() {
            @Override
            public void onGroupStatus(int iType) {
                // Treats the status int as the message index, so iType 7 resolves the callback
                // stored as "sendMessage7" by sendMessage or sendOnlineMessage.
                String callbackKey = "sendMessage" + iType;
                if (callbackMap.containsKey(callbackKey)) {
                    ((IXHResultCallback) callbackMap.get(callbackKey)).success(iType);
                    callbackMap.remove(callbackKey);
                }
            }

            @Override
            public void onGroupMessage(XHIMMessage msg) {
                groupManagerListener.onReceivedMessage(msg);
            }

            @Override
            public void onGroupJoined(String groupId) {
                // A join event completes the pending createGroup callback with the group ID;
                // onGroupLeft completes the same key as a failure.
                if (callbackMap.containsKey("createGroup")) {
                    ((IXHResultCallback) callbackMap.get("createGroup")).success(groupId);
                    callbackMap.remove("createGroup");
                }
            }

            @Override
            public void onGroupMembers(JSONArray list) {
                // The member array completes the queryGroupList callback; onGroupMuted completes
                // the same key as a failure.
                if (callbackMap.containsKey("applyGetGroupList")) {
                    ((IXHResultCallback) callbackMap.get("applyGetGroupList")).success(list);
                    callbackMap.remove("applyGetGroupList");
                }
            }

            @Override
            public void onGroupInfo(JSONObject groupInfo) {
                // The info object completes the queryGroupInfo callback, which is stored under
                // "applyGetUserList"; onGroupUnmuted fails that key.
                if (callbackMap.containsKey("applyGetUserList")) {
                    ((IXHResultCallback) callbackMap.get("applyGetUserList")).success(groupInfo);
                    callbackMap.remove("applyGetUserList");
                }
            }

            @Override
            public void onGroupError(int code) {
                // Uses the error code as the message index; code 12 fails the callback stored as
                // "sendMessage12" with the string "12".
                String callbackKey = "sendMessage" + code;
                if (callbackMap.containsKey(callbackKey)) {
                    ((IXHResultCallback) callbackMap.get(callbackKey)).failed("" + code);
                    callbackMap.remove(callbackKey);
                }
            }

            @Override
            public void onGroupLeft(String groupId) {
                if (callbackMap.containsKey("createGroup")) {
                    ((IXHResultCallback) callbackMap.get("createGroup")).failed(groupId);
                    callbackMap.remove("createGroup");
                }
            }

            @Override
            public void onGroupDissolved(String groupId) {
                // A dissolve event completes the deleteGroup callback; onGroupMemberAdded fails
                // the same key.
                if (callbackMap.containsKey("deleteGroup")) {
                    ((IXHResultCallback) callbackMap.get("deleteGroup")).success(groupId);
                    callbackMap.remove("deleteGroup");
                }
            }

            @Override
            public void onGroupMemberAdded(String groupId) {
                if (callbackMap.containsKey("deleteGroup")) {
                    ((IXHResultCallback) callbackMap.get("deleteGroup")).failed(groupId);
                    callbackMap.remove("deleteGroup");
                }
            }

            @Override
            public void onGroupMemberRemoved(String groupId) {
                // The addGroupMembers callback succeeds on onGroupMemberRemoved and fails on
                // onGroupNameChanged.
                if (callbackMap.containsKey("addGroupMembers")) {
                    ((IXHResultCallback) callbackMap.get("addGroupMembers")).success(groupId);
                    callbackMap.remove("addGroupMembers");
                }
            }

            @Override
            public void onGroupNameChanged(String groupId) {
                if (callbackMap.containsKey("addGroupMembers")) {
                    ((IXHResultCallback) callbackMap.get("addGroupMembers")).failed(groupId);
                    callbackMap.remove("addGroupMembers");
                }
            }

            @Override
            public void onGroupNoticeChanged(String groupId) {
                // The deleteGroupMembers callback succeeds on onGroupNoticeChanged and fails on
                // onGroupAdminChanged.
                if (callbackMap.containsKey("deleteGroupMembers")) {
                    ((IXHResultCallback) callbackMap.get("deleteGroupMembers")).success(groupId);
                    callbackMap.remove("deleteGroupMembers");
                }
            }

            @Override
            public void onGroupAdminChanged(String groupId) {
                if (callbackMap.containsKey("deleteGroupMembers")) {
                    ((IXHResultCallback) callbackMap.get("deleteGroupMembers")).failed(groupId);
                    callbackMap.remove("deleteGroupMembers");
                }
            }

            @Override
            public void onGroupMuted(String groupId) {
                if (callbackMap.containsKey("applyGetGroupList")) {
                    ((IXHResultCallback) callbackMap.get("applyGetGroupList")).failed(groupId);
                    callbackMap.remove("applyGetGroupList");
                }
            }

            @Override
            public void onGroupUnmuted(String groupId) {
                if (callbackMap.containsKey("applyGetUserList")) {
                    ((IXHResultCallback) callbackMap.get("applyGetUserList")).failed(groupId);
                    callbackMap.remove("applyGetUserList");
                }
            }

            @Override
            public void onGroupOwnerChanged(String groupId) {
                // The setPushEnable callback succeeds on onGroupOwnerChanged and fails on
                // onGroupApplyReceived.
                if (callbackMap.containsKey("setPushEnable")) {
                    ((IXHResultCallback) callbackMap.get("setPushEnable")).success(groupId);
                    callbackMap.remove("setPushEnable");
                }
            }

            @Override
            public void onGroupApplyReceived(String groupId) {
                if (callbackMap.containsKey("setPushEnable")) {
                    ((IXHResultCallback) callbackMap.get("setPushEnable")).failed(groupId);
                    callbackMap.remove("setPushEnable");
                }
            }
        });
    }

    @Override
    public void clear() {
        // Dropping the static reference makes getInstance create a new manager rather than return
        // this one.
        instance = null;
        if (groupManagerListener != null) {
            groupManagerListener = null;
        }
        core = null;
        // Pending callbacks are discarded without being invoked.
        callbackMap.clear();
        callbackMap = null;
    }

    @Override
    public void createGroup(String name, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("createGroup", callback);
        }
        core.createGroup(name);
    }

    @Override
    public void deleteGroup(String groupID, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("deleteGroup", callback);
        }
        core.deleteGroup(groupID);
    }

    @Override
    public void deleteGroupMembers(String groupID, ArrayList<String> memberIDs, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("deleteGroupMembers", callback);
        }
        String idsStr = "";
        for (String id : memberIDs) {
            if (idsStr.length() != 0) {
                idsStr += ",";
            }
            idsStr += id;
        }
        core.deleteUserFromGroup(groupID, idsStr);
    }

    @Override
    public void queryGroupInfo(String groupID, IXHResultCallback callback) {
        if (callback != null) {
            // Stored under the key that onGroupInfo reads, so the reply arrives as a JSONObject.
            callbackMap.put("applyGetUserList", callback);
        }
        core.applyGetUserList(groupID);
    }

    @Override
    public void queryGroupList(IXHResultCallback callback) {
        if (callback != null) {
            // Stored under the key that onGroupMembers reads, so the reply arrives as a JSONArray.
            callbackMap.put("applyGetGroupList", callback);
        }
        core.applyGetGroupList();
    }

    @Override
    public XHIMMessage sendMessage(String groupID, ArrayList<String> aitUserList, String content, IXHResultCallback callback) {
        if (callback != null) {
            // The counter is read before the core call, and the callback is keyed by that value;
            // onGroupStatus or onGroupError must later report the same int for it to fire.
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        String aitUserListStr = "";
        for (String id : aitUserList) {
            if (aitUserListStr.length() != 0) {
                aitUserListStr += ",";
            }
            aitUserListStr += id;
        }
        // Returns the message object that the core builds for this send.
        return core.sendGroupMessage(groupID, aitUserListStr, content);
    }

    @Override
    public XHIMMessage sendOnlineMessage(String groupID, ArrayList<String> aitUserList, String content, IXHResultCallback callback) {
        if (callback != null) {
            // Shares the "sendMessage" key space with sendMessage, so one index number can match a
            // pending callback from either method.
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        String aitUserListStr = "";
        for (String id : aitUserList) {
            if (aitUserListStr.length() != 0) {
                aitUserListStr += ",";
            }
            aitUserListStr += id;
        }
        return core.sendGroupPushMessage(groupID, aitUserListStr, content);
    }

    @Override
    public void setPushEnable(String groupID, Boolean enable, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("setPushEnable", callback);
        }
        // true maps to un-ignoring pushes and false to ignoring them; a null enable throws
        // NullPointerException on unboxing.
        if (enable) {
            core.groupPushUnIgnore(groupID);
        } else {
            core.groupPushIgnore(groupID);
        }
    }

    private XHGroupManager() {
        core = SelroBexCore.getInstance();
    }

    public static XHGroupManager getInstance() {
        if (instance == null) {
            instance = new XHGroupManager();
        }
        return instance;
    }
}
