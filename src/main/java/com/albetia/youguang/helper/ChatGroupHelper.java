/*
 * Sends group chat requests (detail, leave, rename, description, avatar, nickname, kick, apply,
 * approve, create, invite) and reports every reply to one listener. Each public method builds a
 * parameter map and calls sendRequest, which first calls onPre and then dispatches a GET or POST
 * through VolleyManager, using the address itself as the request tag. getGroupDetail is the only
 * GET; all other calls go through postRequest. Several updates share saveGroup and send only the
 * fields they change. Every reply is handled by GroupResponseCallback, which maps the header code
 * to onSuccess, onAccesstokenError or onError, so the listener cannot tell which request a
 * callback belongs to.
 */
package com.albetia.youguang.helper;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.CreateChatgroupEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupHelper {

    /**
     * Read at callback time; when null, replies still produce toasts but no callbacks.
     */
    private Listener listener;

    /**
     * 获取群组信息
     */

    public void getGroupDetail(String groupId) {

        // The group id is sent as a query parameter because this is the only GET request.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        sendRequest("https://apps.epipe.cn/member/v3/skim/user/group/detail", params, 0);
    }

    /**
     * 离开群组
     */
    public void leaveGroup(String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/leave", params);
    }

    /**
     * 更新群头像
     */
    public void updateProfileImg(String groupId, String profileImg) {
        // Only groupId and profileImg are sent, so the save call receives just the field being
        // changed.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("profileImg", profileImg);
        saveGroup(params);
    }

    /**
     * 更新群名称
     */
    public void updateGroupName(String groupId, String groupName) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("groupName", groupName);
        saveGroup(params);
    }

    /**
     * 更新群成员昵称
     */
    public void updateNickName(String groupId, String nickName) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("nickName", nickName);
        postRequest("https://apps.epipe.cn/member/v3/skim/group/nickname/set", params);
    }


    // type: 1 为POST，0 为GET
    private void sendRequest(String url, Map<String, String> params, int type) {
        if (listener != null) {
            listener.onPre();
        }
        if (type == 1) {
            // Using the address as the tag groups all requests to the same endpoint under one tag
            // in VolleyManager.
            VolleyManager.getInstance().post(url, params, url, new GroupResponseCallback());
        } else if (type == 0) {
            VolleyManager.getInstance().get(url, params, url, new GroupResponseCallback());
        }
    }

    /**
     * 将用户踢出群
     */
    public void kickOutMember(String groupId, String imUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("imUserId", imUserId);
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/kickout", params);
    }

    /**
     * 更新群描述
     */
    public void updateGroupDesc(String groupId, String groupDesc) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("groupDesc", groupDesc);
        saveGroup(params);
    }

    private void postRequest(String url, Map<String, String> params) {
        sendRequest(url, params, 1);
    }

    /**
     * 申请进群
     */
    public void applyToGroup(String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/apply", params);
    }

    /**
     * 处理进群申请
     */
    public void handleApplyFeedback(String sendId, boolean agree) {
        Map<String, String> params = new HashMap<>();
        params.put("sendId", sendId);
        // String.valueOf turns the boolean into "true" or "false".
        params.put("agreeFlag", String.valueOf(agree));
        postRequest("https://apps.epipe.cn/member/v3/skim/group/handle/feedback", params);
    }

    /**
     * 保存群
     */
    public void saveGroup(Map<String, String> params) {
        // Used by createGroup and the update methods; createGroup sends no groupId, while the
        // updates always include one.
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/save", params);
    }


    /**
     * 创建群组
     */
    public void createGroup(CreateChatgroupEntity entity) {
        Map<String, String> params = new HashMap<>();
        params.put("groupName", entity.getGroupName());
        params.put("groupDesc", entity.getDesc());
        params.put("profileImg", entity.getProfileImg());
        // Both flags are sent as the strings "true" or "false".
        params.put("adminAuditFlag", String.valueOf(entity.isAdminAuditFlag()));
        params.put("memberInviteFlag", String.valueOf(entity.isMemberInviteFlag()));
        // chkagreement 固定为true
        params.put("chkagreement", String.valueOf(true));
        saveGroup(params);
    }

    /**
     * 邀请成员
     */
    public void inviteMembers(String groupId, String users) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        // The user list is sent as a single string, in whatever format the caller built it.
        params.put("userIds", users);
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/invite", params);
    }

    /**
     * 邀请成员
     */
    public void inviteMembersWithFlag(String groupId, String users, String flag) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userIds", users);
        // The flag string is forwarded unchanged alongside the same parameters as inviteMembers.
        params.put("flag", flag);
        postRequest("https://apps.epipe.cn/member/v3/skim/user/group/invite", params);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onError();

        void onSuccess(ChatgroupDetailBean bean);

        void onPre();

        void onAccesstokenError();
    }

    /**
     * Inner class, so each reply reads the current listener of the helper that sent the request; a
     * new instance is created per request.
     */
    private class GroupResponseCallback extends ResponseCallback<String> {

        @Override
        public void onFailure(VolleyError error) {
            if (listener != null) {
                listener.onError();
            }
            // The network toast is shown whether or not a listener is set.
            ToastUtils.showShortToast(BaseApplication.getAppContext(), "请检查网络");
        }

        @Override
        public void onSucceed(String response) {
            Logger.log("ChatGroupHelper", "MyNetResult response~" + response);
            ChatgroupDetailBean chatgroupDetailBean = new Gson().fromJson(response, ChatgroupDetailBean.class);
            // Gson returns null for an empty body; the reply is then dropped without any callback,
            // even though onPre was already called.
            if (chatgroupDetailBean == null) {
                return;
            }
            // The header code arrives as a string and is parsed to pick a branch.
            int code = Integer.parseInt(chatgroupDetailBean.getH().getCode());
            switch (code) {
                case 200:
                    if (listener != null) {
                        // A missing body still counts as success but is reported as null, so
                        // listeners must accept onSuccess(null), for example after leave or save
                        // requests.
                        if (chatgroupDetailBean.getB() != null) {
                            listener.onSuccess(chatgroupDetailBean);
                        } else {
                            listener.onSuccess(null);
                        }

                    }
                    break;
                // Code 10 goes to onAccesstokenError without a toast.
                case 10:
                    if (listener != null) {
                        listener.onAccesstokenError();
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onError();
                    }
                    // Any other code shows the server's message from the header as a short toast
                    // after onError.
                    Toast.makeText(BaseApplication.getAppContext(),
                            chatgroupDetailBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    }


}
