/*
 * Shared setup for the RTC tests. startRtcService resets the StarSocket shadow, sets the login
 * user's id, starts KeepLiveManager and waits until the client and the shadow both show that user
 * online. Phone connects another user through its own StarSocket and sorts every callback into
 * three lists that got and gotText search. Result captures an IXHResultCallback answer for
 * polling. Every wait goes through await, which runs the main looper so callbacks posted there are
 * delivered.
 */
package com.selrobex.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.util.KeepLiveManager;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.socket.StarSocket;
import com.selrobex.stubs.ShadowStarSocket;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Helpers for the RTC tests: the app's RTC service started, and other users' phones on the RTC server (the StarSocket shadow). */
public final class RtcTestSupport {
    private RtcTestSupport() {
    }

    /** Another user's phone: its own socket, and what that socket hands up. */
    public static final class Phone implements IStarSocketCallback {
        public final String id;
        public final StarSocket socket;
        /** one-to-one chat messages */
        public final List<XHIMMessage> chat = new CopyOnWriteArrayList<>();
        /** control messages: the call codes, also those over the direct link */
        public final List<XHIMMessage> control = new CopyOnWriteArrayList<>();
        /** group and chat room messages */
        public final List<XHIMMessage> received = new CopyOnWriteArrayList<>();

        public Phone(String id) {
            this.id = id;
            // The socket reports back to this Phone, so its callbacks fill the lists below.
            socket = new StarSocket(this);
            socket.startConnect(RuntimeEnvironment.getApplication(), "APPID-FREE", id, "AUTHKEY-FREE");
            // The constructor blocks until the shadow lists the id online, so a new Phone can be
            // used at once. After 5 seconds it fails with an AssertionError.
            await(() -> ShadowStarSocket.onlineUsers().contains(id));
        }

        public boolean got(int code, String from) {
            // Acks and direct-link messages both land in control, so this finds a code whichever
            // way it came.
            return control.stream().anyMatch(m -> m.code == code && from.equals(m.fromId));
        }

        public boolean gotText(String text, String from) {
            return received.stream().anyMatch(m -> text.equals(m.contentData) && from.equals(m.fromId));
        }

        @Override public void onSocketStatus(int msgIndex) { }
        @Override public void onMessageReceived(XHIMMessage msg) { control.add(msg); }     // over the direct link (P2P)
        @Override public void onEvent(String eventType, Object data) {
            // Events whose data is not an XHIMMessage are ignored.
            if (data instanceof XHIMMessage) received.add((XHIMMessage) data);     // a chat room message
        }
        @Override public void onMessageAck(XHIMMessage msg) { control.add(msg); }
        @Override public void onMessageSent(XHIMMessage msg) { chat.add(msg); }
        @Override public void onMessageFailed(XHIMMessage msg) { }
        @Override public void onMessageDelivered(XHIMMessage msg) { received.add(msg); }
    }

    public static class Result implements IXHResultCallback {
        /**
         * The fields are volatile, so the await loop sees a value written by a callback on any
         * thread.
         */
        public volatile Object success;
        public volatile String failed;
        /**
         * Null data is stored as "", so waits on success != null still end for callbacks that
         * carry no data.
         */
        @Override public void success(Object data) { success = data == null ? "" : data; }
        @Override public void failed(String errMsg) { failed = errMsg; }
    }

    /** The RTC service as the app's login starts it, for this IM user, online on the RTC server. */
    public static void startRtcService(String me) {
        // The shadow is reset before anything connects.
        ShadowStarSocket.reset();
        // The user id is set before the service starts, because the service logs in with the
        // logged-in user's id; RtcServiceTest checks that MLOC.userId equals it.
        BaseApplication.getInstance().mLoginUser.setUserId(me);
        KeepLiveManager.getInstance(RuntimeEnvironment.getApplication()).start();
        // Both the client's own online flag and the shadow's user list must agree before a test
        // goes on.
        await(() -> XHClient.getInstance().getIsOnline() && ShadowStarSocket.onlineUsers().contains(me));
    }

    /** Runs the main looper until the condition holds, at most 5 seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked only between polls, so a condition that itself blocks is not cut
        // off.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs the tasks posted to the main looper, then sleeps 10 ms so work on
            // other threads can move forward.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks posted by the step that met the condition before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
