/*
 * Walks the join-by-scan path end to end. Another account creates a group on the stub server, and
 * the test builds the code text from the returned ids and renders it to a PNG in a temporary
 * folder. That file is fed back to the scan screen as the gallery pick result. The scan screen's
 * result is then handed to the home screen by hand, which opens the join screen. Submitting there
 * must start the group chat and add the logged-in user to the group's members in the stub data.
 */
package com.albetia.youguang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.JoinGroupActivity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.zxing.ScanQrCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Joining a group by its QR code. The home page's scan reads a picture of the code that the group's
 * settings show, the join screen shows the group, and joining makes the user a member and opens the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinByQrTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** A picture of the code, made by the encoder GroupQrCodePopup uses. */
    private Uri qrPicture(String text) throws Exception {
        Bitmap bitmap = com.uuzuche.lib_zxing.d.a_2.a(text, 400);
        // The temporary folder rule deletes the file after the test. newFile throws if the name
        // already exists, so this helper can run only once per test.
        File file = folder.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless, so the scan screen reads
            // back exactly the encoded text.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void scannedGroupCodeJoinsTheGroupAndOpensItsChat() throws Exception {
        // 李四 creates a group that the app's user is not in
        JSONObject created = ImTestSupport.post("https://apps.epipe.cn/member/v3/skim/user/group/save", Stubs.login("13800000002"),
                "chkagreement=true&groupName=产品群");
        String groupId = created.getString("groupId"), jId = created.getString("jId");
        // The code text is a fixed prefix followed by a JSON object carrying the group id and the
        // room jid returned by the save call. The join screen has to read both back from it.
        String code = "https://apps.company.example/app-https/5.4.5/#/addgroup?{\"type\":2,\"groupId\":\"" + groupId
                + "\",\"groupName\":\"产品群\",\"profileImg\":\"\",\"userCount\":1,\"jid\":\"" + jId + "\"}";

        // Camera permission is granted first, because the test expects the scan button to start
        // the scan screen directly.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = session.app.main.get();
        main.findViewById(R.id.ib_scan_qr).performClick();
        ShadowActivity.IntentForResult scanStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), scanStart.intent.getComponent().getClassName());
        ScanQrCodeActivity scan = session.open(ScanQrCodeActivity.class, scanStart.intent);
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Robolectric does not run the picker, so its result is delivered by hand with the PNG's
        // uri as data, as a gallery would return it.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(code)));
        assertTrue(scan.isFinishing());
        // The scan screen's result intent is passed to the home screen under the same intent it
        // was started with, which is how the shadow matches a result to its request.
        shadowOf(main).receiveResult(scanStart.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        JoinGroupActivity join = session.next(JoinGroupActivity.class);
        assertTrue(ImTestSupport.hasText(join.getWindow().getDecorView(), "产品群"));
        join.findViewById(R.id.tv_submit).performClick();

        Intent chat = ImTestSupport.started(ChatActivity.class);
        assertEquals(jId, chat.getStringExtra("im_userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        JSONObject members = JSON.parseObject(Stubs.dataJson()).getJSONObject("groups").getJSONObject(groupId).getJSONObject("members");
        assertTrue(members.toString(), members.containsValue("张三"));
    }
}
