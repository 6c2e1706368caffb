/*
 * Forwards the SDK's one-to-one chat callbacks onto AEvent ids. The success flag is always true
 * and the message is the event object, so receivers get no other detail.
 */
package com.selrobex.demo.listener;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public class XHChatManagerListener implements IXHChatManagerListener {
    @Override
    public void onReceivedSystemMessage(XHIMMessage msg) {
        AEvent.notifyListener("AEVENT_REV_SYSTEM_MSG", true, msg);
    }

    @Override
    public void onReceivedMessage(XHIMMessage msg) {
        AEvent.notifyListener("AEVENT_C2C_REV_MSG", true, msg);
    }
}
