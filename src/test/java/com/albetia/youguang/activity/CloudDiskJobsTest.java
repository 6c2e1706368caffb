/*
 * Tests the cloud-disk flows that cross screens. One is uploading from a PC: menu, upload screen,
 * QR scan, web-login confirmation, then finishing, which refreshes the disk list. The others save
 * a chat file to the disk, pick a disk file for a web office page, and send a disk file to a
 * contact from the address book. Started activities are never launched by Robolectric, so each
 * step reads the next started intent and builds that activity itself. Helpers upload a local file
 * through the disk screen, drain stale intents, and call the upload service directly as the PC
 * client would.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;
import com.albetia.youguang.zxing.ScanQrCodeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Cloud disk: uploading from a PC (scan, web login confirmed, the lists refreshed), saving a chat file to the disk,
 * choosing disk files for an office page, and sending a disk file to a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {

    /**
     * Kept as a field because several tests read popups and started intents from the application
     * shadow.
     */
    private Application app;
    private String token;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
        // The login token is stored so uploadFromPc can send it and the PC upload lands on the
        // same user's disk.
        token = Stubs.login(Stubs.MOBILE);
        AppTestSupport.loggedInWithToken(token);
    }

    /** The PC client's upload: registers a stored file on the disk of the logged-in user. */
    private void uploadFromPc(String name) throws Exception {
        // Calls the upload endpoint directly, playing the PC client's part, so the phone only has
        // to refresh to see the new file.
        HttpURLConnection c = (HttpURLConnection) new URL("https://apps.service.example/member/v3/file/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The auth_token header identifies the user whose disk receives the file.
        c.setRequestProperty("auth_token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("fileUrls=https://cloud.example/file/pc/" + name + "&fileNames=" + name + "&fileSizes=10&fileType=2&fileSource=1")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response means the stub recorded the file before the phone screen is asked to
        // refresh.
        assertEquals(200, c.getResponseCode());
    }

    /** Uploads a local file through the disk screen and waits until the recent list shows it; returns its row. */
    private static View uploaded(CloudDiskActivity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes("UTF-8"));
        }
        // Simulates the file picker's result, as in the single-upload tests, so the screen uploads
        // the file itself.
        activity.onActivityResult(CloudFileHelper.SELECT_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        // Waits for two adapter items (date title and file) and two attached children, so the
        // returned row is a real laid-out view.
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2 && recent.getChildCount() == 2));
        return recent.getChildAt(1);
    }

    private static void drain(Activity activity) {
        // Empties the queue of intents started earlier, such as the file picker, so the next read
        // returns only what the following tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the file picker and the like, started before
        }
    }

    @Test
    public void uploadFromPcLogsTheWebInAndRefreshes() throws Exception {
        // Camera permission is granted up front so the scan step starts the scanner instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        disk.showMenuPop(disk.findViewById(R.id.head_confirm_action));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Item 0 of the top-right menu opens the upload choices popup.
        menu.performItemClick(null, 0, 0);                                             // 上传
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send_pc).performClick();
        Intent open = shadowOf(disk).getNextStartedActivity();
        assertEquals(CloudFileUploadActivity.class.getName(), open.getComponent().getClassName());
        CloudFileUploadActivity upload = Robolectric.buildActivity(CloudFileUploadActivity.class, open).setup().get();

        // Before any web login, the finish button starts the QR scanner rather than closing the
        // screen.
        upload.findViewById(R.id.tv_finish).performClick();
        Intent scan = shadowOf(upload).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned payload names a PC login with its uuid and the login endpoint the
        // confirmation will call.
        String code = "{\"type\":1,\"source\":\"pc\",\"uuid\":\"uuid-7\",\"url\":\"https://apps.service.example/member/v3/qrcode/login\"}";
        // Hands the payload back as the scanner's result, under the extras keys the upload screen
        // reads.
        shadowOf(upload).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", code));
        // Idles a second so the screen handles the scanner result before the confirm screen is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));               // back from the scanner
        Intent[] confirm = new Intent[1];
        // A one-slot array captures the intent from inside the lambda, which can only use
        // effectively final locals.
        assertTrue(AppTestSupport.waitFor(() -> (confirm[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ConfirmWebLoginActivity.class.getName(), confirm[0].getComponent().getClassName());
        ConfirmWebLoginActivity login = Robolectric.buildActivity(ConfirmWebLoginActivity.class, confirm[0]).setup().get();
        login.findViewById(R.id.btn_confirm_login).performClick();
        // The confirmation is recorded by the stub as confirmFlag "1".
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"confirmFlag\":\"1\"")));

        // the PC uploads a file meanwhile; 完成 refreshes the disk's list and closes the screen
        TextView finish = upload.findViewById(R.id.tv_finish);
        // After the confirmation, the same button has become the "完成" (done) action.
        assertEquals("完成", finish.getText().toString());
        uploadFromPc("from-pc.txt");
        finish.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) disk.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        assertTrue(upload.isFinishing());
        // The upload screen closes and the disk list reloads with the PC's file under today's
        // title: two items.
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter().getItemCount() == 2));
    }

    @Test
    public void chatFileIsSavedToTheDisk() throws Exception {
        CloudFileBean chatFile = new CloudFileBean();
        chatFile.setFileUrls("https://cloud.example/file/im/abc/minutes.pdf");
        chatFile.setFileNames("minutes.pdf");
        chatFile.setFileSizes("2048");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The true flag opens the detail screen in its chat-file mode, which offers saving to the
        // disk.
        CloudFileDetailActivity.launch(chat, chatFile, true);                          // as a chat's file message does
        CloudFileDetailActivity detail = Robolectric.buildActivity(CloudFileDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.tv_upload).performClick();

        // The success toast appears only after the save request returns, so it is polled for.
        assertTrue(AppTestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        String data = Stubs.dataJson();
        // The saved record keeps the chat file's name, URL and size unchanged and is stored with
        // fileType "2".
        assertTrue(data.contains("\"fileNames\":\"minutes.pdf\",\"fileUrls\":\"https://cloud.example/file/im/abc/minutes.pdf\",\"fileSizes\":\"2048\",\"fileType\":\"2\""));
    }

    @Test
    public void chosenDiskFileGoesToTheOfficePage() throws Exception {
        // A file is uploaded first so the disk opened for choosing has one file to select.
        uploaded(Robolectric.buildActivity(CloudDiskActivity.class).setup().get(), "plan.txt");
        Intent page = new Intent(app, DailyPaperActivity.class)
                .putExtra("url", "https://apps.oa-portal.example/app-https/5.4.5/#/daynews").putExtra("mark", "daynews").putExtra("title", "日报");
        DailyPaperActivity paper = Robolectric.buildActivity(DailyPaperActivity.class, page).setup().get();
        drain(paper);
        // The web page asks for a file through its custom-scheme URL; calling the client's
        // override directly plays that navigation.
        shadowOf(paper.webView).getWebViewClient().shouldOverrideUrlLoading(paper.webView, "epipe://?mark=upload&type=2");
        // The popup offers a cloud-disk source; choosing it opens the disk screen in selection
        // mode.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_cloud).performClick();
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudDiskActivity.class.getName(), choose.getComponent().getClassName());
        CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class, choose).setup().get();
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) disk.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        assertTrue(AppTestSupport.waitFor(() -> recent.getChildCount() == 2));

        CheckBox box = recent.getChildAt(1).findViewById(R.id.chk_file);
        // In selection mode each file row shows a checkbox.
        assertEquals(View.VISIBLE, box.getVisibility());
        // Setting the pressed state first makes the click look like a real tap rather than a
        // programmatic check change.
        box.setPressed(true);                                                            // a touch
        box.performClick();
        // The header's right button confirms the choice and closes the disk screen.
        disk.findViewById(R.id.tv_head_right).performClick();

        assertTrue(disk.isFinishing());
        // The chosen file goes back to the page as a JavaScript callback whose argument is the
        // file's cloud URL.
        String js = shadowOf(paper.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("epipe_upload_callback('https://cloud.example/file/"));
        assertTrue(js, js.endsWith(".txt')"));
    }

    @Test
    public void diskFileIsSentToACheckedContact() throws Exception {
        CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        View row = uploaded(disk, "budget.xlsx");
        drain(disk);
        row.findViewById(R.id.iv_edit).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send).performClick();
        Intent share = shadowOf(disk).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), share.getComponent().getClassName());
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, share).setup().get();
        ListView tree = address.findViewById(R.id.zuzhi_tree_lv);
        // The address tree starts with one top-level organisation row.
        assertTrue(AppTestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1));
        // Expanding the root and then the department brings the contact's row into the adapter;
        // treeRow finds rows by name.
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "总经办"), 0);
        // getView builds the contact's row so its first child, the checkbox, can be clicked.
        ViewGroup wangwu = (ViewGroup) tree.getAdapter().getView(AppTestSupport.treeRow(tree, "王五"), null, tree);

        ((CheckBox) wangwu.getChildAt(0)).performClick();
        TextView send = address.findViewById(R.id.head_right_view);
        // The send button's text counts the checked contacts.
        assertEquals("发送(1)", send.getText().toString());
        send.performClick();
        // Sending asks for confirmation; only after it is confirmed is the chat started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        Intent chat = shadowOf(address).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王五", chat.getStringExtra("toChatName"));
        // The chat receives the file as a forwarded message with the file name as its path and the
        // cloud URL as its content.
        ChatMessage file = chat.getParcelableExtra("forward_message");
        assertEquals(9, file.getType());
        assertEquals("budget.xlsx", file.getFilePath());
        assertTrue(file.getContent().startsWith("https://cloud.example/file/"));
    }
}
