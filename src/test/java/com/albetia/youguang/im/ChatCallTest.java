/*
 * Exercises calls between a single chat and an RTC peer. The SingleChat rule, with RTC on,
 * supplies the open chat, the peer and the XMPP channel. setUp wraps the peer's id in an
 * RtcTestSupport.Phone, whose socket sends schedule messages to the app and whose got(code, user)
 * reports what the app signalled back. Outgoing calls start from the chat's + panel and popup.
 * Incoming ones start through ringFrom, which has the peer call and returns the ringing screen's
 * intent. Each screen is built by hand from the intent the previous one recorded, and replies are
 * polled with timeouts because they arrive asynchronously.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.selrobex.demo.RtcTestSupport;
import com.selrobex.demo.demo.service.KeepLiveServiceHelper;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.demo.voip.VoipRingingActivity;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * Calls in a single chat. The chat's call choice places a video call
 * over the RTC SDK (its native layer answered by the StarSocket shadow); the ended call becomes a
 * type-29 record row, sent to the peer over XMPP, and a tap on the row calls again. An incoming
 * call rings (VoipRingingActivity) with the caller's name and is accepted, or refused, or ends with the caller's hang-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallTest {
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat().withRtc();
    private RtcTestSupport.Phone phone;

    @Before
    public void setUp() {
        // Built in setUp because the rule has already set up the peer by then, and the phone needs
        // the peer's IM id.
        phone = new RtcTestSupport.Phone(single.peer.imUserId);
    }

    private static View find(View root, String text) {
        // Finds a TextView, buttons included since they are subclasses, showing this text anywhere
        // under root; null when none does.
        return ImTestSupport.find(root, TextView.class, text);
    }

    /** The peer calls the app (video); returns the ringing screen's intent. */
    private Intent ringFrom() throws Exception {
        // Cleared first so that an activity started earlier in the test is not taken for this
        // call's ringing screen.
        shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        // Schedule info carried by the invitation, pointing at a TCP server on the loopback
        // address.
        StarScheduleInfo schedule = new StarScheduleInfo();
        schedule.scheduleType = "TCP";
        schedule.scheduleServer = "127.0.0.1";
        schedule.ts = System.nanoTime();      // each call its own invitation: a repeated one counts as expired
        // The peer's side places the call first, then the 1000 invitation is sent online to the
        // user.
        phone.socket.doVoipCalling(single.me);
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(phone.id, single.me, 1000, schedule));
        return ImTestSupport.started(VoipRingingActivity.class);
    }

    @Test
    public void videoCallFromTheChatIsRecordedAndCalledAgain() throws Exception {
        View input = single.input();
        find(input, "+").performClick();
        find(input, "音视频").performClick();
        PopupWindow choice = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        // btn_save_photo is the popup's video-call button here; the chat then starts VoipActivity,
        // which the shadow records.
        choice.getContentView().findViewById(R.id.btn_save_photo).performClick();
        Intent started = shadowOf(single.chat.get()).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), started.getComponent().getClassName());

        // Only created, not resumed: creating the screen is enough for the call to go out, as the
        // peer's phone ringing with 1000 shows.
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, started).create().get();
        await("the peer's phone rings (video call 1000)", 5000, () -> phone.got(1000, single.me));
        // The peer answers with 1001, the refusal, which ends the call on the app's side.
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(phone.id, single.me, 1001, null));
        await("the call screen closes on the refusal", 5000, call::isFinishing);

        // The ended call makes the app send a record to the peer; nextFromApp waits up to 10
        // seconds and gives null when nothing comes.
        JSONObject record = single.nextFromApp(10000);
        assertNotNull("no call record came", record);
        assertEquals(29, record.getIntValue("type"));

        View content = single.content();
        // The record's content is the text its chat row shows, so it also serves to locate the
        // row.
        String text = record.getString("content");
        await("the call record row", 5000, () -> find(content, text) != null);
        find(content, text).performClick();
        // Runs queued main-thread work so the row click has started the activity before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(single.chat.get()).getNextStartedActivity();
        assertNotNull("no call again", again);
        assertEquals(VoipActivity.class.getName(), again.getComponent().getClassName());
        // Calling again from the record makes the user the caller.
        assertTrue(again.getBooleanExtra("isCaller", false));
    }

    @Test
    public void incomingCallRingsAndIsAccepted() throws Exception {
        Intent ringing = ringFrom();
        // The ringing intent names the caller by the peer's RTC id in targetId.
        assertEquals(phone.id, ringing.getStringExtra("targetId"));

        VoipRingingActivity ring = single.open(VoipRingingActivity.class, ringing);
        // 接听 accepts, and the ringing screen starts VoipActivity, which is built by hand to carry
        // the call on.
        ImTestSupport.click(ring, "接听");
        Intent callIntent = shadowOf(ring).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), callIntent.getComponent().getClassName());
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, callIntent).create().get();
        // Once connected the app tells the caller 1004; hangup from the app's side then sends
        // 1002.
        await("the caller told the call is connected (1004)", 5000, () -> phone.got(1004, single.me));
        call.hangup();
        await("the caller told of the hang-up (1002)", 5000, () -> phone.got(1002, single.me));
    }

    @Test
    public void incomingCallRefusedTellsTheCallerAndFreesTheLine() throws Exception {
        VoipRingingActivity ring = single.open(VoipRingingActivity.class, ringFrom());
        // 拒绝 refuses: the screen finishes at once, while the 1001 reaches the caller
        // asynchronously.
        ImTestSupport.click(ring, "拒绝");
        assertTrue(ring.isFinishing());
        await("the caller told the call is refused (1001)", 5000, () -> phone.got(1001, single.me));

        // the refusal ends the call: the next call rings again instead of being answered busy (1003)
        assertEquals(phone.id, ringFrom().getStringExtra("targetId"));
        assertFalse(phone.got(1003, single.me));
    }

    /** The words the app posts over EventBus ("stopRinging" stops the ring). */
    public static class Posted {
        /**
         * Copy-on-write, so the test can read the words while events are still being added.
         */
        final List<String> words = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds this handler by its onEvent name and calls it on the main thread with
         * every String posted.
         */
        public void onEventMainThread(String word) {
            words.add(word);
        }
    }

    @Test
    public void ringingShowsTheCallersNameAndClosesOnTheCallersHangUp() throws Exception {
        ChatMessage hello = new ChatMessage();
        hello.setType(1);
        hello.setContent("在吗");
        // A message from the peer first brings the peer into the chat, so the app has the peer's
        // name before the call rings.
        single.peerSends(hello);
        await("the peer's message in the chat", 10000, () -> find(single.content(), "在吗") != null);

        VoipRingingActivity ring = single.open(VoipRingingActivity.class, ringFrom());
        assertNotNull("the caller's name not shown", find(ring.getWindow().getDecorView(), "李四"));
        // KeepLiveServiceHelper holds the ring tone player; a non-null, playing mPlayer is how the
        // test sees the ring.
        KeepLiveServiceHelper service = KeepLiveServiceHelper.getInstance(ring);
        assertTrue("the ring tone plays", service.mPlayer != null && service.mPlayer.isPlaying());
        Posted posted = new Posted();
        // Registered before the hang-up so the stopRinging post is caught; unregistered in finally
        // so the subscriber does not outlive the test on the shared default bus.
        EventBus.getDefault().register(posted);
        try {
            phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(phone.id, single.me, 1002, null));
            await("the ringing screen closes on the caller's hang-up (1002)", 5000, ring::isFinishing);
            assertTrue(posted.words.contains("stopRinging"));
            // The player is cleared, not just paused, once the ring stops.
            assertNull("the ring tone stops", service.mPlayer);
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }
}
