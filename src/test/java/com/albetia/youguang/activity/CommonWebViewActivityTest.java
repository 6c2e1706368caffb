package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The common web page screen acts on its page's links: history_back closes it, aliPay pays through
 * the payment stand-in (unpaid) and shows the order, microphone opens voice search, other marks open
 * the article; a page that fails to load is replaced by the bundled error page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * Both are rebuilt in open() before every test; client is the WebViewClient installed on the
     * screen's web view, which the tests call as if the page had navigated.
     */
    private CommonWebViewActivity activity;
    private WebViewClient client;

    @Before
    public void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "https://apps.sample.example/app-https/5.4.5/#/mallhome").putExtra("mark", "mallhome");
        activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    private String opened(String link) {
        // Reading an intent removes it from the queue, so the loop has no body; it drains intents
        // left by setup or by earlier links, and the read below then sees only this link's screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, link));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        assertEquals(VoiceSearchActivity.class.getName(), opened("epipe://?mark=microphone"));
        assertEquals(NewsdetailActivity.class.getName(), opened("epipe://?mark=articleDetails&_id=901&title=新闻"));

        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                "epipe://?mark=aliPay&data={\"orderSn\":\"S100\",\"imgPrefix\":\"img\"}&url=app_id=1&biz_content=x"));
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl().contains("orderdetails")));
        assertEquals("https://apps.portal.example/app-https/5.4.5/#/orderdetails?orderSn=S100&imgPrefix=img",
                shadowOf(activity.webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "epipe://?mark=history_back"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOpenedWithoutMarkFinishesLoading() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "https://apps.sample.example/app-https/5.4.5/#/homeSearch");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // Robolectric does not report page progress on its own, so the test calls the chrome
        // client with 100 by hand.
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.findViewById(R.id.horizontalprogressbar).getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorPage() {
        // The four-argument onReceivedError is called directly with an error code, a description
        // and the failing URL.
        client.onReceivedError(activity.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://apps.sample.example/");

        assertEquals("file:///android_asset/webpage/error.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
