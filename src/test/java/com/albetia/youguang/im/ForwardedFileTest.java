/*
 * Checks that a file message put into the chat's opening intent as a forwarded message reaches the
 * contact unchanged. The SingleChat rule builds the chat with that extra, forwarded() supplies the
 * message, and the test reads the next body the app sends to the contact. It then compares the
 * type, the content url and the file path with what was handed in.
 */
package com.albetia.youguang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.im.model.message.ChatMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A file message handed to the chat (a disk file sent to a contact, a forwarded file) reaches the contact by its url. */
@RunWith(RobolectricTestRunner.class)
public class ForwardedFileTest {
    @Rule
    public final ImTestSupport.SingleChat single =
            new ImTestSupport.SingleChat(intent -> intent.putExtra("forward_message", forwarded()));

    /** A file message as the disk or another chat hands it on. */
    private static ChatMessage forwarded() {
        ChatMessage file = new ChatMessage();
        // The type, content and file path set here are the values the test asserts on the sent
        // body, so changing one means changing its assertion too.
        file.setType(9);
        file.setContent("https://cloud.example/file/u1/budget.xlsx");
        file.setFilePath("budget.xlsx");
        file.setFileSize(2048);
        return file;
    }

    @Test
    public void forwardedFileIsSentByItsUrl() throws Exception {
        JSONObject body = single.nextFromApp(15000);      // the chat sends it a second after opening
        assertNotNull("the contact got no file", body);
        assertEquals(9, body.getIntValue("type"));
        assertEquals("https://cloud.example/file/u1/budget.xlsx", body.getString("content"));
        assertEquals("budget.xlsx", body.getString("filePath"));
    }
}
