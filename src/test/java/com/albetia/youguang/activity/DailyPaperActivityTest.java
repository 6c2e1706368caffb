package com.albetia.youguang.activity;

import static com.albetia.youguang.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData.EventAction;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.zxing.ScanQrCodeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * An office page's epipe:// link (the page navigating to it) opens the native screen it names and the screen's answer
 * comes back to the page: the contact card, the pickers (time, place, area, QR code), an attachment uploaded from the
 * file picker or the camera, the page's pictures and files in the gallery, and the links that leave the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPaperActivityTest {
    /**
     * Its open(...) brings up every screen under test from an intent.
     */
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    /**
     * Its shadow grants permissions and exposes the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        // Every test runs with the token of the stub MOBILE account.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    private DailyPaperActivity page() {
        // Each test opens the same page, with an empty leaveId and empty data.
        Intent intent = new Intent(app, DailyPaperActivity.class)
                .putExtra("url", "https://apps.oa-portal.example/app-https/5.4.5/#/leave?leaveId=")
                .putExtra("mark", "leave").putExtra("title", "请假申请").putExtra("data", "");
        return screens.open(DailyPaperActivity.class, intent);
    }

    private static void click(DailyPaperActivity page, String link) {
        // The screen must take over every epipe link (return true), so the WebView never navigates
        // to it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "epipe://?" + link));
    }

    private static String js(DailyPaperActivity page) {
        // Empty rather than null before the first script, so the startsWith polls below can run.
        String js = shadowOf(page.webView).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /** The first view under root (itself included) that matches. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        // Depth-first, parent before children in child order; null when nothing under root
        // matches.
        if (type.isInstance(root) && match.test((T) root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] served(String url) throws Exception {
        // Fetches what the url serves, to compare with the bytes that were uploaded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void userinfoLinkOpensTheContactCard() {
        DailyPaperActivity page = page();

        click(page, "mark=userinfo&_id=102");

        Intent card = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonMaillistActivity.class.getName(), card.getComponent().getClassName());
        // The link's _id reaches the contact card as the UserID extra.
        assertEquals("102", card.getStringExtra("UserID"));
    }

    @Test
    public void pickersCallThePageBack() throws Exception {
        DailyPaperActivity page = page();

        // getLeaveTime: the date-time wheels, 确定 hands the page the time they show
        click(page, "mark=getLeaveTime");
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Buttons are TextViews too, so they are excluded; the first other non-empty text is the
        // time the wheels show.
        String shown = find(picker, TextView.class, t -> !(t instanceof Button) && t.getText().length() > 0).getText().toString();
        // Four-digit year, then two-digit month, day, hour and minute.
        assertTrue(shown, shown.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        find(picker, Button.class, b -> "确定".contentEquals(b.getText())).performClick();
        // This callback goes out as a loaded javascript: url, unlike the evaluated scripts checked
        // later.
        assertEquals("JavaScript:epipe_leavetime_callback('" + shown + "')", shadowOf(page.webView).getLastLoadedUrl());

        // outsideAddress: the place screen, a nearby place picked
        click(page, "mark=outsideAddress");
        Intent place = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), place.getComponent().getClassName());
        // The place screen is started for a result; the test opens it from that intent.
        SearchLocationActivity search = screens.open(SearchLocationActivity.class, place);
        ListView near = search.findViewById(R.id.near_listview);
        // The nearby list fills asynchronously, so the test waits before clicking its first row.
        assertTrue(waitFor(() -> near.getAdapter().getCount() > 0));
        near.performItemClick(null, 0, 0);
        // Runs pending main-thread work, so the result reaches the page before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
        // The picked place's fields, passed as four quoted strings.
        assertEquals("epipe_site_callback('市民中心','广东省深圳市福田区福中三路','114.0579','22.5431')", js(page));

        // area: province, city and district chosen on the area popup
        click(page, "mark=area");
        View areas = shadowOf(app).getLatestPopupWindow().getContentView();
        // The first level appears only after the area data loads.
        assertTrue(waitFor(() -> AppTestSupport.areaList(areas, "110000") != null));
        AppTestSupport.areaList(areas, "110000").performItemClick(null, 1, 1);          // 上海市
        AppTestSupport.areaList(areas, "310100").performItemClick(null, 0, 0);          // 上海市
        AppTestSupport.areaList(areas, "310104").performItemClick(null, 0, 0);          // 徐汇区
        // The popup closes once the last level is chosen.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // All three levels reach the page as one JSON string argument.
        assertEquals("JavaScript:epipe_address_callback('{\"provinceId\":\"310000\",\"provinceName\":\"上海市\",\"cityId\":\"310100\","
                + "\"cityName\":\"上海市\",\"areaId\":\"310104\",\"areaName\":\"徐汇区\"}')", shadowOf(page.webView).getLastLoadedUrl());

        // QRcode: the scanner, once the camera may be used; its text goes to the page
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted beforehand, so the scanner starts without a prompt.
        click(page, "mark=QRcode");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The request code must be the one the screen checks in its result handling.
        assertEquals(DailyPaperActivity.SCAN_QR_REQUEST_CODE, scan.requestCode);
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "ASSET-0042"));
        // The scanned text comes back through an evaluated script.
        assertEquals("code_back('ASSET-0042')", js(page));
    }

    @Test
    public void attachmentFromTheFilePickerOrTheCameraIsUploadedForThePage() throws Exception {
        // Granted before the screen opens, so neither picker asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DailyPaperActivity page = page();

        click(page, "mark=upload&type=2");
        // The upload link shows a popup whose select-file button starts the file picker.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real file in internal storage, returned to the screen as a file Uri.
        File plan = new File(page.getFilesDir(), "plan.txt");
        Files.write(plan.toPath(), "下周计划".getBytes(StandardCharsets.UTF_8));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        assertTrue(waitFor(() -> js(page).startsWith("epipe_upload_callback(")));
        // The single argument is the uploaded file's served url, which keeps the .txt extension.
        Matcher upload = Pattern.compile("epipe_upload_callback\\('(https://cloud\\.example/file/\\S+\\.txt)'\\)").matcher(js(page));
        assertTrue(js(page), upload.matches());
        // The server holds exactly the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(plan.toPath()), served(upload.group(1)));

        click(page, "mark=camera");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The Uri the screen told the camera to write to.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {   // as the camera app writes it
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns no data, so the screen must read its own output Uri.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> js(page).startsWith("epipe_camera_callback(")));
        // Three arguments: the served .jpg url, a number and a name.
        Matcher camera = Pattern.compile("epipe_camera_callback\\('(https://cloud\\.example/file/\\S+\\.jpg)','(\\d+)','(.+)'\\)").matcher(js(page));
        assertTrue(js(page), camera.matches());
        byte[] bytes = served(camera.group(1));
        try (InputStream in = app.getContentResolver().openInputStream(output)) {
            assertArrayEquals(in.readAllBytes(), bytes);
        }
        // The number is the uploaded file's size in bytes.
        assertEquals(String.valueOf(bytes.length), camera.group(2));
        // The name is the last path segment of the output Uri.
        assertEquals(output.getLastPathSegment(), camera.group(3));
    }

    @Test
    public void pagePicturesAndFilesOpenInTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Returns the served url of a file added for the stub account.
        String minutes = Stubs.addFile(Stubs.MOBILE, "minutes.txt", "会议纪要");
        DailyPaperActivity page = page();

        // index_num 1 opens the gallery on the second of the two pictures.
        click(page, "mark=imgdetail&url={\"data\":[\"https://cloud.example/file/ad/banner1.png\",\"https://cloud.example/file/ad/banner2.png\"],\"index_num\":1}");
        ImageGalleryActivity pictures = screens.open(ImageGalleryActivity.class, shadowOf(page).getNextStartedActivity());
        ViewPager pager = pictures.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A download link opens the gallery as well, and saves the file in the background.
        click(page, "mark=downloadFile&url={\"data\":[\"" + minutes + "\"]}");
        screens.open(ImageGalleryActivity.class, shadowOf(page).getNextStartedActivity());
        File saved = new File(Environment.getExternalStorageDirectory(), "Browser/youguan/minutes.txt");
        byte[] text = "会议纪要".getBytes(StandardCharsets.UTF_8);
        // The test waits until the saved file reaches full length, then compares its bytes.
        assertTrue(waitFor(() -> saved.length() == text.length));
        assertArrayEquals(text, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void backAndLoginLinksLeaveThePage() throws Exception {
        // Each collector records the EventBus posts of one action in got.
        AppTestSupport.Events bench = new AppTestSupport.Events(EventAction.UPDATE_WORK_BENCH);
        AppTestSupport.Events todo = new AppTestSupport.Events(EventAction.UPDATE_HOME_TODO_NUMBER);
        AppTestSupport.Events login = new AppTestSupport.Events(EventAction.LOGIN_SUCCESS);
        // Registered only for this test and unregistered in finally, so other tests do not see
        // them.
        for (Object o : List.of(bench, todo, login)) EventBus.getDefault().register(o);
        try {
            // pending: back a page while there is one, else the screen closes
            DailyPaperActivity pending = page();
            shadowOf(pending.webView).setCanGoBack(true);
            click(pending, "mark=pending");
            // With history, the link goes back once and keeps the screen open.
            assertEquals(1, shadowOf(pending.webView).getGoBackInvocations());
            assertFalse(pending.isFinishing());
            shadowOf(pending.webView).setCanGoBack(false);
            click(pending, "mark=pending");
            // Without history, the same link closes the screen.
            assertTrue(pending.isFinishing());

            // history_back: the screen closes and the work bench and the home to-do count refresh
            DailyPaperActivity back = page();
            click(back, "mark=history_back");
            assertTrue(back.isFinishing());
            // One refresh of each kind per closing.
            assertEquals(1, bench.got.size());
            assertEquals(1, todo.got.size());

            // the back key: the page is asked first; when it does not handle it, the screen closes as above
            DailyPaperActivity keyed = page();
            // The key is consumed while the page decides.
            assertTrue(keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals("javascript:_Native_backListener()", shadowOf(keyed.webView).getLastEvaluatedJavascript());
            assertFalse(keyed.isFinishing());
            // The page answers "false", so the screen closes and the refresh events post a second
            // time.
            shadowOf(keyed.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
            assertTrue(keyed.isFinishing());
            assertEquals(2, bench.got.size());
            assertEquals(2, todo.got.size());

            // newLogin: the page's login is the app's
            String token = Stubs.login(Stubs.MOBILE_NO_ORG);
            DailyPaperActivity relogin = page();
            click(relogin, "mark=newLogin&data={\"token\":\"" + token + "\",\"username\":\"" + Stubs.MOBILE_NO_ORG + "\",\"organName\":\"\"}");
            assertEquals(token, BaseApplication.getLogin().getToken());
            assertEquals(Stubs.MOBILE_NO_ORG, BaseApplication.getLogin().getUsername());
            // LOGIN_SUCCESS is posted once, with false as its payload.
            assertEquals(List.of(false), login.got);
            assertTrue(relogin.isFinishing());

            // go_login: the login screen with the account's number filled in, two seconds later
            DailyPaperActivity expired = page();
            click(expired, "mark=go_login&_id=" + Stubs.MOBILE);
            // Advances the main looper by the two-second delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(expired.isFinishing());
            LoginActivity loginScreen = screens.open(LoginActivity.class, shadowOf(expired).getNextStartedActivity());
            // The number field is filled from the link's _id.
            assertEquals(Stubs.MOBILE, ((EditText) loginScreen.findViewById(R.id.editText_user)).getText().toString());
        } finally {
            for (Object o : List.of(bench, todo, login)) EventBus.getDefault().unregister(o);
        }
    }
}
