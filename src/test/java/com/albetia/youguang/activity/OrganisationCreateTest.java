package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.WorkBenchFragment;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.List;

/**
 * Creating an organisation, on the page the work bench opens: the logo uploaded and its address handed to the page,
 * the area picked in the area popup and the mobile bound on the server handed to it too; the page's links to the
 * photo, the agreements, its back link, and its pending link, which has the work page read again.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationCreateTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    private Application app;
    private WebView work;

    /**
     * get throws if no WorkBenchFragment is attached, and the cast fails unless the container's
     * first child is a WebView, so the test stops here if the tab's layout changes.
     */
    @Before
    public void openWorkBench() {
        app = RuntimeEnvironment.getApplication();
        MainActivity main = loggedIn.open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", 1));
        WorkBenchFragment bench = (WorkBenchFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkBenchFragment).findFirst().get();
        work = (WebView) ((ViewGroup) bench.getView().findViewById(R.id.webContainer)).getChildAt(0);
    }

    private Intent click(WebView page, String link) {
        // Clearing first makes a link that starts nothing return null instead of an older queued
        // intent.
        shadowOf(app).clearNextStartedActivities();
        // True means the client took the epipe link itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "epipe://?" + link));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Both mark create and mark search open OrginizationCreateActivity; the returned activity is
     * built from the intent that the work page's link started.
     */
    private OrginizationCreateActivity open(String mark) {
        return loggedIn.open(OrginizationCreateActivity.class, click(work, "mark=" + mark));
    }

    @Test
    public void logoAreaAndMobileReachTheCreatePage() throws Exception {
        OrginizationCreateActivity create = open("create");
        WebView page = create.webView;

        click(page, "mark=upload");
        AppTestSupport.pickPhoto(create, "logo.png", 16);
        // The callback is awaited because it appears only after the upload reply comes back.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("JavaScript:epipe_upload_callback(")));
        String callback = shadowOf(page).getLastLoadedUrl();
        String key = callback.substring(callback.indexOf("https://cloud.example/file/") + "https://cloud.example/file/".length(), callback.length() - 2);
        assertTrue(callback, key.endsWith(".jpg") && callback.endsWith("('https://cloud.example/file/" + key + "')"));
        // The same key must also be stored on the stub server, not only handed to the page.
        assertTrue(Stubs.dataJson().contains(key));

        click(page, "mark=area");
        View areas = shadowOf(app).getLatestPopupWindow().getContentView();
        // The first list is awaited because the popup fills it only after the area data arrives.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.areaList(areas, "110000") != null));
        AppTestSupport.areaList(areas, "110000").performItemClick(null, 0, 0);            // 北京市
        // Idling between clicks lets each level's list appear before the next level is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.areaList(areas, "110100").performItemClick(null, 0, 0);            // 北京市
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.areaList(areas, "110101").performItemClick(null, 1, 0);            // 朝阳区
        // Picking position 1 at district level yields areaId 110105 here, and all six fields reach
        // the page as one JSON string inside single quotes.
        assertEquals("JavaScript:epipe_address_callback('{\"provinceId\":\"110000\",\"provinceName\":\"北京市\",\"cityId\":\"110100\","
                + "\"cityName\":\"北京市\",\"areaId\":\"110105\",\"areaName\":\"朝阳区\"}')", shadowOf(page).getLastLoadedUrl());

        // The mobile link opens BindMobileActivity; committing 13700003333 there must both store
        // it on the stub server and send epipe_mobile_callback to the create page.
        BindMobileActivity bind = loggedIn.open(BindMobileActivity.class, click(page, "mark=mobile"));
        ((EditText) bind.findViewById(R.id.editText_phone)).setText("13700003333");
        bind.findViewById(R.id.btn_getCode).performClick();
        EditText code = bind.findViewById(R.id.editText_code);
        // The code field is filled in without typing, so the test waits for it before committing.
        assertTrue(AppTestSupport.waitFor(() -> code.getText().length() > 0));
        bind.findViewById(R.id.commit_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "JavaScript:epipe_mobile_callback('13700003333')".equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(Stubs.dataJson().contains("13700003333"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
        OrginizationCreateActivity create = open("create");
        WebView page = create.webView;

        click(page, "mark=upload");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // Robolectric only records the camera intent, so the test plays the camera itself: it
        // writes a 16 by 16 JPEG at the output Uri and then delivers RESULT_OK.
        ShadowActivity.IntentForResult shot = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());    // a file Uri may not leave the app from Android 7 on
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {     // as the camera app writes it
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the activity has to read the photo from the Uri it
        // supplied.
        shadowOf(create).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("JavaScript:epipe_upload_callback(")));
    }

    @Test
    public void pageLinksOpenTheirScreensAndPendingHasTheWorkPageReadAgain() throws Exception {
        OrginizationCreateActivity create = open("create");
        WebView page = create.webView;

        // The url parameter is a JSON object whose data array lists the images; the gallery
        // receives them in an ImageDetailEntity marked as remote.
        Intent photo = click(page, "mark=imgdetail&url={\"data\":[\"https://cloud.example/file/logo.jpg\"]}");
        assertEquals(ImageGalleryActivity.class.getName(), photo.getComponent().getClassName());
        ImageDetailEntity shown = (ImageDetailEntity) photo.getSerializableExtra("imagedetailentity");
        assertEquals(List.of("https://cloud.example/file/logo.jpg"), shown.getData());
        assertTrue(shown.isRemote());
        Intent agreement = click(page, "mark=agreement");
        assertEquals(PolicyActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://mobile.portal.example/app-https/5.4.5/#/agreement", agreement.getStringExtra("url"));
        // Both agreement links open the portal route that their mark names.
        assertEquals("https://mobile.portal.example/app-https/5.4.5/#/registertext", click(page, "mark=registertext").getStringExtra("url"));

        // The work page's URL is recorded before the pending link so that the reload can be told
        // apart from it.
        String workShown = shadowOf(work).getLastLoadedUrl();
        click(page, "mark=pending");
        assertTrue(create.isFinishing());
        String reloaded = shadowOf(work).getLastLoadedUrl();
        // Passing reloaded as the message puts the actual URL in the failure report.
        assertTrue(reloaded, reloaded.endsWith("#/work?type=1") && !reloaded.equals(workShown));

        // The back link is checked on a fresh search page, where it is expected to finish that
        // activity.
        OrginizationCreateActivity search = open("search");
        click(search.webView, "mark=history_back");
        assertTrue(search.isFinishing());
    }
}
