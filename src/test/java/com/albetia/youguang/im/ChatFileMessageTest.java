package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.ChatFilesActivity;
import com.google.android.material.tabs.TabLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Issue 12, job 2: a file picked in a single chat is uploaded to the server and sent as a type-9 message. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileMessageTest {
    private ImTestSupport.App app;
    private ImTestSupport.Peer peer;
    private ActivityController<ChatActivity> chat;
    private String me;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
        app = ImTestSupport.loginApp();
        me = BaseApplication.getInstance().mLoginUser.getUserId();
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));
        // the app's database outlives a test (its DAOs are singletons): start the conversation empty, as after 清空聊天记录
        ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);
        Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class);
        intent.putExtra("im_userId", peer.imUserId);
        intent.putExtra("toChatName", "李四");
        intent.putExtra("chatType", 1);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((TextView) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps + and 文件 and picks this file in the system's picker. */
    private void pickFile(File file) {
        View input = chat.get().findViewById(R.id.chat_bottom_view);
        button(input, "+").performClick();
        button(input, "文件").performClick();
        Intent picker = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatMessage savedFileMessage() {
        for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20)) {
            if (m.getType() == 9) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void pickedFileIsUploadedAndSent() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "minutes.txt");
        Files.write(file.toPath(), "纪要正文".getBytes(StandardCharsets.UTF_8));

        pickFile(file);

        Message got = peer.inbox.poll(15, TimeUnit.SECONDS);
        while (got != null && JSON.parseObject(got.getBody()).getIntValue("type") == 26) {
            got = peer.inbox.poll(15, TimeUnit.SECONDS);
        }
        assertNotNull("the peer got no file message", got);
        JSONObject sent = JSON.parseObject(got.getBody());
        assertEquals(9, sent.getIntValue("type"));
        assertEquals(file.length(), sent.getLongValue("fileSize"));
        // the content is the uploaded file's address, serving its bytes
        HttpURLConnection c = (HttpURLConnection) new URL(sent.getString("content")).openConnection();
        assertEquals("纪要正文", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // listed among this conversation's chat files (the files tab, file_type 3)
        JSONObject chatFile = null;
        for (Object f : JSON.parseObject(Stubs.dataJson()).getJSONObject("disk").values()) {
            if (((JSONObject) f).getBooleanValue("chat")) {
                chatFile = (JSONObject) f;
            }
        }
        assertNotNull("no chat file kept", chatFile);
        assertEquals("3", chatFile.getString("file_type"));
        assertEquals(peer.imUserId, chatFile.getString("to_user_id"));
        await("marked uploaded in the history", 5000, () -> savedFileMessage() != null && savedFileMessage().isUpload());
    }

    @Test
    public void fileOverTenMegabytesIsRefused() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "big.zip");
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            big.setLength(10 * 1024 * 1024 + 1);
        }

        pickFile(file);

        assertEquals("文件太大", ShadowToast.getTextOfLatestToast());
        assertNull(savedFileMessage());
        Message got = peer.inbox.poll(2, TimeUnit.SECONDS);
        while (got != null && JSON.parseObject(got.getBody()).getIntValue("type") == 26) {
            got = peer.inbox.poll(2, TimeUnit.SECONDS);
        }
        assertNull("a refused file was sent", got);
        assertTrue(file.delete());
    }

    @Test
    public void chatFilesScreenListsTheConversationsFiles() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "budget.xlsx");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        pickFile(file);
        await("uploaded", 15000, () -> savedFileMessage() != null && savedFileMessage().isUpload());

        // as the chat's settings open it (ChatSingleDetailsActivity's 聊天文件)
        Intent intent = new Intent(BaseApplication.getInstance(), ChatFilesActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("toUserId", peer.imUserId);
        ChatFilesActivity files = Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get();
        ((TabLayout) files.findViewById(R.id.tab_layout)).getTabAt(1).select();     // 文档
        View root = files.findViewById(android.R.id.content);
        await("the file listed", 10000, () -> ImTestSupport.hasText(root, "budget.xlsx"));
    }
}
