/*
 * Covers two flows built on a single chat. First a file is sent from the chat and
 * ChatFilesActivity is opened for the conversation. There the file is checked in edit mode and
 * collected, then checked again and deleted, each step confirmed by a toast and by the stub
 * server's data. Then the chat's 视频 choice opens LocalVideoActivity for a result: a recording is
 * faked by handing that screen a VideoRecordActivity result, and the chosen row's result is passed
 * back to the chat, which sends it as a video message. Every activity result is delivered by hand
 * through the shadows.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.ChatFilesActivity;
import com.albetia.youguang.im.ui.LocalVideoActivity;
import com.albetia.youguang.im.ui.VideoRecordActivity;
import com.albetia.youguang.stubserver.Stubs;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A chat file collected and deleted on the chat-files screen; a local video picked in the chat and sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesJobsTest {
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat();

    /**
     * Returns the first disk entry flagged chat, or null once the server keeps none; it is polled
     * for the upload and checked again after the delete.
     */
    private static JSONObject chatFile() {
        for (Object f : JSON.parseObject(Stubs.dataJson()).getJSONObject("disk").values()) {
            if (((JSONObject) f).getBooleanValue("chat")) {
                return (JSONObject) f;
            }
        }
        return null;
    }

    /** Taps 编辑 and checks the listed file's box, as the user does. */
    private static void editAndCheck(ChatFilesActivity files, View root) {
        // head_right_view switches the screen into edit mode; the looper is drained after each tap
        // so the list has rebound before the next lookup.
        files.findViewById(R.id.head_right_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) ImTestSupport.find(root, v -> v.getId() == R.id.chk_file)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatFileIsCollectedThenDeleted() throws Exception {
        File file = new File(BaseApplication.getInstance().getFilesDir(), "budget.xlsx");
        // The bytes do not matter here, only the name and the upload.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ImTestSupport.find(single.input(), Button.class, "+").performClick();
        ImTestSupport.find(single.input(), Button.class, "文件").performClick();
        Intent picker = shadowOf(single.chat.get()).getNextStartedActivityForResult().intent;
        shadowOf(single.chat.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload is asynchronous, so the stub data is polled for the chat file for up to 15
        // seconds.
        await("the file uploaded", 15000, () -> chatFile() != null);
        // Kept so the collect record can be matched to this very file.
        String url = chatFile().getString("originalUrl");

        // the conversation's files, as the chat's settings open them (ChatSingleDetailsActivity's 聊天文件)
        Intent intent = new Intent(BaseApplication.getInstance(), ChatFilesActivity.class);
        // chatType 1 together with the peer's IM id selects this single conversation's files.
        intent.putExtra("chatType", 1);
        intent.putExtra("toUserId", single.peer.imUserId);
        ChatFilesActivity files = Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get();
        ((TabLayout) files.findViewById(R.id.tab_layout)).getTabAt(1).select();     // 文档
        // android.R.id.content is the activity's content root, where the list rows are laid out.
        View root = files.findViewById(android.R.id.content);
        await("the file listed", 10000, () -> ImTestSupport.hasText(root, "budget.xlsx"));

        editAndCheck(files, root);
        // Collect becomes enabled once a file is checked.
        assertTrue(files.findViewById(R.id.tv_file_collect).isEnabled());
        files.findViewById(R.id.tv_file_collect).performClick();
        await("collected", 10000, () -> "已收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Takes the first collect record on the server; after this single collect only one is
        // expected.
        JSONObject collect = (JSONObject) JSON.parseObject(Stubs.dataJson()).getJSONObject("collects").values().iterator().next();
        assertEquals(url, collect.getString("collectUrl"));
        assertEquals("2", collect.getString("soureType"));

        // The same two taps come before the delete, and the confirm dialog's button must be
        // clicked before anything is removed.
        editAndCheck(files, root);
        files.findViewById(R.id.tv_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ui_name_confirm_btn).performClick();
        await("deleted", 10000, () -> "已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The delete removes the file on the server as well as from the list.
        assertNull("the server still keeps the file", chatFile());
        assertTrue(!ImTestSupport.hasText(root, "budget.xlsx"));
    }

    @Test
    public void localVideoIsListedPickedAndSent() throws Exception {
        ImTestSupport.find(single.input(), Button.class, "+").performClick();
        ImTestSupport.find(single.input(), Button.class, "视频").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(single.chat.get()).getNextStartedActivityForResult();
        assertEquals(LocalVideoActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the user records a video there ("+"), which the list keeps
        LocalVideoActivity videos = Robolectric.buildActivity(LocalVideoActivity.class, pick.intent).setup().get();
        // head_confirm_action on the video list starts VideoRecordActivity for a result; the path,
        // length and size it returns are what the list keeps.
        videos.findViewById(R.id.head_confirm_action).performClick();
        Intent record = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        File file = new File(BaseApplication.getInstance().getFilesDir(), "VID_1.mp4");
        // A few bytes so the file exists with a nonzero size.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(videos).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("result_file_path", file.getPath())
                .putExtra("result_time_len", 3000L).putExtra("result_file_size", file.length()));
        ListView list = videos.findViewById(R.id.lv_list);
        // The list updates asynchronously after the result, so it is polled until it has a row.
        await("the video listed", 5000, () -> list.getAdapter().getCount() > 0);

        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // recorded video.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // Picking a row finishes the screen at once with file_path in its result, which is then
        // handed to the chat with the same result code.
        assertTrue(videos.isFinishing());
        Intent chosen = shadowOf(videos).getResultIntent();
        assertEquals(file.getPath(), chosen.getStringExtra("file_path"));
        shadowOf(single.chat.get()).receiveResult(pick.intent, shadowOf(videos).getResultCode(), chosen);

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no video", sent);
        // Video goes out as type 6, carrying the local size and an http address for the upload.
        assertEquals(6, sent.getIntValue("type"));
        assertEquals(file.length(), sent.getLongValue("fileSize"));
        assertTrue(sent.getString("content").startsWith("http"));
    }
}
