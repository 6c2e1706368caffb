/*
 * Opens a colleague's contact card from their address-book row and starts a video call and a voice
 * call from it, with RtcTestSupport.Phone acting as the colleague on the RTC side. setUp resets
 * Stubs, logs in, waits until the user is online with ShadowStarSocket, logs the colleague in,
 * then fetches their row from the server and builds the card from it. tearDown undoes each step
 * that was reached. After each call, callRecord reads the colleague's XMPP inbox for the record
 * the app writes.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.stubserver.Stubs;
import com.selrobex.demo.RtcTestSupport;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.demo.voip.VoipAudioActivity;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.socket.StarSocket;
import com.selrobex.stubs.ShadowStarSocket;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The voice and video buttons of a colleague's contact card call them over the RTC SDK
 * (its native layer answered by the StarSocket shadow), and the ended call is written to the chat
 * with them as a call record (type 29 video, 30 voice) that reaches them over XMPP.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardCallTest {
    private ImTestSupport.App app;
    private ImTestSupport.Peer peer;
    private ActivityController<PersonMaillistActivity> card;
    private String me;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        app = ImTestSupport.loginApp();      // the login also starts the RTC service (KeepLiveManager)
        me = BaseApplication.getInstance().mLoginUser.getUserId();
        // The calls below need the user registered on the RTC side, so setUp waits up to 10
        // seconds for that.
        await("logged in on the RTC server", 10000, () -> ShadowStarSocket.onlineUsers().contains(me));
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));

        // the colleague's row of the address book, as MaillistActivity hands it to the card
        JSONObject found = ImTestSupport.post("https://apps.service.example/member/v3/organ/user/retrieve",
                BaseApplication.getLogin().getToken(), "retrieveName=%E6%9D%8E%E5%9B%9B&pageNo=1&pageSize=20");
        JSONObject row = found.getJSONArray("data").getJSONObject(0);
        // Re-parsed into the entity class the card reads from its UserInfoEntity extra; the IM id
        // check confirms the row belongs to the peer.
        MaillistPersonsEntity entity = JSON.parseObject(row.toJSONString(), MaillistPersonsEntity.class);
        assertEquals(peer.imUserId, entity.getImUserId());
        Intent intent = new Intent(BaseApplication.getInstance(), PersonMaillistActivity.class);
        intent.putExtra("UserInfoEntity", entity);
        card = Robolectric.buildActivity(PersonMaillistActivity.class, intent).setup();
        await("the card shows the colleague", 10000,
                () -> ImTestSupport.hasText(card.get().findViewById(android.R.id.content), "李四"));
        shadowOf(Looper.getMainLooper()).idle();   // the chat service bound
    }

    @After
    public void tearDown() {
        // Each step is guarded because setUp may have failed before assigning that field.
        if (card != null) {
            card.pause().stop().destroy();
        }
        if (peer != null) {
            ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);    // leaves the shared database as found
            peer.close();
        }
        if (app != null) {
            app.close();
        }
    }

    /** The call record the colleague gets over XMPP. */
    private JSONObject callRecord() throws Exception {
        // Waits up to 10 seconds for each message and skips any of type 26, each skip allowing
        // another 10 seconds; null after a wait fails the assertion.
        Message got = peer.inbox.poll(10, TimeUnit.SECONDS);
        while (got != null && JSON.parseObject(got.getBody()).getIntValue("type") == 26) {
            got = peer.inbox.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("no call record came", got);
        return JSON.parseObject(got.getBody());
    }

    @Test
    public void videoCallFromTheCardRefusedIsRecorded() throws Exception {
        // Listens as the colleague's IM id; got(code, from) tells whether a signal with that code
        // has come from the user.
        RtcTestSupport.Phone phone = new RtcTestSupport.Phone(peer.imUserId);

        card.get().findViewById(R.id.item_video).performClick();
        Intent started = shadowOf(card.get()).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(peer.imUserId, started.getStringExtra("targetId"));
        // isCaller is true, so the screen places the call rather than answering one.
        assertTrue(started.getBooleanExtra("isCaller", false));

        // The call screen is only created, not started or resumed; the awaited ring shows that
        // creating it is enough to send the call.
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, started).create().get();
        await("the colleague's phone rings (video call 1000)", 5000, () -> phone.got(1000, me));
        // The colleague answers with 1001 over its own socket, and the call screen must finish on
        // it.
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(peer.imUserId, me, 1001, null));
        await("the call screen closes on the refusal", 5000, call::isFinishing);

        JSONObject record = callRecord();
        assertEquals(29, record.getIntValue("type"));
        // The record names the caller, the user, as its sender.
        assertEquals(me, record.getString("fromUserId"));
    }

    @Test
    public void voiceCallFromTheCardIsAnAudioCall() throws Exception {
        RtcTestSupport.Phone phone = new RtcTestSupport.Phone(peer.imUserId);

        card.get().findViewById(R.id.item_voice).performClick();
        Intent started = shadowOf(card.get()).getNextStartedActivity();
        assertEquals(VoipAudioActivity.class.getName(), started.getComponent().getClassName());

        VoipAudioActivity call = Robolectric.buildActivity(VoipAudioActivity.class, started).create().get();
        await("the colleague's phone rings (audio call 1100)", 5000, () -> phone.got(1100, me));
        // The hang-up button is found by its label and clicked.
        ImTestSupport.click(call, "挂断");
        await("the colleague told of the hang-up (1002)", 5000, () -> phone.got(1002, me));

        assertEquals(30, callRecord().getIntValue("type"));
    }
}
