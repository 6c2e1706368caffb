package com.albetia.youguang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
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

/** A file message handed to the chat (a disk file sent to a contact, a forwarded file) reaches the contact by its url. */
@RunWith(RobolectricTestRunner.class)
public class ForwardedFileTest {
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

    @Test
    public void forwardedFileIsSentByItsUrl() throws Exception {
        app = ImTestSupport.loginApp();
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));
        ChatMessage file = new ChatMessage();
        file.setType(9);
        file.setContent("https://cloud.example/file/u1/budget.xlsx");
        file.setFilePath("budget.xlsx");
        file.setFileSize(2048);

        Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("im_userId", peer.imUserId).putExtra("toChatName", "李四").putExtra("chatType", 1)
                .putExtra("forward_message", file);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();

        Message got = null;
        long end = System.currentTimeMillis() + 15000;
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));      // the chat sends it a second after opening
            Message m = peer.inbox.poll(100, TimeUnit.MILLISECONDS);
            if (m != null && JSON.parseObject(m.getBody()).getIntValue("type") == 9) {
                got = m;
            }
        }
        assertNotNull("the contact got no file", got);
        JSONObject body = JSON.parseObject(got.getBody());
        assertEquals("https://cloud.example/file/u1/budget.xlsx", body.getString("content"));
        assertEquals("budget.xlsx", body.getString("filePath"));
    }
}
