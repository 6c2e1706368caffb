package com.selrobex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.util.KeepLiveManager;
import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.starrtcsdk.api.XHChatroomManager;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.socket.StarSocket;
import com.selrobex.stubs.ShadowStarSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Issue 14: group messages and chat rooms through the SDK's public managers, with the app's RTC service logged in. */
@RunWith(RobolectricTestRunner.class)
public class RtcGroupRoomTest {
    private static final String ME = "1001";

    private Application app;

    /** Another user's phone: its own socket, and the chat messages it is handed. */
    private class Peer implements IStarSocketCallback {
        final String id;
        final StarSocket socket;
        final List<XHIMMessage> received = new CopyOnWriteArrayList<>();

        Peer(String id) {
            this.id = id;
            socket = new StarSocket(this);
            socket.startConnect(app, "APPID-FREE", id, "AUTHKEY-FREE");
            await(() -> ShadowStarSocket.onlineUsers().contains(id));
        }

        boolean got(String text) {
            return received.stream().anyMatch(m -> text.equals(m.contentData) && ME.equals(m.fromId));
        }

        @Override public void onSocketStatus(int msgIndex) { }
        @Override public void onMessageReceived(XHIMMessage msg) { }
        @Override public void onEvent(String eventType, Object data) {
            if (data instanceof XHIMMessage) received.add((XHIMMessage) data);     // a chat room message
        }
        @Override public void onMessageAck(XHIMMessage msg) { }
        @Override public void onMessageSent(XHIMMessage msg) { }
        @Override public void onMessageFailed(XHIMMessage msg) { }
        @Override public void onMessageDelivered(XHIMMessage msg) { received.add(msg); }
    }

    private static class Result implements IXHResultCallback {
        volatile Object success;
        volatile String failed;
        @Override public void success(Object data) { success = data == null ? "" : data; }
        @Override public void failed(String errMsg) { failed = errMsg; }
    }

    @Before
    public void startRtcService() {
        ShadowStarSocket.reset();
        app = RuntimeEnvironment.getApplication();
        BaseApplication.getInstance().mLoginUser.setUserId(ME);
        KeepLiveManager.getInstance(app).start();
        await(() -> XHClient.getInstance().getIsOnline() && ShadowStarSocket.onlineUsers().contains(ME));
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupMessageReachesTheMembersBothWays() {
        Peer peer = new Peer("1002");
        XHGroupManager groups = XHClient.getInstance().getGroupManager();
        Result created = new Result();
        groups.createGroup("研发", created);
        await(() -> created.success != null);
        String groupId = (String) created.success;
        Result added = new Result();
        ArrayList<String> members = new ArrayList<>();
        members.add(peer.id);
        groups.addGroupMembers(groupId, members, added);
        await(() -> added.success != null);

        Result sent = new Result();
        groups.sendMessage(groupId, new ArrayList<>(), "大家好", sent);
        await(() -> sent.success != null && peer.got("大家好"));
        assertEquals(groupId, peer.received.get(0).targetId);

        List<XHIMMessage> heard = new CopyOnWriteArrayList<>();
        IEventListener recorder = (id, ok, obj) -> heard.add((XHIMMessage) obj);
        AEvent.addListener("AEVENT_GROUP_REV_MSG", recorder);
        peer.socket.sendGroupMessage(groupId, StarIMMessageBuilder.buildTextMessageWithAt(peer.id, groupId, "", "收到"));
        await(() -> heard.stream().anyMatch(m -> "收到".equals(m.contentData) && peer.id.equals(m.fromId)));
        AEvent.removeListener("AEVENT_GROUP_REV_MSG", recorder);
    }

    /** A listener that only counts as the screen holding the room. */
    private static IXHChatroomManagerListener quietRoomScreen() {
        InvocationHandler nothing = (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null;
        return (IXHChatroomManagerListener) Proxy.newProxyInstance(IXHChatroomManagerListener.class.getClassLoader(),
                new Class<?>[]{IXHChatroomManagerListener.class}, nothing);
    }

    @Test
    public void createdChatroomIsJoinedAndCarriesItsMessages() {
        XHChatroomManager rooms = XHClient.getInstance().getChatroomManager();
        rooms.addListener(quietRoomScreen());
        Result created = new Result();
        rooms.createChatroom("周会", XHConstants.XHChatroomType.XHChatroomTypePublic, created);
        await(() -> created.success != null);
        String roomId = (String) created.success;

        Peer peer = new Peer("1002");
        peer.socket.joinChatRoom("127.0.0.1", 0, "APPID-FREE", peer.id, "", roomId);
        rooms.sendMessage("开会了", null);
        await(() -> peer.got("开会了"));
    }

    @Test
    public void joiningAnUnknownChatroomFails() {
        XHChatroomManager rooms = XHClient.getInstance().getChatroomManager();
        rooms.addListener(quietRoomScreen());
        Result joined = new Result();
        rooms.joinChatroom("r000000000000099", joined);
        await(() -> joined.failed != null || joined.success != null);
        assertNull(joined.success);
        assertTrue(joined.failed, joined.failed.contains("NOT_EXIST"));
    }
}
