/*
 * Drives the web bridge on HelpActivity, which is reached the way a user reaches it: by clicking
 * the help item on AboutActivity. click() feeds a bridge link to the page's WebViewClient, and
 * pressBack() sends a full back key press. One test covers the login and logout links against the
 * stub server. The other covers the file chooser's three answers (picked photo, camera photo,
 * cancel) and how back walks the WebView history until a reload resets it.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.LoginUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The web bridge every web screen inherits (BaseWebViewActivity), on the help page the about screen opens: the page's
 * login and logout links, its file input (the pick popup, the picked or taken photo handed back, a cancel answered
 * with none) and the back key through the page's history, which a reload clears.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * The LoggedIn rule supplies the login and the open() helper used to build each screen.
     */
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    private Application app;
    private HelpActivity help;

    @Before
    public void openHelp() {
        app = RuntimeEnvironment.getApplication();
        // Starts queued while AboutActivity opens are cleared, so the next pop is the intent the
        // help item's click started.
        AboutActivity about = loggedIn.open(AboutActivity.class, new Intent(app, AboutActivity.class));
        shadowOf(app).clearNextStartedActivities();
        about.findViewById(R.id.item_about_help).performClick();
        // The help screen is built from the very intent the about screen started, not from one
        // made by the test.
        help = loggedIn.open(HelpActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private void click(String link) {
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(help.webView).getWebViewClient().shouldOverrideUrlLoading(help.webView, "epipe://?" + link));
    }

    /**
     * Both the down and the up event are sent, so the back handling runs whichever of the two it
     * reacts to.
     */
    private void pressBack() {
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageLinksLogInAndLogOut() throws Exception {
        click("mark=login");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // logoutUser ends the session on the server and shows the page again
        String token = BaseApplication.getLogin().getToken();
        // The shown url is captured first because the reload follows an asynchronous server call,
        // and waitFor can only detect it as a change of the last loaded url.
        String shown = shadowOf(help.webView).getLastLoadedUrl();
        click("mark=logoutUser");
        assertTrue(AppTestSupport.waitFor(() -> !shown.equals(shadowOf(help.webView).getLastLoadedUrl())));
        // The token no longer appears in the stub server's data, which shows the server session
        // was ended.
        assertFalse(Stubs.dataJson().contains(token));
        String reloaded = shadowOf(help.webView).getLastLoadedUrl();
        // The page comes back on the help route with a timeline query parameter, which gives the
        // reload a url different from the one shown before.
        assertTrue(reloaded, reloaded.startsWith("https://apps.vendor.example/app-https/5.4.5/?timeline=") && reloaded.endsWith("#/help"));

        // login_out ends it in the app
        click("mark=login_out");
        // login_out clears the app-side login without a server round trip, so the check can follow
        // the click directly.
        assertNull(BaseApplication.getLogin());
        assertFalse(LoginUtil.isLogin());
    }

    @Test
    public void fileInputGetsThePickedPhotoAndBackWalksThePageHistory() throws Exception {
        // Granting both permissions first keeps the photo choices from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebChromeClient chrome = shadowOf(help.webView).getWebChromeClient();
        List<Uri[]> given = new ArrayList<>();
        // Every answer handed back to the page is appended to given, so entries 0, 1 and 2 are the
        // answers to the three chooser openings, in that order.
        ValueCallback<Uri[]> fileInput = given::add;

        // Returning true keeps the page's callback pending until the popup produces an answer.
        assertTrue(chrome.onShowFileChooser(help.webView, fileInput, null));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.btn_select_file).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.btn_select_cloud).getVisibility());   // a disk file can't answer the page
        // Picking a photo starts ACTION_PICK for a result, and that result is relayed back through
        // receiveResult.
        popup.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The uri in the result intent's data becomes the single entry of the array given to the
        // page.
        shadowOf(help).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given.get(0));

        // The popup view found on the first opening is clicked again, so each opening is expected
        // to reuse that same content view.
        chrome.onShowFileChooser(help.webView, fileInput, null);
        popup.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result carries no data intent, so the answer is the EXTRA_OUTPUT uri the app
        // put on the capture intent.
        shadowOf(help).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, given.get(1));

        chrome.onShowFileChooser(help.webView, fileInput, null);
        popup.findViewById(R.id.btn_cancel).performClick();
        // A cancel still calls back, with null, so the page's file input is not left waiting; that
        // null makes three answers in total.
        assertEquals(3, given.size());
        assertNull(given.get(2));

        // back: the page's own navigation (the WebView's history) is stepped back, a reload forgets it, then the screen closes
        String start = shadowOf(help.webView).getLastLoadedUrl();
        String detail = "https://apps.vendor.example/app-https/5.4.5/#/help/detail?id=3";
        // With two history entries, back steps from the detail entry to the start entry and the
        // screen stays open.
        shadowOf(help.webView).pushEntryToHistory(start);
        shadowOf(help.webView).pushEntryToHistory(detail);
        pressBack();
        assertEquals(start, help.webView.getUrl());
        assertFalse(help.isFinishing());

        // The detail entry is pushed again, so the WebView still has history to go back to when
        // the reload happens.
        shadowOf(help.webView).pushEntryToHistory(detail);
        click("mark=reload");
        String reloaded = shadowOf(help.webView).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.endsWith("#/help") && !reloaded.equals(start));
        shadowOf(help.webView).pushEntryToHistory(reloaded);
        // After the reload is reported through doUpdateVisitedHistory, back closes the screen even
        // though WebView history remains, so the activity's own record of the reload decides this,
        // not the WebView's history alone.
        shadowOf(help.webView).getWebViewClient().doUpdateVisitedHistory(help.webView, reloaded, false);
        pressBack();
        assertTrue(help.isFinishing());
    }
}
