/*
 * Each test starts the app's RTC service as user 1001 through RtcTestSupport. It then drives
 * XHClient's group or chat room manager while Phone objects, other users connected to the
 * StarSocket shadow, check what arrives. The group test sends a message in each direction after
 * creating the group and adding the peer. The room tests create a room that a peer joins, and try
 * to join an id that was never created. All waits poll the main looper through await.
 */
package com.selrobex.demo;

import static com.selrobex.demo.RtcTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.starrtcsdk.api.XHChatroomManager;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import com.selrobex.demo.RtcTestSupport.Phone;
import com.selrobex.demo.RtcTestSupport.Result;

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

/** Group messages and chat rooms through the SDK's public managers, with the app's RTC service logged in. */
@RunWith(RobolectricTestRunner.class)
public class RtcGroupRoomTest {
    /**
     * This is the IM id the app side logs in as; the Phone instances use other ids, so fromId
     * tells the two sides apart.
     */
    private static final String ME = "1001";

    private Application app;

    @Before
    public void startRtcService() {
        app = RuntimeEnvironment.getApplication();
        // The service is started again for every test, and startRtcService resets the shadow
        // before the login.
        RtcTestSupport.startRtcService(ME);
    }

    @Test
    public void groupMessageReachesTheMembersBothWays() {
        Phone peer = new Phone("1002");
        XHGroupManager groups = XHClient.getInstance().getGroupManager();
        Result created = new Result();
        groups.createGroup("研发", created);
        await(() -> created.success != null);
        // The new group's id comes back as the success data of the create callback.
        String groupId = (String) created.success;
        Result added = new Result();
        ArrayList<String> members = new ArrayList<>();
        members.add(peer.id);
        groups.addGroupMembers(groupId, members, added);
        await(() -> added.success != null);

        Result sent = new Result();
        groups.sendMessage(groupId, new ArrayList<>(), "大家好", sent);
        // The peer records group messages in received through onMessageDelivered or onEvent, and
        // gotText matches both the text and the sender ME.
        await(() -> sent.success != null && peer.gotText("大家好", ME));
        // This reads the first received message, so it assumes the group message is the only thing
        // the peer has received so far.
        assertEquals(groupId, peer.received.get(0).targetId);

        List<XHIMMessage> heard = new CopyOnWriteArrayList<>();
        // The app publishes an incoming group message under this event with the message as obj. A
        // CopyOnWriteArrayList lets the await below stream over the list while the listener may
        // still add to it.
        IEventListener recorder = (id, ok, obj) -> heard.add((XHIMMessage) obj);
        AEvent.addListener("AEVENT_GROUP_REV_MSG", recorder);
        peer.socket.sendGroupMessage(groupId, StarIMMessageBuilder.buildTextMessageWithAt(peer.id, groupId, "", "收到"));
        await(() -> heard.stream().anyMatch(m -> "收到".equals(m.contentData) && peer.id.equals(m.fromId)));
        // AEvent's registration is static and outlives this test, so the recorder is removed here.
        AEvent.removeListener("AEVENT_GROUP_REV_MSG", recorder);
    }

    /** A listener that only counts as the screen holding the room. */
    private static IXHChatroomManagerListener quietRoomScreen() {
        // Every method of the interface gets this handler: a boolean result is false, and anything
        // else is null. It therefore only fits while those methods return void, boolean or
        // objects, since a null for another primitive return type throws.
        InvocationHandler nothing = (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null;
        return (IXHChatroomManagerListener) Proxy.newProxyInstance(IXHChatroomManagerListener.class.getClassLoader(),
                new Class<?>[]{IXHChatroomManagerListener.class}, nothing);
    }

    @Test
    public void createdChatroomIsJoinedAndCarriesItsMessages() {
        XHChatroomManager rooms = XHClient.getInstance().getChatroomManager();
        // The listener is added before the room is created, so the manager already has one when it
        // enters the room.
        rooms.addListener(quietRoomScreen());
        Result created = new Result();
        rooms.createChatroom("周会", XHConstants.XHChatroomType.XHChatroomTypePublic, created);
        await(() -> created.success != null);
        String roomId = (String) created.success;

        Phone peer = new Phone("1002");
        // The peer joins the room id returned by the create callback through its own socket, with
        // the same app id string Phone uses to connect.
        peer.socket.joinChatRoom("127.0.0.1", 0, "APPID-FREE", peer.id, "", roomId);
        // No callback is passed, so delivery is checked only on the peer's side.
        rooms.sendMessage("开会了", null);
        await(() -> peer.gotText("开会了", ME));
    }

    @Test
    public void joiningAnUnknownChatroomFails() {
        XHChatroomManager rooms = XHClient.getInstance().getChatroomManager();
        rooms.addListener(quietRoomScreen());
        Result joined = new Result();
        rooms.joinChatroom("r000000000000099", joined);
        // The wait ends on either outcome, so an unexpected success fails the assertions below
        // instead of timing out.
        await(() -> joined.failed != null || joined.success != null);
        assertNull(joined.success);
        // The failure text also serves as the assertion message, so it is shown if the check
        // fails.
        assertTrue(joined.failed, joined.failed.contains("NOT_EXIST"));
    }
}
