/*
 * Tests the RTC features as the app runs them, with the service started as user 1001 before each
 * test. They check going online, one-to-one chat in both directions, a video call that is accepted
 * and then ended by hangup or by leaving the screen, a busy answer to a second caller, and the
 * meeting list. The call tests share callAccepted, which plays the peer's side of call setup over
 * a Phone. The meeting tests drive VideoMeetingListActivity through its views by child index and
 * read back its joined id and meeting list.
 */
package com.selrobex.demo;

import static com.selrobex.demo.RtcTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.albetia.youguang.util.KeepLiveManager;
import com.selrobex.demo.demo.MLOC;
import com.selrobex.demo.demo.videomeeting.VideoMeetingListActivity;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import com.selrobex.stubs.ShadowStarSocket;

import com.selrobex.demo.RtcTestSupport.Phone;
import com.selrobex.demo.RtcTestSupport.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The RTC service as the app runs it: KeepLiveManager starts it with the logged-in user's IM id,
 * the SDK talks to the native layer, which the StarSocket shadow answers as one server on this
 * machine. Other users logged in here are further StarSockets, as on other phones.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcServiceTest {
    private static final String ME = "1001";

    private Application app;

    @Before
    public void startRtcService() {
        app = RuntimeEnvironment.getApplication();
        RtcTestSupport.startRtcService(ME);
    }

    /** The contact card's video button: the call screen calls, the peer accepts (1004). */
    private VoipActivity callAccepted(Phone peer, List<String> events) {
        // Events are recorded as "id:obj", so the wait below matches the connect event carrying
        // the peer's id.
        IEventListener recorder = (id, ok, obj) -> events.add(id + ":" + obj);
        AEvent.addListener("AEVENT_VOIP_REV_CONNECT", recorder);
        Intent intent = new Intent(app, VoipActivity.class);
        intent.putExtra("isCaller", true);
        intent.putExtra("targetId", peer.id);
        intent.putExtra(VoipActivity.ACTION, VoipActivity.CALLING);
        // Only onCreate runs here, so the call must start from creation alone.
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, intent).create().get();

        // This waits until the peer's socket holds code 1000 from ME, sent as the call screen
        // starts calling.
        await(() -> peer.got(1000, ME));
        peer.socket.doVoipResponse(ME);
        // The peer answers over both paths, the response call and a schedule message with code
        // 1004 and no schedule info. The wait that follows ends when the app raises the connect
        // event for the peer.
        peer.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(peer.id, ME, 1004, null));
        await(() -> events.contains("AEVENT_VOIP_REV_CONNECT:" + peer.id));
        // Only the connect wait needs this listener, so it is dropped before the activity is
        // returned.
        AEvent.removeListener("AEVENT_VOIP_REV_CONNECT", recorder);
        return call;
    }

    @Test
    public void loginGoesOnlineWithTheAppsImUser() {
        assertTrue(ShadowStarSocket.onlineUsers().contains(ME));
        // Starting the service has to leave both the shadow's online list and MLOC.userId at the
        // app's IM id.
        assertEquals(ME, MLOC.userId);
    }

    @Test
    public void messageIsAckedAndDeliveredBothWays() {
        Phone peer = new Phone("1002");

        Result sent = new Result();
        XHClient.getInstance().getChatManager().sendMessage(peer.id, "hello", sent);
        // The peer gets the message through its onMessageSent callback, which Phone stores in
        // chat.
        await(() -> sent.success != null && !peer.chat.isEmpty());
        assertEquals(ME, peer.chat.get(0).fromId);
        assertEquals("hello", peer.chat.get(0).contentData);

        // The flag is cleared first, so the wait only passes once the peer's "hi" has been
        // handled.
        MLOC.hasNewC2CMsg = false;
        peer.socket.sendMessage(StarIMMessageBuilder.buildTextMessage(peer.id, ME, "hi"));
        await(() -> MLOC.hasNewC2CMsg);
    }

    @Test
    public void videoCallIsAcceptedAndHungUp() {
        Phone peer = new Phone("1002");
        VoipActivity call = callAccepted(peer, new CopyOnWriteArrayList<>());

        call.hangup();
        // After hangup the peer must receive code 1002 from ME, and the screen must be finishing.
        await(() -> peer.got(1002, ME));
        assertTrue(call.isFinishing());
    }

    @Test
    public void leavingTheCallScreenHangsUp() {
        Phone peer = new Phone("1002");
        VoipActivity call = callAccepted(peer, new CopyOnWriteArrayList<>());

        call.onBackPressed();
        // The back press alone is followed by an explicit destroy, and code 1002 must reach the
        // peer after the two together.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
        await(() -> peer.got(1002, ME));
    }

    @Test
    public void secondCallerIsToldBusyDuringACall() {
        Phone peer = new Phone("1002");
        callAccepted(peer, new CopyOnWriteArrayList<>());
        Phone other = new Phone("1003");
        List<String> missed = new CopyOnWriteArrayList<>();
        // The missed-call event's obj is recorded as text, so it can be matched against the second
        // caller's id.
        AEvent.addListener("AEVENT_VOIP_REV_MISS", (id, ok, obj) -> missed.add(String.valueOf(obj)));

        StarScheduleInfo schedule = new StarScheduleInfo();
        schedule.scheduleType = "TCP";
        schedule.scheduleServer = "127.0.0.1";
        // The second caller sends the same code 1000 as a call request, this time with schedule
        // info pointing at TCP on this machine.
        other.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(other.id, ME, 1000, schedule));
        // The second caller gets code 1003 back, and the app reports a missed call carrying that
        // caller's id.
        await(() -> other.got(1003, ME) && missed.contains(other.id));
        // The running call must not be ended by the second request, so the first peer has no 1002.
        assertTrue(!peer.got(1002, ME));
    }

    @Test
    public void meetingCreatedFromTheGroupChatListIsJoined() {
        ActivityController<VideoMeetingListActivity> screen = Robolectric.buildActivity(VideoMeetingListActivity.class).setup();
        VideoMeetingListActivity list = screen.get();
        // The screen is read by child index: 0 is the name field, 1 the create button, 2 the
        // status text and 3 the list. A change in the activity's view order breaks these lookups.
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("weekly");
        root.getChildAt(1).performClick();
        await(() -> list.getJoinedMeetingId() != null);

        String meetingId = list.getJoinedMeetingId();
        assertEquals(32, meetingId.length());
        assertEquals(meetingId, list.getMeetings().get(0).meetingId);
        // The first screen is torn down before a new one is built, so the name "weekly" can only
        // come from the saved list.
        screen.pause().stop().destroy();

        VideoMeetingListActivity again = Robolectric.buildActivity(VideoMeetingListActivity.class).setup().get();
        await(() -> !again.getMeetings().isEmpty());
        assertEquals("weekly", again.getMeetings().get(0).meetingName);
    }

    @Test
    public void joiningAMeetingWhoseRoomIsGoneFails() throws Exception {
        String gone = "c000000000000099r000000000000099";
        // The entry is URL-encoded JSON holding the id and name, stored under the same list type
        // the activity reads. No room with this id is created in the test.
        String entry = java.net.URLEncoder.encode("{\"id\":\"" + gone + "\",\"name\":\"old\"}", "UTF-8");
        XHClient.getInstance().getMeetingManager(app).saveToList(ME, VideoMeetingListActivity.MEETING_LIST_TYPE, gone, entry, null);

        VideoMeetingListActivity list = Robolectric.buildActivity(VideoMeetingListActivity.class).setup().get();
        await(() -> !list.getMeetings().isEmpty());
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        TextView status = (TextView) root.getChildAt(2);
        ((ListView) root.getChildAt(3)).performItemClick(null, 0, 0);
        // Non-empty status text marks the end of the join attempt, after which no meeting id may
        // be recorded.
        await(() -> status.getText().length() > 0);

        assertEquals(null, list.getJoinedMeetingId());
    }
}
