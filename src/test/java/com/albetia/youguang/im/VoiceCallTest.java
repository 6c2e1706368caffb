/*
 * Drives incoming voice calls from a simulated remote phone (RtcTestSupport.Phone) and checks
 * which screens the app starts and what it sends back. Each test builds the caller from the rule's
 * peer and clears earlier started activities, so only the call's screens are found. It then sends
 * the invitation over the phone's socket. The accepted call goes through the ringing screen, the
 * call screen, connect reply 1004, hang-up reply 1002 and a chat record. The direct-link call goes
 * through its ringing screen, a refusal and reply 1001. Replies arrive asynchronously, so each is
 * awaited with a time limit.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.selrobex.demo.RtcTestSupport;
import com.selrobex.demo.demo.p2p.VoipP2PRingingActivity;
import com.selrobex.demo.demo.voip.VoipAudioActivity;
import com.selrobex.demo.demo.voip.VoipAudioRingingActivity;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An incoming voice call (invitation 1100) rings on VoipAudioRingingActivity; accepting opens the
 * voice call screen, which connects; the hang-up tells the caller and the open chat records a voice call (type 30).
 * A call over the direct link (P2P) rings on VoipP2PRingingActivity, where it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * Supplies the logged-in user (single.me) and the peer whose IM id becomes the caller; withRtc
     * adds the call layer both tests need.
     */
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat().withRtc();

    @Test
    public void incomingVoiceCallRingsAndIsAccepted() throws Exception {
        RtcTestSupport.Phone phone = new RtcTestSupport.Phone(single.peer.imUserId);
        // Anything the rule started while opening the chat is dropped here, so the next started
        // intent belongs to this call.
        shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        StarScheduleInfo schedule = new StarScheduleInfo();
        schedule.scheduleType = "TCP";
        schedule.scheduleServer = "127.0.0.1";
        // Each run's schedule carries a fresh timestamp from nanoTime.
        schedule.ts = System.nanoTime();
        // The phone first enters its calling state toward single.me, then delivers the invitation
        // as an online schedule message of kind 1100.
        phone.socket.doVoipCalling(single.me);
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(phone.id, single.me, 1100, schedule));

        Intent ringing = ImTestSupport.started(VoipAudioRingingActivity.class);
        // The ringing screen must name the caller through the targetId extra.
        assertEquals(phone.id, ringing.getStringExtra("targetId"));
        VoipAudioRingingActivity ring = single.open(VoipAudioRingingActivity.class, ringing);
        ImTestSupport.click(ring, "接听");
        // The accept button starts the call screen from the ringing activity, so the intent is
        // read from that activity's shadow, not the application's.
        Intent callIntent = shadowOf(ring).getNextStartedActivity();
        assertEquals(VoipAudioActivity.class.getName(), callIntent.getComponent().getClassName());
        VoipAudioActivity call = single.open(VoipAudioActivity.class, callIntent);
        await("the caller told the call is connected (1004)", 5000, () -> phone.got(1004, single.me));

        call.hangup();
        await("the caller told of the hang-up (1002)", 5000, () -> phone.got(1002, single.me));
        // Waits up to 10000 ms for the record the app writes into the open chat; null means none
        // came in time.
        JSONObject record = single.nextFromApp(10000);
        assertNotNull("no call record came", record);
        assertEquals(30, record.getIntValue("type"));
    }

    @Test
    public void directLinkCallRingsAndIsRefused() throws Exception {
        RtcTestSupport.Phone phone = new RtcTestSupport.Phone(single.peer.imUserId);
        shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        // The invitation goes over the direct link as a bare control message of kind 1000 with no
        // payload, sent as raw JSON with its length.
        phone.socket.connectFarVoip(single.me);
        String invite = StarIMMessageBuilder.buildBareControlMessage(phone.id, single.me, 1000, null).toJson();
        phone.socket.sendDataToFar(invite, invite.length());

        VoipP2PRingingActivity ring = single.open(VoipP2PRingingActivity.class, ImTestSupport.started(VoipP2PRingingActivity.class));
        ImTestSupport.click(ring, "拒绝");
        // The refusal closes the ringing screen at once, before the caller's reply is awaited.
        assertTrue(ring.isFinishing());
        await("the caller told the call is refused (1001)", 5000, () -> phone.got(1001, single.me));
    }
}
