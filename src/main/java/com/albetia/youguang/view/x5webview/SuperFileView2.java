package com.albetia.youguang.view.x5webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albetia.youguang.util.WpsDocumentOpener;

import java.io.File;

/**
 * Plain stand-in for the embedded document reader (a renderer is not rebuilt): web and text files
 * are shown in a web view, any other document shows its file name.
 */
public class SuperFileView2 extends FrameLayout {

    private String filePath;
    private WpsDocumentOpener wpsUtil;
    private X5WebView webView;
    private TextView nameView;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, String filePath) {
        this.filePath = filePath;
        removeAllViews();
        webView = null;
        nameView = null;
    }

    public void setWpsUtil(WpsDocumentOpener wpsUtil) {
        this.wpsUtil = wpsUtil;
    }

    public void displayFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".txt") || name.endsWith(".html") || name.endsWith(".htm")) {
            webView = new X5WebView(getContext());
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            webView.loadUrl(Uri.fromFile(file).toString());
        } else {
            nameView = new TextView(getContext());
            nameView.setGravity(Gravity.CENTER);
            nameView.setText(file.getName());
            addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        removeAllViews();
    }
}
