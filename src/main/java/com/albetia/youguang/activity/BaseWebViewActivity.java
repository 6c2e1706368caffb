package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ImageUploadHelper;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.popup.CancelListener;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.PseudoProtocolParser;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ProtocolDataBean;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.view.commonview.HorizontalProgressBar;
import com.albetia.youguang.view.x5webview.X5WebView;

/**
 * Subclasses supply initDefaultToolBar, which runs at the end of toolbar setup, and
 * handleProtocolEntity, which receives pseudo-protocol marks this class does not handle.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    /**
     * Intent extra keys read by handleIntent; launchers must use these same keys.
     */
    public static final String URL = "url";
    public static final String MARK = "mark";
    public static final String TITLE = "title";
    public static final String DATA = "data";

    protected X5WebView webView;

    protected ImageButton backButton;

    protected RelativeLayout finishButton;

    protected ImageButton confirmButton;

    protected ImageButton collectButton;

    protected TextView titleText;

    protected ViewGroup headLayout;

    protected ViewGroup contentWrapper;

    protected TextView rightView;

    private HorizontalProgressBar progressBar;

    /**
     * Default page and mark used when handleIntent does not replace them. handleIntent assigns
     * getStringExtra directly, so an intent without the extra sets the field to null rather than
     * keeping this default.
     */
    protected String pageUrl = "https://apps.portal.example/app-https/5.4.5/#/exhibition";

    protected String mark = "exhibition";

    protected String title = "";

    protected String dataJson;

    /**
     * Container the web view is added to; destroyWebView removes its children and sets it to null.
     */
    private FrameLayout webContainer = null;

    /**
     * Application context set in initContentView; the web view, cookie sync and the LoginActivity
     * launch use it instead of the activity.
     */
    private Context appContext;

    private PseudoProtocolEntity protocolEntity;

    /**
     * Set by the reload link right after loadPage; the next doUpdateVisitedHistory consumes it and
     * clears history, so back cannot return to pages from before the reload.
     */
    private boolean reloadPending;

    /**
     * Set when the page opens a file chooser; nothing in this class reads it.
     */
    protected boolean fileChooserShown = false;

    private ImageUploadHelper fileChooser;

    /**
     * The page's file-input callback waiting for a result. Each path that answers it sets it back
     * to null, so it is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;



    /**
     * Creates the picker helper on first use. It registers a cancel listener that answers the
     * callback with null, so the page's file input is told the selection was dropped. It then
     * shows the pick dialog anchored to contentWrapper.
     */
    private void showImageChooser() {
        if (fileChooser == null) {
            fileChooser = new ImageUploadHelper(this);
        }
        fileChooser.setSelectedFile(new CancelListener() {
            @Override
            public void onCancel() {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
        fileChooser.showPickDialog(contentWrapper, false);
    }


    /**
     * 返回与关闭按钮的点击事件
     */
    private void initListener() {
        // When the page has history, order details go to my-order, my-order goes to the user page,
        // the user page goes to the shop home, and the shop home closes. Pages titled with one of
        // the listed system names also close. Unlike onKeyDown, these rules run only after
        // canGoBack, so a shop page without history simply finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    if (webView.getUrl().contains("orderdetails?orderSn=")) {
                        webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/myorder");
                        return;
                    }
                    if (webView.getUrl().contains("myorder")) {
                        webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/malluser");
                        return;
                    }
                    if (webView.getUrl().contains("malluser")) {
                        webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/mallhome");
                        return;
                    }
                    if (webView.getUrl().contains("mallhome")) {
                        finish();
                        return;
                    }
                    // For these titles the activity closes instead of stepping back through page
                    // history.
                    if (!TextUtils.isEmpty(title) && (title.equalsIgnoreCase("ERP") || title.equalsIgnoreCase("SCM") || title.equalsIgnoreCase("PDM") || title.equalsIgnoreCase("PMS") || title.equalsIgnoreCase("视频监控"))) {
                        finish();
                        return;
                    }
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The close button always finishes, whatever the history.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        finishButton = findViewById(R.id.head_finish_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        collectButton = findViewById(R.id.head_collect_action);
        titleText = findViewById(R.id.head_text);
        headLayout = findViewById(R.id.rl_head);
        contentWrapper = findViewById(R.id.content_wrapper);
        rightView = findViewById(R.id.head_right_view);
        rightView.setVisibility(View.INVISIBLE);
        // Only these marks show the close button beside back; every other mark, including null,
        // hides it.
        if (TextUtils.equals("mallhome", mark) || TextUtils.equals("erp", mark) || TextUtils.equals("crm", mark) || TextUtils.equals("dissertation", mark) || TextUtils.equals("IM_URL", mark)) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
        // Runs last, so a subclass can override the visibility set above.
        initDefaultToolBar();
    }

    /**
     * Order matters: the toolbar views must exist before initListener attaches clicks, and
     * webContainer must be found before createWebView adds the web view to it.
     */
    private void initView() {
        initToolBar();
        progressBar = findViewById(R.id.horizontalprogressbar);
        progressBar.setVisibility(View.VISIBLE);
        webContainer = findViewById(R.id.webContainer);
        createWebView();
        initListener();
    }

    public abstract void initDefaultToolBar();

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        Logger.d("BaseWebViewActivity", "EventBusData.EventAction=" + eventBusData.getAction());
        if ((eventBusData.getAction() == EventBusData.EventAction.LOGIN_SUCCESS) || eventBusData.getAction() == EventBusData.EventAction.PENDING) {
            reloadPage();
        } else if (eventBusData.getAction() == EventBusData.EventAction.RECEIVEHELPMESSAGE) {
            webView.loadUrl("JavaScript:epipe_message_callback()");
        } else if (eventBusData.getAction() == EventBusData.EventAction.RECEIVELEAVEMESSAGE) {
            webView.loadUrl("JavaScript:epipe_affairs_callback()");
        }

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            pageUrl = intent.getStringExtra(URL);
            mark = intent.getStringExtra(MARK);
            title = intent.getStringExtra(TITLE);
            dataJson = intent.getStringExtra(DATA);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        appContext = BaseApplication.getAppContext();
        setContentView(R.layout.activity_webview_test_layout);
        applyDisplayOrientation();
        initView();
        Logger.i(this.getClass().getName() + " baseA", pageUrl);
        if (!TextUtils.isEmpty(pageUrl)) {
            loadPage(pageUrl);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 || requestCode == 20) {
            if (filePathCallback == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }
        } else {
            return;
        }

        // For code 10 the uri comes from the returned intent and stays null when data is null. For
        // code 20 it is the helper's photo uri, broadcast for a media scan so the new photo is
        // indexed. The page receives a one-element array.
        Uri uri = null;
        if (requestCode == 10) {
            // 选取照片返回
            if (data != null) {
                uri = data.getData();
            }
        } else if (requestCode == 20) {
            // 拍照返回
            if (fileChooser != null) {
                uri = fileChooser.getPhotoUri();
                Logger.i("BaseWebViewActivity", "---H5 input file take photo=" + uri.toString());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
            }
        }
        // 将拿回的 uri 设置进去
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            destroyWebView();
        }
    }

    /**
     * 拦截返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            String currentUrl = webView.getUrl() != null ? webView.getUrl() : "";
            if (currentUrl.contains("orderdetails?orderSn=")) {
                webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/myorder");
                return true;
            } else if (currentUrl.contains("myorder")) {
                webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/malluser");
                return true;
            } else if (currentUrl.contains("malluser")) {
                webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/mallhome");
                return true;
            } else if (currentUrl.contains("mallhome")) {
                finish();
                return true;
            } else if (TextUtils.equals("file:///android_asset/webpage/error.html", webView.getUrl())) {
                return super.onKeyDown(keyCode, event);
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 同步一下cookie
     */
    public void synCookies(String url) {
        if (BaseApplication.getLogin() == null) {
            return;
        }
        String token = BaseApplication.getLogin().getToken();
        if (!TextUtils.isEmpty(token)) {
            CookieSyncManager.createInstance(appContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, "auth_token=" + token);
            if (TextUtils.equals("hrReport", mark)) {
                String hrToken = (String) SpUtil.get(appContext, "hr_session_id", "");
                cookieManager.setCookie(url, hrToken);
            }
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * Replaces the current page with the bundled error page. It is used when offline, on a load
     * error, and when a page title contains "error".
     */
    private void showLoadError() {
        Logger.d("BaseWebViewActivity", "loadError");
        webView.loadUrl("file:///android_asset/webpage/error.html");

    }


    /**
     * Posts the logout request tagged LOGINOUT. The head code is parsed as an int: 200 reloads the
     * page, 10 runs LoginUtil.logout, and any other code shows the server message. A network
     * failure shows a toast.
     */
    private void logout() {
        mVolleyManager.post("https://apps.portal.example/member/v3/user/logout", null, "LOGINOUT", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseWebViewActivity.this, "服务器未响应 请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String str) {
                Logger.d("BaseWebViewActivity", "LOGINOUT 发送成功 response~" + str);
                Gson gson = new Gson();
                Smscode sc = gson.fromJson(str, Smscode.class);
                int code = Integer.parseInt(sc.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        reloadPage();
                        break;
                    case 10:
                        LoginUtil.logout(BaseWebViewActivity.this);
                        break;
                    default:
                        Toast.makeText(BaseWebViewActivity.this, sc.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();

                }


            }
        });
    }

    /**
     * Reloads the original pageUrl, not the page currently shown.
     */
    private void reloadPage() {
        loadPage(pageUrl);
    }


    /**
     * 根据页面展示的是横屏还是竖屏
     */
    private void applyDisplayOrientation() {
        if (!TextUtils.isEmpty(dataJson)) {
            Gson gson = new Gson();
            ProtocolDataBean dataBean = null;
            try {
                dataBean = gson.fromJson(dataJson, ProtocolDataBean.class);
                if (dataBean != null && TextUtils.equals("0", dataBean.getDisplayType())) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化Web的client监听
     */
    private void initWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Consumes the flag set by the reload link, so history is cleared once, on the
                // first history update after the reload.
                if (reloadPending) {
                    reloadPending = false;
                    view.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                Logger.d("BaseWebViewActivity", "onPageFinished");
                // Switches the view to a hardware layer after each page finishes.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //处理网页加载失败时
                Logger.d("BaseWebViewActivity", "加载失败");
                showLoadError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //处理https请求
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }

            //重写APP网页的跳转监听
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("BaseWebViewActivity", "伪协议 " + url);
                String test = "epipe://";
                boolean isPseudo = url.contains(test);
                if (isPseudo) {
                    protocolEntity = PseudoProtocolParser.parse(url, test);
                    Logger.d("BaseWebViewActivity", "protocolEntity=" + protocolEntity);
                    gotoActivity(protocolEntity);
                    return true;
                } else {
                    return false;
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (TextUtils.equals("mallhome", mark)) {
                    progressBar.setBgColor(R.color.specialistAgencies_color);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    Logger.d("BaseWebViewActivity", "加载完成");
                    if (TextUtils.equals("mallhome", mark)) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String tempTitle) {
                Logger.d("BaseWebViewActivity", "temptitle=" + tempTitle);
                if (TextUtils.isEmpty(title)) {
                    title = tempTitle;
                    titleText.setText(tempTitle);
                }
                if (!TextUtils.isEmpty(tempTitle)) {
                    if (tempTitle.toLowerCase().contains("error")) {
                        showLoadError();
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileChooserShown = true;
                BaseWebViewActivity.this.filePathCallback = filePathCallback;
                showImageChooser();
                return true;
            }
        });
    }

    /**
     * The web view is created with the application context, and its clients are attached
     * immediately after.
     */
    private void createWebView() {
        webView = new X5WebView(appContext);
        webContainer.addView(webView);
        initWebClients();
    }

    /**
     * Cookies are set for the URL returned by appendTimeline, so they are written for the exact
     * address that is then loaded. When offline, the page is never requested and the error page is
     * shown instead.
     */
    protected void loadPage(String url) {
        Logger.d("BaseWebViewActivity", "url=" + url);
        String tempurl = AppCommonUtil.appendTimeline(url);
        Logger.d("BaseWebViewActivity", "tempurl=" + tempurl);
        synCookies(tempurl);
        if (NetworkUtils.isConnected()) {
            webView.loadUrl(tempurl);
        } else {
            showLoadError();
        }
    }

    /**
     * 处理H5的跳转逻辑
     */
    private void gotoActivity(PseudoProtocolEntity protocolEntity) {
        Logger.d("BaseWebViewActivity", "gotoActivity  protocolEntity" + protocolEntity.toString());
        if (TextUtils.equals("login_out", protocolEntity.getMark())) {
            LoginUtil.logout(this);
        } else if (TextUtils.equals("reload", protocolEntity.getMark())) {
            loadPage(pageUrl);
            reloadPending = true;
        } else if (TextUtils.equals("logoutUser", protocolEntity.getMark())) {
            logout();
        } else if (TextUtils.equals("login", protocolEntity.getMark())) {
            LoginActivity.launch(appContext);
        } else {
            handleProtocolEntity(protocolEntity);
        }
    }

    public abstract void handleProtocolEntity(PseudoProtocolEntity protocolEntity);


    /**
     * Stops loading, blanks the page and clears caches, form data and history, plus the old icon
     * database below API 18. It disables JavaScript and removes the view from its container before
     * destroy, then sets webView to null.
     */
    private void destroyWebView() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearSslPreferences();
        webView.clearCache(false);
        webView.clearFormData();
        webView.clearMatches();
        webView.clearHistory();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().removeAllIcons();
        }
        webView.clearView();
        webView.freeMemory();
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(false);

        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer = null;
        }

        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

}
