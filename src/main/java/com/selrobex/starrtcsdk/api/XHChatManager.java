/*
 * Pending send callbacks are resolved only by the core listener that addListener registers, so
 * addListener must run before a send that expects an answer. The same core listener forwards sent
 * and incoming messages to the app's listener. clear drops the singleton, and the next getInstance
 * builds a fresh manager.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton facade over the SelroBexCore one-to-one (C2C) message calls. Send results come back
 * through the core C2C listener and are matched to pending callbacks by "sendMessage" plus the
 * message index, as in XHGroupManager.
 */
@KeepMe
public class XHChatManager implements IXHChatManager {
    private static XHChatManager instance;
    private SelroBexCore core;
    private IXHChatManagerListener chatManagerListener;
    /**
     * Keys are "sendMessage" plus the message index. A second send stored under the same index
     * replaces the first callback, which then never fires.
     */
    private Map<String, IXHResultCallback> callbackMap = new HashMap<>();

    private XHChatManager() {
        core = SelroBexCore.getInstance();
    }

    public static XHChatManager getInstance() {
        if (instance == null) {
            instance = new XHChatManager();
        }
        return instance;
    }

    @Override
    public void addListener(IXHChatManagerListener listener) {
        // Each call registers another core listener. All of them read the chatManagerListener
        // field, so they all forward to the listener set last.
        chatManagerListener = listener;
        core.addC2CListener(new IStarIMC2CListener() {
            @Override
            public void onC2CStatus(int msgIndex) {
                // Removing before calling makes each callback fire at most once. A status for an
                // index with no pending callback is ignored.
                IXHResultCallback callback = callbackMap.remove("sendMessage" + msgIndex);
                if (callback != null) {
                    callback.success(msgIndex);
                }
            }

            @Override
            public void onC2CError(int msgIndex) {
                IXHResultCallback callback = callbackMap.remove("sendMessage" + msgIndex);
                if (callback != null) {
                    callback.failed("send message failed");
                }
            }

            @Override
            public void onC2CMessageSent(XHIMMessage msg) {
                // The core's sent-message echo reaches the app as onReceivedMessage.
                if (chatManagerListener != null) {
                    chatManagerListener.onReceivedMessage(msg);
                }
            }

            @Override
            public void onC2CMessage(XHIMMessage msg) {
                // An incoming core C2C message reaches the app as onReceivedSystemMessage.
                if (chatManagerListener != null) {
                    chatManagerListener.onReceivedSystemMessage(msg);
                }
            }
        });
    }

    @Override
    public XHIMMessage sendMessage(String to, String content, IXHResultCallback callback) {
        if (callback != null) {
            // The key uses the counter as it stands before the send. The callback fires only if
            // the core later reports that same value as msgIndex; a null callback stores nothing.
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendC2CMessage(to, content);
    }

    @Override
    public XHIMMessage sendOnlineMessage(String to, String content, IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), callback);
        }
        return core.sendOnlineMessage(to, content);
    }

    @Override
    public void clear() {
        // Only the singleton reference, the listener and the pending callbacks are dropped from
        // this object.
        instance = null;
        chatManagerListener = null;
        callbackMap.clear();
    }
}
