/*
 * Opens a payment page: an X5WebView is created in code, added to the layout's container and given
 * the URL from the payStr extra. The page sits under a fixed header whose back button simply
 * finishes the activity.
 */
package com.albetia.youguang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albetia.youguang.R;
import com.albetia.youguang.view.x5webview.X5WebView;

/**
 * 网页支付：在页面里打开支付地址（extra payStr）。
 */
public class WebPayActivity extends AppCompatActivity {
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        ((TextView) findViewById(R.id.head_text)).setText("支付");
        ((ImageButton) findViewById(R.id.head_back_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = new X5WebView(this);
        // A plain WebViewClient keeps redirects during the payment inside this view instead of
        // opening another app.
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findViewById(R.id.webContainer)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("payStr"));
    }

    @Override
    protected void onDestroy() {
        // The web view was created by this activity in onCreate, which always runs first, so the
        // activity destroys it here before its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
