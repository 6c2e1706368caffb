package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;
import com.selrobex.demo.RtcTestSupport;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.demo.voip.VoipRingingActivity;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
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
import org.robolectric.util.ReflectionHelpers;
import com.albetia.youguang.util.KeepLiveManager;
import com.selrobex.demo.demo.service.KeepLiveServiceHelper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Issue 15 / issue 12 job 8: calls in a single chat. The chat's call choice places a video call
 * over the RTC SDK (its native layer answered by the StarSocket shadow); the ended call becomes a
 * type-29 record row, sent to the peer over XMPP, and a tap on the row calls again. An incoming
 * call rings (VoipRingingActivity) and is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallTest {
    private ImTestSupport.App app;
    private ImTestSupport.Peer peer;
    private ActivityController<ChatActivity> chat;
    private String me;
    private RtcTestSupport.Phone phone;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        // the RTC service's singletons keep the Application of the test that made them, and each test has a new one:
        // start them again on this test's Application, as on a phone, where there is one
        ReflectionHelpers.setStaticField(KeepLiveServiceHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(KeepLiveManager.class, "instance", null);
        app = ImTestSupport.loginApp();      // the login also starts the RTC service (KeepLiveManager)
        me = BaseApplication.getInstance().mLoginUser.getUserId();
        await("logged in on the RTC server", 10000, () -> ShadowStarSocket.onlineUsers().contains(me));
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));
        // the app's database outlives a test (its DAOs are singletons): start the conversation empty, as after 清空聊天记录
        ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);
        phone = new RtcTestSupport.Phone(peer.imUserId);
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        if (peer != null) {
            ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);    // leaves the shared database as found
            peer.close();
        }
        if (app != null) {
            app.close();
        }
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoCallFromTheChatIsRecordedAndCalledAgain() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class);
        intent.putExtra("im_userId", peer.imUserId);
        intent.putExtra("toChatName", "李四");
        intent.putExtra("chatType", 1);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View input = chat.get().findViewById(R.id.chat_bottom_view);
        find(input, "+").performClick();
        find(input, "音视频").performClick();
        PopupWindow choice = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.btn_save_photo).performClick();
        Intent started = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), started.getComponent().getClassName());

        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, started).create().get();
        await("the peer's phone rings (video call 1000)", 5000, () -> phone.got(1000, me));
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(peer.imUserId, me, 1001, null));
        await("the call screen closes on the refusal", 5000, call::isFinishing);

        Message got = peer.inbox.poll(10, TimeUnit.SECONDS);
        while (got != null && JSON.parseObject(got.getBody()).getIntValue("type") == 26) {
            got = peer.inbox.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("no call record came", got);
        JSONObject record = JSON.parseObject(got.getBody());
        assertEquals(29, record.getIntValue("type"));

        View content = chat.get().findViewById(R.id.chat_content_view);
        String text = record.getString("content");
        await("the call record row", 5000, () -> find(content, text) != null);
        find(content, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(chat.get()).getNextStartedActivity();
        assertNotNull("no call again", again);
        assertEquals(VoipActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("isCaller", false));
    }

    @Test
    public void incomingCallRingsAndIsAccepted() throws Exception {
        shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        StarScheduleInfo schedule = new StarScheduleInfo();
        schedule.scheduleType = "TCP";
        schedule.scheduleServer = "127.0.0.1";
        phone.socket.doVoipCalling(me);
        phone.socket.sendOnlineMessage(StarIMMessageBuilder.buildScheduleMessage(peer.imUserId, me, 1000, schedule));

        Intent[] ringing = new Intent[1];
        try {
            await("the ringing screen", 5000, () -> {
                Intent next = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && VoipRingingActivity.class.getName().equals(next.getComponent().getClassName())) {
                    ringing[0] = next;
                }
                return ringing[0] != null;
            });
        } catch (AssertionError e) {
            StringBuilder codes = new StringBuilder();
            phone.control.forEach(m -> codes.append(m.code).append(' '));
            throw new AssertionError(e.getMessage() + "; the caller got " + codes);
        }
        assertEquals(peer.imUserId, ringing[0].getStringExtra("targetId"));

        VoipRingingActivity ring = Robolectric.buildActivity(VoipRingingActivity.class, ringing[0]).setup().get();
        ImTestSupport.click(ring, "接听");
        Intent callIntent = shadowOf(ring).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), callIntent.getComponent().getClassName());
        Robolectric.buildActivity(VoipActivity.class, callIntent).create();
        await("the caller told the call is connected (1004)", 5000, () -> phone.got(1004, me));
    }
}
