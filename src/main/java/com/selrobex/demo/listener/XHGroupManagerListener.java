/*
 * Forwards SDK group callbacks onto AEvent ids, always with success true.
 */
package com.selrobex.demo.listener;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public class XHGroupManagerListener implements IXHGroupManagerListener {
    @Override
    public void onMembersUpdeted(String groupId, int count) {
        // Only the count is passed on, so a receiver cannot tell which group changed.
        AEvent.notifyListener("AEVENT_GROUP_UPDATE_MEMBER_NUM", true, count);
    }

    @Override
    public void onReceivedMessage(XHIMMessage message) {
        AEvent.notifyListener("AEVENT_GROUP_REV_MSG", true, message);
    }

    @Override
    public void onGroupDeleted(String groupId) {
        AEvent.notifyListener("AEVENT_GROUP_DELETED", true, groupId);
    }

    @Override
    public void onSelfKicked(String groupId) {
        AEvent.notifyListener("AEVENT_GROUP_SELF_KICKED", true, groupId);
    }
}
