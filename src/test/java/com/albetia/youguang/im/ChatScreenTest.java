package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Issue 12: a single chat opened on ChatActivity sends a typed text through prosody and shows the answer. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private ImTestSupport.App app;
    private ImTestSupport.Peer peer;
    private ActivityController<ChatActivity> chat;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() {
        Stubs.reset();
    }

    @After
    public void tearDown() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        if (peer != null) {
            peer.close();
        }
        if (app != null) {
            app.close();
        }
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sendAndReceiveTextInSingleChat() throws Exception {
        app = ImTestSupport.loginApp();
        String me = BaseApplication.getInstance().mLoginUser.getUserId();
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));

        Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class);
        intent.putExtra("im_userId", peer.imUserId);
        intent.putExtra("toChatName", "李四");
        intent.putExtra("chatType", 1);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View input = chat.get().findViewById(R.id.chat_bottom_view);

        find(input, EditText.class, null).setText("在吗");
        find(input, Button.class, "发送").performClick();
        Message got = peer.inbox.poll(10, TimeUnit.SECONDS);
        while (got != null && JSON.parseObject(got.getBody()).getIntValue("type") != 1) {
            got = peer.inbox.poll(10, TimeUnit.SECONDS);    // read receipts (26) of earlier messages
        }
        assertNotNull("the peer got nothing", got);
        assertEquals("在吗", JSON.parseObject(got.getBody()).getString("content"));
        await("saved, and marked sent by the receipt", 10000, () -> {
            for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20)) {
                if ("在吗".equals(m.getContent()) && me.equals(m.getFromUserId()) && m.getMessageState() == 1) {
                    return true;
                }
            }
            return false;
        });

        peer.send(me, 1, "在的");
        View content = chat.get().findViewById(R.id.chat_content_view);
        await("the answer shown in the chat", 10000, () -> ImTestSupport.hasText(content, "在的"));
        assertEquals(0, FriendDao.getInstance().getFriend(me, peer.imUserId).getUnReadNum());
        assertEquals("在的", ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).get(0).getContent());
    }
}
