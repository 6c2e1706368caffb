package com.albetia.youguang.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.PseudoProtocolParser;
import com.albetia.youguang.view.loadingView.Loading;
import com.albetia.youguang.view.x5webview.X5WebView;
import com.zhy.autolayout.AutoLinearLayout;

/**
 * @Description:网页Fragment
 */
public abstract class BaseWebViewFragment extends BaseFragment {


    /**
     * Replaced by getPageName() at the start of onCreateView, so this default only appears in logs
     * written before that.
     */
    private String tag = "BaseWebViewFragment";

    /**
     * Application context from onCreate; the web view and the cookie sync manager are built from
     * it rather than from the activity.
     */
    protected Context context;

    private ChromeClient chromeClient;
    private WebPageClient webViewClient;
    private Loading loadingView;


    protected ViewGroup headLayout;
    protected ViewGroup homeHead;
    protected TextView loginText;

    protected ImageButton headBackButton;//返回按钮
    protected ImageButton headConfirmButton;//头部确定按钮

    protected TextView headTitle;//中部标题
    protected TextView headRightView;//右部按钮

    protected AutoLinearLayout scanQrLayout;
    protected AutoLinearLayout sysMessageLayout;
    protected TextView searchText;
    protected ImageButton searchButton;
    protected ImageButton scanQrButton;
    protected ImageButton voiceSearchButton;
    protected ImageButton sysMessageButton;



    protected ImageView newMsgTip;//消息提示
    protected ImageView homeTip;//我的提示

    private FrameLayout webContainer = null;

    protected X5WebView webView;

    /**
     * Last URL passed to loadUrl other than the error page; the "reload" pseudo-protocol reloads
     * it.
     */
    private String lastUrl = "";


    /**
     * 刷新控件
     */
    protected SwipeRefreshLayout refreshLayout;

    /**
     * True only when a page finishes while loadError is false.
     */
    protected boolean pageLoadSuccess = false;

    /**
     * Set by the error callbacks, then consumed and reset in onPageFinished so the next load
     * starts clean.
     */
    protected boolean loadError = false;

    protected boolean viewCreated;

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BaseApplication.getAppContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = getPageName();
        Logger.debug(tag,"onCreateView()");
        View view = inflater.inflate(R.layout.fragment_webview_base, null);
        // When the view is recreated, the old web view is still held here; releasing it first
        // keeps only one live. Release also clears cookies, which loadUrl restores through
        // syncCookies.
        if (webView != null) {
            releaseWebView();
        }
        // Must exist before initView, which adds a scroll listener to it and attaches it to the
        // container.
        webView=new X5WebView(context);
        initView(view);
        viewCreated = true;
        // Runs after initView so the clients and the loading view are in place before the first
        // callback.
        loadUrl(getUrl());
        return view;
    }

    private void initView(View view) {
        //初始化绑定
        bindViews(view);

        loadingView = view.findViewById(R.id.loading);
        webContainer = (FrameLayout) view.findViewById(R.id.webContainer);

        //刷新控件
        refreshLayout = view.findViewById(R.id.refreshLayout);
        //工作台作特别处理，页面刷新，主动刷新
        if (this instanceof WorkBenchFragment) {
            // Only the workbench page gets pull-to-refresh; every other subclass has it disabled.
            refreshLayout.setEnabled(true);
            refreshLayout.setColorSchemeResources(R.color.green);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                    // The spinner stops at once; progress is then shown by the loading view
                    // through onPageStarted.
                    refreshLayout.setRefreshing(false);
                }
            });
            webView.setOnScrollListener(new X5WebView.OnScrollListener() {
                @Override
                public void onScroll(int scrollY) {
                    // Refresh is allowed only at the very top, e.g. scrollY 0 enables it while
                    // scrollY 120 disables it, so a downward swipe in the middle of the page
                    // scrolls instead of refreshing.
                    if (scrollY == 0) {
                        refreshLayout.setEnabled(true);
                        //可以刷新
                    } else {
                        //不可以刷新
                        refreshLayout.setEnabled(false);
                    }
                }
            });

        } else {
            refreshLayout.setEnabled(false);
        }

        //显示加载框
        showLoading();
        //绑定web
        attachWebView();
    }


    /**
     * 在页面退出时释放所有资源
     */
    private void releaseWebView() {
        Logger.debug(tag, "freeReference");
        //清除cookie
        clearCookies();
        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer = null;
        }
        chromeClient = null;
        webViewClient = null;
        webView.stopLoading();
        // Blank page is loaded before destroy so the old page stops running.
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.clearSslPreferences();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearMatches();
        webView.clearHistory();
        // Icon database cleanup is done only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().removeAllIcons();
        }
        webView.clearView();
        webView.freeMemory();
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViews();
        // A failing destroy is printed and ignored, and the field is still nulled below.
        try {
            webView.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = null;
    }


    /**
     * bind X5WebView to current container
     */
    private void attachWebView() {

        webContainer.addView(webView);

        initWebClients();

    }


    /**
     * Uses getUrl(), not lastUrl, so the subclass's start URL is loaded even after other pages
     * were opened with loadUrl.
     */
    public void reload() {
        loadUrl(getUrl());
    }

    private void showErrorPage() {
        if (webView != null) {
            // Loaded directly on the web view, bypassing loadUrl, so lastUrl, the timeline and the
            // cookie stay unchanged.
            webView.loadUrl("file:///android_asset/webpage/error.html");
        }
    }

    private void clearCookies() {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the page that finishes is not counted as a success.
            if (!loadError) {
                pageLoadSuccess = true;
            }
            loadError = false;
            Logger.debug(tag, "onPageFinished" + System.currentTimeMillis());
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //网页加载完成，隐藏加载动画
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            Logger.debug(tag, "onPageStarted" + System.currentTimeMillis());
            //网页开始加载，显示加载动画
            showLoading();
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            // On API 23 and later the request-based overload below handles errors; its super call
            // forwards main-frame errors to this method by default, and this return keeps them
            // from being handled twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            Logger.debug(tag, "加载失败");
            loadError = true;
            pageLoadSuccess = false;
            //网页出错，隐藏加载动画
            hideLoading();
            showErrorPage();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 默认实现会取消加载
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String localUrl = url;
            Logger.debug(tag, "伪协议 " + localUrl);
            if (localUrl.contains("epipe://")) {
                PseudoProtocolEntity protocolEntity = PseudoProtocolParser.parse(localUrl,"epipe://");
                Logger.debug(tag, "protocolEntity=" + protocolEntity);
                handlePseudoProtocol(protocolEntity);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of sub-resources such as images or scripts are ignored; only the main
            // document shows the error page.
            if (!request.isForMainFrame()) {
                return;
            }
            Logger.debug(tag, "加载失败2");
            loadError = true;
            pageLoadSuccess = false;
            //网页出错，隐藏加载动画
            hideLoading();
            showErrorPage();
        }

    }


    private void handlePseudoProtocol(PseudoProtocolEntity protocolEntity) {
        // TextUtils.equals accepts a null mark, which then falls through to the subclass.
        if (TextUtils.equals("login_out", protocolEntity.getMark())) {
            LoginUtil.logout(getActivity());
        } else if (TextUtils.equals("reload", protocolEntity.getMark())) {
            loadUrl(lastUrl);
        } else {
            onPseudoProtocol(protocolEntity);
        }
    }

    /**
     * Receives every pseudo-protocol mark other than "login_out" and "reload".
     */
    public abstract void onPseudoProtocol(PseudoProtocolEntity protocolEntity);

    /**
     * Used as the log tag from onCreateView on.
     */
    protected abstract String getPageName();

    /**
     * Called from bindViews after every header field is looked up, so subclasses can use them.
     */
    public abstract void initHeader();

    /**
     * URL loaded on view creation and on reload().
     */
    public abstract String getUrl();

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {

        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            Logger.debug(tag, "title=" + s);
            // A title containing "error" in any case, e.g. "404 Error", shows the error page, but
            // loadError and pageLoadSuccess are left as they are.
            if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("error")) {
                showErrorPage();
            }

        }

    }

    private void initWebClients() {
        // New client instances are made for each web view, since releaseWebView drops the old
        // ones.
        webViewClient = new WebPageClient();
        chromeClient = new ChromeClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * 显示loading框
     */
    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading框
     */
    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hook for subclasses, called after the web view is released and before the superclass's
     * onDestroy.
     */
    protected void onRelease() {
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            releaseWebView();
        }
        onRelease();
        super.onDestroy();
    }

    private void bindViews(View view) {
        headBackButton = view.findViewById(R.id.head_back_action);
        headConfirmButton = view.findViewById(R.id.head_confirm_action);

        newMsgTip = view.findViewById(R.id.newMsg_tip);
        homeTip =  view.findViewById(R.id.home_tip);

        headTitle =  view.findViewById(R.id.head_text);
        // Cleared before initHeader so any title comes from the subclass.
        headTitle.setText("");

        headLayout = (ViewGroup) view.findViewById(R.id.rl_head);
        homeHead = (ViewGroup)view.findViewById(R.id.home_head);
        loginText = (TextView)view.findViewById(R.id.tv_login);
        headRightView =  view.findViewById(R.id.head_right_view);
        scanQrLayout = (AutoLinearLayout)view.findViewById(R.id.scan_qr);
        sysMessageLayout = (AutoLinearLayout)view.findViewById(R.id.sys_message);
        searchText = view.findViewById(R.id.tv_search);
        searchButton = view.findViewById(R.id.ib_search);
        scanQrButton = view.findViewById(R.id.ib_scan_qr);
        voiceSearchButton = view.findViewById(R.id.yuyin_search);
        sysMessageButton = view.findViewById(R.id.ib_sys_message);

        headRightView = (TextView) view.findViewById(R.id.head_right_view);
        // Hidden by default; initHeader runs afterwards and can show it.
        headRightView.setVisibility(View.INVISIBLE);

        //初始化title，subTitle
        initHeader();

    }

    /**
     * 同步Cookie
     *
     * @param url
     */
    public void syncCookies(String url) {
        Logger.debug(tag, "synCookies");
        // Without a login no cookie is set and the page loads without a token.
        if (BaseApplication.getLogin() == null) return;
        String token = BaseApplication.getLogin().getToken();
        // Only whether a token exists is logged, never its value.
        Logger.debug(tag, "synCookies token=" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (!TextUtils.isEmpty(token)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Set for the timeline URL; CookieManager files it under that URL's host and path.
            cookieManager.setCookie(url, "auth_token=" + token );
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * 加载url
     *
     * @param url
     */
    public void loadUrl(String url) {
        Logger.info(tag,"url "+ url);
        Logger.debug(tag,"页面加载开始.onCreate");
        // Keeping the error page out of lastUrl lets "reload" return to the page that failed.
        if(!TextUtils.equals("file:///android_asset/webpage/error.html",url))
        {
            lastUrl = url;
        }
        Logger.debug(tag, "url=" + url);
        // lastUrl holds the plain URL, so a fresh timeline is appended on every load.
        String tempurl = AppCommonUtil.appendTimeline(url);
        Logger.debug(tag, "tempurl=" + tempurl);
        syncCookies(tempurl);
        if (NetworkUtils.isNetworkAvailable()) {
            webView.loadUrl(tempurl);
        } else {
            // Offline, the URL is never requested; the error page is shown instead, and lastUrl
            // still records the URL for a later "reload".
            showErrorPage();
        }
    }


}
