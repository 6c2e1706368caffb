/*
 * Sends a file from a single chat end to end. pickFile taps + and 文件, takes the chooser intent the
 * chat started for a result, and hands back a file Uri as if the user had picked it. The message
 * is then read from the peer's side, its content URL is fetched to check the uploaded bytes, and
 * the stub server's disk data is checked for the chat-file record. savedFileMessage reads the
 * local history for the type-9 row and whether it is marked uploaded.
 */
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
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A file picked in a single chat is uploaded to the server and sent as a type-9 message. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileMessageTest {
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat();

    /** The user taps + and 文件 and picks this file in the system's picker. */
    private void pickFile(File file) {
        ImTestSupport.find(single.input(), Button.class, "+").performClick();
        ImTestSupport.find(single.input(), Button.class, "文件").performClick();
        // The chat asks for a file through the system chooser; no picker runs, so the result is
        // delivered by hand.
        Intent picker = shadowOf(single.chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(single.chat.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Drains the main looper so the chat has handled the picked file before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChatMessage savedFileMessage() {
        // Searches the first 20 messages of this conversation from offset 0 and returns the first
        // type-9 one, null if there is none.
        for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(single.me, single.peer.imUserId, 0, 20)) {
            if (m.getType() == 9) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void pickedFileIsUploadedAndSent() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "报价单-2026.txt");
        // A Chinese file name and a UTF-8 body, so that both the name and the bytes are checked
        // after the upload.
        Files.write(file.toPath(), "纪要正文".getBytes(StandardCharsets.UTF_8));

        pickFile(file);

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no file message", sent);
        assertEquals(9, sent.getIntValue("type"));
        // fileSize must equal the local length: 12 bytes, four characters of three UTF-8 bytes
        // each.
        assertEquals(file.length(), sent.getLongValue("fileSize"));
        // the content is the uploaded file's address, serving its bytes
        HttpURLConnection c = (HttpURLConnection) new URL(sent.getString("content")).openConnection();
        assertEquals("纪要正文", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // under the file's own name (a Chinese name came back as ___-2026.txt)
        assertTrue(URLDecoder.decode(sent.getString("content"), StandardCharsets.UTF_8).endsWith("/报价单-2026.txt"));
        // listed among this conversation's chat files (the files tab, file_type 3)
        JSONObject chatFile = null;
        // If several disk entries are flagged chat, the last one iterated is kept.
        for (Object f : JSON.parseObject(Stubs.dataJson()).getJSONObject("disk").values()) {
            if (((JSONObject) f).getBooleanValue("chat")) {
                chatFile = (JSONObject) f;
            }
        }
        assertNotNull("no chat file kept", chatFile);
        assertEquals("3", chatFile.getString("file_type"));
        assertEquals(single.peer.imUserId, chatFile.getString("to_user_id"));
        // The uploaded flag in the local history may be written after the message goes out, so it
        // is polled rather than read once.
        await("marked uploaded in the history", 5000, () -> savedFileMessage() != null && savedFileMessage().isUpload());
    }

    @Test
    public void fileOverTenMegabytesIsRefused() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "big.zip");
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // One byte over 10 MiB, 10,485,761 bytes in all; setLength sizes the file without
            // writing content.
            big.setLength(10 * 1024 * 1024 + 1);
        }

        pickFile(file);

        assertEquals("文件太大", ShadowToast.getTextOfLatestToast());
        assertNull(savedFileMessage());
        // Waits 2 seconds for any message to the peer; null shows that nothing was sent in that
        // time.
        assertNull("a refused file was sent", single.nextFromApp(2000));
        // Removes the large file; the assertion fails if the delete did not work.
        assertTrue(file.delete());
    }
}
