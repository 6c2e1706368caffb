/*
 * Follows payment links from web pages to the screens that carry out the payment. click() feeds a
 * full bridge link to a web screen's WebViewClient, and payPage() builds the office pay page as a
 * DailyPaperActivity. Two links start WebPayActivity, with the pay url either loaded in its
 * WebView or passed as the "payStr" extra. The third starts UPPayResultActivity for a result; that
 * activity's result is relayed back, which must show a dialog and leave the page where it was.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.unionpay.UPPayResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Payments started from web pages: the mall's WeChat pay and the office page's pay link open the payment page,
 * the office page's UnionPay link pays through the payment stand-in (unpaid) and shows the pay result dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * The empty loop drains every start queued by earlier setup, so the next pop in a test belongs
     * to that test's own click.
     */
    @Before
    public void logIn() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void click(BaseWebViewActivity screen, String link) {
        // The link is passed whole, scheme included, and true means the screen handled it instead
        // of letting the WebView load it.
        assertTrue(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, link));
    }

    /** The office page the work bench's pay link opens. */
    private static DailyPaperActivity payPage() {
        // The intent carries the url, mark, title and an empty data extra, and the page is built
        // straight from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class)
                .putExtra("url", "https://apps.portal.example/app-https/5.4.5/#/pay").putExtra("mark", "pay")
                .putExtra("title", "缴费").putExtra("data", "");
        return Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();
    }

    @Test
    public void weChatPayOpensThePaymentPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "https://apps.sample.example/app-https/5.4.5/#/mallhome").putExtra("mark", "mallhome");
        CommonWebViewActivity mall = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();

        // The url parameter holds its own "&package=2", and the page at 361 receives it whole, so
        // everything after url= is kept rather than split at the ampersand.
        click(mall, "epipe://?mark=weChatPay&url=https://pay.example/wx/h5?prepay_id=wx01&package=2");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), opened.getComponent().getClassName());
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, opened).setup().get();
        // The payment page's WebView is the first child of webContainer; the cast fails if that
        // layout changes.
        WebView page = (WebView) ((ViewGroup) pay.findViewById(R.id.webContainer)).getChildAt(0);
        assertEquals("https://pay.example/wx/h5?prepay_id=wx01&package=2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void officePayLinkOpensThePaymentPage() {
        // Here too the "&sign=ab" after the order stays part of the value, which arrives as the
        // payStr extra.
        click(payPage(), "epipe://?mark=payUrl&url=https://pay.example/h5?order=P100&sign=ab");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://pay.example/h5?order=P100&sign=ab", opened.getStringExtra("payStr"));
    }

    @Test
    public void unionPayUnpaidShowsTheResultAndKeepsThePage() {
        DailyPaperActivity page = payPage();
        String before = shadowOf(page.webView).getLastLoadedUrl();

        // The url parameter "tn201" becomes the "tn" extra of the started payment activity, while
        // the order number travels in data.
        click(page, "epipe://?mark=unionpayUrl&data={\"orderSn\":\"P200\"}&url=tn201");

        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UPPayResultActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("tn201", started.intent.getStringExtra("tn"));
        // UPPayResultActivity is actually run so that its own result code and intent, read from
        // its shadow, are relayed back, as the system would deliver them.
        Activity pay = Robolectric.buildActivity(UPPayResultActivity.class, started.intent).setup().get();
        shadowOf(page).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The unchanged last loaded url shows an unpaid result leaves the page as it was and does
        // not navigate it.
        assertEquals(before, shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(before.contains("payParticulars"));
    }
}
