/*
 * Shows one web page in landscape with no layout file: a WebView is built in code and made the
 * whole content view. The title extra, when present, is URL-decoded into the window title, and the
 * usuallyUrl extra is then loaded into the view.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetia.youguang.util.AppCommonUtil;

/**
 * A web page shown in landscape (work bench mark "landscape"): extras "usuallyUrl" and "title".
 */
public class UsuallyWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(AppCommonUtil.urlDecode(title));
        }
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("usuallyUrl");
        // A missing or empty URL leaves the view blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
