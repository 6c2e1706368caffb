/*
 * Hosts the work-bench web page in the WebView inherited from BaseWebViewFragment and turns the
 * page's pseudo-protocol calls into native screens. getUrl chooses between a login page and the
 * work page from the loggedIn flag, which is refreshed from LoginUtil.restoreSavedLogin in
 * onCreate and on PENDING and LOGIN_SUCCESS events. Page reloads come from onCreateAnimation,
 * onResume and EventBus events, and animationShown is the shared flag that keeps the first two
 * from both reloading on one entry. onPseudoProtocol first hands the current token back to the
 * page, then dispatches on the entity's mark, mostly to DailyPaperActivity with a fixed hash route
 * and title. The fragment registers with EventBus in onCreate and unregisters in onRelease, so
 * those two calls must stay paired.
 */
package com.albetia.youguang.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.AttendanceStatisticsActivity;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.ManuFacturingActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.activity.OrginizationCreateActivity;
import com.albetia.youguang.activity.UsuallyWebViewActivity;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.im.ui.circle.BusinessCircleActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.HRSessionBean;
import com.albetia.youguang.model.ProtocolDataBean;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.step.OpenSportActivity;
import com.albetia.youguang.step.StepActivity;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.MimeTypeUtils;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Relies on inherited members that are not declared here: webView, the head views, viewCreated,
 * isVisible, pageLoadSuccess, mVolleyManager, reload, loadUrl and the loading-dialog methods.
 */
public class WorkBenchFragment extends BaseWebViewFragment{

    /**
     * Serves both as the page name returned by getPageName and as the log tag.
     */
    private String tag5 = "WorkBenchFragment";
    private String loginPageUrl = "https://apps.portal.example/app-https/5.4.5/#/Nologin";
    private String workPageUrl = "https://apps.portal.example/app-https/5.4.5/#/work?type=1";
    /**
     * Starts equal to the login page and is overwritten on every getUrl call, so it always holds
     * the last URL that getUrl returned.
     */
    private String currentUrl = "https://apps.portal.example/app-https/5.4.5/#/Nologin";
    private Context context2;
    /**
     * Cached result of LoginUtil.restoreSavedLogin; read by getUrl and by the create and search
     * branches, and refreshed only in onCreate and on PENDING or LOGIN_SUCCESS events.
     */
    private boolean loggedIn;
    /**
     * Set when a LOGIN_SUCCESS event carries Boolean false, deferring the refresh; onResume then
     * reloads the WebView page once and clears it.
     */
    private boolean reloadOnResume = false;
    /**
     * Shared guard between onCreateAnimation, onResume and onPause that lets only one of the entry
     * paths trigger reload().
     */
    private boolean animationShown = false;

    @Override
    public String getPageName() {
        return tag5;
    }

    @Override
    public String getUrl() {
        if(loggedIn){
            attachWebView();
            LogUtils.Logger.debug(tag5,"getUrl:"+currentUrl);
            return currentUrl = workPageUrl;
        }
        return currentUrl = loginPageUrl;
    }


    @Override
    public void initHeader() {
        headLayout.setVisibility(View.GONE);
        headBackButton.setVisibility(View.GONE);
        headLayout.setBackgroundResource(R.color.colorPrimary);
        headTitle.setText("工作台");
        headTitle.setTextColor(getResources().getColor(R.color.white));
        headRightView.setVisibility(View.GONE);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (viewCreated && isVisible) {
            // The restored login state is only tested here; it is not written back to loggedIn.
            if (!LoginUtil.restoreSavedLogin()) return;
            if (!pageLoadSuccess) {
                reload();
            }
            showErrorPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.Logger.debug(tag5,"WorkBenchFragment onCreate");
        super.onCreate(savedInstanceState);
        // Makes onEventMainThread receive events; the matching unregister is in onRelease.
        EventBus.getDefault().register(this);

        context2 = getActivity();
        loggedIn = LoginUtil.restoreSavedLogin();
        // Only checks and requests the fine-location permission; it does not touch the WebView.
        releaseWebView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter && !animationShown) {
            animationShown = true;
            reload();
        } else {
            animationShown = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    /**
     * Under this EventBus library, a method with this name is called on the main thread for each
     * posted EventBusData, so WebView calls here run on the UI thread.
     */
    public void onEventMainThread(EventBusData busdata) {
        LogUtils.Logger.debug(tag5,"EventBusData.EventAction="+busdata.getAction());
        // PENDING refreshes the cached login state before reloading, so getUrl picks the right
        // page for the new state.
        if (busdata.getAction() == EventBusData.EventAction.PENDING) {
            loggedIn = LoginUtil.restoreSavedLogin();
            reload();
        } else if(busdata.getAction() == EventBusData.EventAction.RECEIVEHELPMESSAGE){
            // These three actions only call a JavaScript function on the already loaded page; the
            // page itself is not reloaded.
            webView.loadUrl("JavaScript:epipe_message_callback()");
        } else if(busdata.getAction() == EventBusData.EventAction.RECEIVELEAVEMESSAGE){
            webView.loadUrl("JavaScript:epipe_affairs_callback()");
        } else if (busdata.getAction() == EventBusData.EventAction.UPDATE_WORK_BENCH) {
            webView.loadUrl("JavaScript:workUpdate()");
        } else if (busdata.getAction() == EventBusData.EventAction.LOGIN_SUCCESS) {
            // LOGIN_SUCCESS uses its message to pick the timing: Boolean true reloads now, Boolean
            // false defers to the next onResume, and null or any non-Boolean message reloads now.
            loggedIn = LoginUtil.restoreSavedLogin();
            if (busdata.getMsg() != null && busdata.getMsg() instanceof Boolean) {
                if ((Boolean) busdata.getMsg()) {
                    reload();
                } else {
                    reloadOnResume = true;
                }
            } else {
                reload();
            }
        }
    }

    private void releaseWebView() {
        // Granting the permission does nothing further; only a denial has a visible effect, a
        // short toast.
        SoulPermission.getInstance().checkAndRequestPermission("android.permission.ACCESS_FINE_LOCATION", new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                ToastUtils.showShortToast(context2, "定位权限被禁止,将无法位置信息");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        animationShown = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        showErrorPage();

        if (!animationShown) {
            reload();
            animationShown = true;
        }

        if (reloadOnResume) {
            // Unlike reload(), this reloads whatever page the WebView currently shows rather than
            // recomputing the URL.
            webView.reload();
            reloadOnResume = false;
        }
    }

    /**
     * Fetches the current user only when BaseApplication has no login or no info bean, so repeated
     * getUrl calls start no extra requests once the info exists. Loaded info and plain errors are
     * ignored here; only an access-token error logs the user out.
     */
    private void attachWebView() {
        if (BaseApplication.getLogin() == null || BaseApplication.getLogin().getInfoBean() == null) {
            UserInfoLoader userInfoLoader = new UserInfoLoader();
            userInfoLoader.setCallback(new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onInfoLoaded(UserInfoBean userInfoBean) {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onAccesstokenError() {
                    LoginUtil.logout(context2);
                }
            });

            userInfoLoader.fetchCurrentUserInfo();
        }
    }
    /**
     * Only runs signUpdate() on the loaded page; it is called from lazyLoad and onResume.
     */
    private void showErrorPage() {
        webView.loadUrl("JavaScript:signUpdate()");
    }

    @Override
    public void onPseudoProtocol(PseudoProtocolEntity entity) {
        LogUtils.Logger.info("dev","handleProtocolEntity:"+entity);


        if (BaseApplication.getLogin() != null) {
            String token = BaseApplication.getLogin().getToken();
            // The token is placed inside single quotes of the epipe_login_callback call; with no
            // login object the page gets no callback at all.
            webView.loadUrl("JavaScript:epipe_login_callback('" + token + "')");
        }

        if(TextUtils.equals("record", entity.getMark())){
            AttendanceActivity.launch(context2);
        } else if(TextUtils.equals("Maillist", entity.getMark())){
            AddressActivity.launch(context2);
        } else if (TextUtils.equals("newsdetail", entity.getMark())) {
            NewsdetailActivity.launch(getActivity(),entity);
        } else if(TextUtils.equals("login", entity.getMark())){
            LoginActivity.launch(context2);
        } else if(TextUtils.equals("outwork", entity.getMark())){
            // Both stored values are reset to empty strings before the outside-attendance screen
            // opens.
            SpUtil.put(context2, "applyId", "");
            SpUtil.put(context2, "content", "");

            AttendanceOutsideActivityNew.launch(context2);
        } else if (TextUtils.equals("daynews", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/daynews", entity.getMark(), "日报", entity.getData());
        } else if (TextUtils.equals("weeknews", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/weeknews", entity.getMark(), "周报", entity.getData());
        } else if (TextUtils.equals("monthnews", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/monthnews", entity.getMark(), "月报", entity.getData());
        } else if (TextUtils.equals("journal", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/journal", entity.getMark(),"工作汇报", entity.getData());
        }else if (TextUtils.equals("create", entity.getMark())){
            // Gated on the cached loggedIn flag rather than a fresh check; a logged-out user is
            // sent to the login screen instead.
            if (loggedIn){
                OrginizationCreateActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/create", entity.getMark(), "创建组织");
            }else {
                LoginActivity.launch(context2);
            }
        } else if (TextUtils.equals("search", entity.getMark())){
            if (loggedIn){
                OrginizationCreateActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/search", entity.getMark(), "搜索组织");
            }else {
                LoginActivity.launch(context2);
            }
        }else if (TextUtils.equals("message", entity.getMark())){

            MessageHelperActivity.launch(context2);

        } else if (TextUtils.equals("dailyreport", entity.getMark())){

            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/dailyreport", entity.getMark(), "企业日报", entity.getData());

        } else if (TextUtils.equals("energymonitoring", entity.getMark())){
            ManuFacturingActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/energymonitoring", entity.getMark(), "能源监控");

        } else if (TextUtils.equals("trendmonitoring", entity.getMark())){
            ManuFacturingActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/trendmonitoring", entity.getMark(), "趋势监控");

        }else if (TextUtils.equals("leave", entity.getMark())){

            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/leave", entity.getMark(), "请假", entity.getData());
        } else if (TextUtils.equals("unfinishAffair", entity.getMark())){

            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/unfinishAffair", entity.getMark(), "待办事宜", entity.getData());
        } else if (TextUtils.equals("finishAffair", entity.getMark())){

            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/finishAffair", entity.getMark(), "已办事宜", entity.getData());
        } else if (TextUtils.equals("myApply", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/myApply", entity.getMark(), "我的申请", entity.getData());

        }else if (TextUtils.equals("letterOfRequest", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/letterOfRequest", entity.getMark(), "请示函", entity.getData());

        }else if (TextUtils.equals("contract", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/contract", entity.getMark(), "合同", entity.getData());
        }
        else if (TextUtils.equals("goOutWork", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/goOutWork", entity.getMark(), "公出申请", entity.getData());
        }
        else if (TextUtils.equals("trip", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/trip", entity.getMark(), "出差申请", entity.getData());
        }
        else if (TextUtils.equals("erp", entity.getMark())){

            LogUtils.Logger.debug("dev","erp getMark "+entity.getMark()+" getUrl:"+entity.getUrl());

            // The entity URL is cut at its first "&token" before launch.
            String url = handlePseudoProtocol(entity);
            LogUtils.Logger.debug("dev"," url "+url);

            DailyPaperActivity.launch(context2, url, entity.getMark(), "云ERP", entity.getData());
        }
        else if (TextUtils.equals("crm", entity.getMark())){
            // The entity's URL is passed through MimeTypeUtils.refreshTokenInUrl instead of using
            // a fixed route.
            String url = MimeTypeUtils.refreshTokenInUrl(entity.getUrl());

            DailyPaperActivity.launch(context2, url, entity.getMark(), "MES", entity.getData());
        }
        else if (TextUtils.equals("wpa", entity.getMark())){
            // The stored token, or an empty string, is spliced in ahead of the data parameter.
            // Example: "a/b?data=x" gives dataIndex 5, the prefix "a/b" drops the character before
            // "data=", and the result is "a/b?token=T&data=x". When "data=" is missing (index -1)
            // or at index 0, the URL is used unchanged.
            String token = (String) SpUtil.get(BaseApplication.getAppContext(),"token","");
            String url = entity.getUrl();
            String replace2 = url;
            int dataIndex = url.indexOf("data=");
            if (dataIndex > 0) {
                String replace = url.substring(0,dataIndex-1);
                replace2 = replace+"?token="+token+"&"+url.substring(dataIndex,url.length());
            }

            DailyPaperActivity.launch(context2, replace2, entity.getMark(), "伟班", entity.getData());

        }
        else if (TextUtils.equals("crm_app", entity.getMark())){
            String url = MimeTypeUtils.refreshTokenInUrl(entity.getUrl());

            DailyPaperActivity.launch(context2, url, entity.getMark(), "云CRM", entity.getData());
        }
        else if (TextUtils.equals("workReport", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/workReport?type=1", entity.getMark(), "工作汇报", entity.getData());
        }
        else if (TextUtils.equals("mes", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/workReport?type=2", entity.getMark(), "智能制造", entity.getData());
        }
        else if (TextUtils.equals("dialog", entity.getMark())){
            Toast.makeText(getActivity(),"功能正在逐步开放，敬请期待~", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals("pay", entity.getMark())){
            DailyPaperActivity.launch(getActivity(), "https://apps.portal.example/app-https/5.4.5/#/pay", entity.getMark(), "缴费", entity.getData());
        }
        else if (TextUtils.equals("landscape", entity.getMark())){
            // Opens UsuallyWebViewActivity with the entity's own URL and title instead of a
            // DailyPaperActivity route.
            startActivity(new Intent(getActivity(), UsuallyWebViewActivity.class)
                    .putExtra("usuallyUrl",entity.getUrl())
                    .putExtra("title",entity.getTitle()));
        }
        else if (TextUtils.equals("stamp", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/stamp", entity.getMark(), "用印申请", entity.getData());
        }
        else if (TextUtils.equals("reimburse", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/reimburse", entity.getMark(), "报销申请", entity.getData());
        }
        else if (TextUtils.equals("payApply", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/payApply", entity.getMark(), "付款申请", entity.getData());
        }
        else if (TextUtils.equals("dimission", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/dimission", entity.getMark(), "离职申请", entity.getData());
        }
        else if (TextUtils.equals("borrow", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/borrow", entity.getMark(), "借款申请", entity.getData());
        }
        else if (TextUtils.equals("reception", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/reception", entity.getMark(), "公务接待申请", entity.getData());
        }
        else if (TextUtils.equals("absence", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/absence", entity.getMark(), "补卡申请", entity.getData());
        }
        else if (TextUtils.equals("companyWall", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/companyWall", entity.getMark(), "公司墙", entity.getData());
        }
        else if (TextUtils.equals("addWork", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/addWork", entity.getMark(), "常用应用添加", entity.getData());
        }
        else if (TextUtils.equals("neatenWork", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/neatenWork", entity.getMark(), "常用应用管理", entity.getData());
        }
        else if (TextUtils.equals("employee", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/employee", entity.getMark(), "人员需求申请", entity.getData());
        }
        else if (TextUtils.equals("car", entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/car", entity.getMark(), "用车申请", entity.getData());
        }else if (TextUtils.equals("total",entity.getMark())){
            // Same attendance screen as the record mark, but launched with the "total" argument.
            AttendanceActivity.launch(context2,"total");
        }
        else if (TextUtils.equals("exercise", entity.getMark())){
            // isOpenSport defaults to false, so until it is stored as true the setup screen
            // OpenSportActivity opens instead of StepActivity.
            if (!(Boolean) SpUtil.get(context2,"isOpenSport",false)){
                startActivity(new Intent(getActivity(),OpenSportActivity.class));
            }else{
                startActivity(new Intent(getActivity(),StepActivity.class));
            }
        }else if (TextUtils.equals("agenda",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/agenda", entity.getMark(), "日程安排", entity.getData());
        }
        else if (TextUtils.equals("project",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/project", entity.getMark(), "项目立项申请", entity.getData());
        }
        else if (TextUtils.equals("regular",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/regular", entity.getMark(), "员工转正申请", entity.getData());
        }
        else if (TextUtils.equals("copy",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/copy", entity.getMark(), "我的抄送", entity.getData());
        }else if (TextUtils.equals("meal",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/meal", entity.getMark(), "就餐申请", entity.getData());
        }
        else if (TextUtils.equals("document",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/document", entity.getMark(), "行文呈批件申请", entity.getData());
        }
        else if (TextUtils.equals("enterprise", entity.getMark())){
            // Opens the business circle with circle_type 0.
            Intent intent = new Intent(context2,BusinessCircleActivity.class);
            intent.putExtra("circle_type",0);
            startActivity(intent);
        } else if (TextUtils.equals("overtime",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/overtime", entity.getMark(), "加班申请", entity.getData());
        } else if (TextUtils.equals("position",entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/position", entity.getMark(), "调岗申请", entity.getData());
        }
        else if (TextUtils.equals("openurl", entity.getMark())){
            // Needs non-empty JSON data; its url and name become the target and title. Malformed
            // JSON is caught and printed, so nothing opens, and empty data is ignored silently.
            if (!TextUtils.isEmpty(entity.getData())) {
                LogUtils.Logger.debug("dev","通用跳转 "+entity.getMark()+" getUrl:"+entity.getUrl()+" getData:"+entity.getData().toString());
                try{
                    Gson gson = new Gson();
                    ProtocolDataBean protocol = gson.fromJson(entity.getData(), ProtocolDataBean.class);
                    if (protocol != null) {
                        String url = protocol.getUrl();
                        DailyPaperActivity.launch(context2, url , entity.getMark(), protocol.getName(), entity.getData());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        else if (TextUtils.equals("buy", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/buy", entity.getMark(), "采购申请", entity.getData());
        }
        else if (TextUtils.equals("material", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/material", entity.getMark(), "物品领用申请", entity.getData());
        }
        else if (TextUtils.equals("selectgroup", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/selectgroup", entity.getMark(), "选择组织", entity.getData());
        }
        else if (TextUtils.equals("myOrganization", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/myOrganization", entity.getMark(), "我的组织", entity.getData());
        }
        else if (TextUtils.equals("approvalRecords", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/approvalRecords", entity.getMark(), "审批记录", entity.getData());
        }
        else if (TextUtils.equals("cloud_file", entity.getMark())) {
            CloudDiskActivity.launch(context2);
        }else if (TextUtils.equals("erpPermission", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/erpPermission", entity.getMark(), "ERP权限异动", entity.getData());
        }
        else if (TextUtils.equals("hrReport", entity.getMark())) {
            // The launch happens later, asynchronously, once the HR session request returns.
            requestHrSession(entity);
        }

        else if (TextUtils.equals("xiaomao", entity.getMark())) {

            // Drops everything from the first "&data=". Example: "p?x=1&data=abc" becomes "p?x=1";
            // an empty, null or data-free URL passes through unchanged.
            String url = entity.getUrl();
            String url2;
            if (!TextUtils.isEmpty(url) && url.contains("&data=")) {
                url2 = url.substring(0, url.indexOf("&data="));
            } else {
                url2 = url;
            }
            DailyPaperActivity.launch(context2, url2, entity.getMark(), "小猫停车", entity.getData());
        }


        else if (TextUtils.equals("oaMenu", entity.getMark())) {
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/oaMenu", entity.getMark(), "自定义审批", entity.getData());
        }
        else if (TextUtils.equals("attendanceStatistics", entity.getMark())) {
            Log.e("dev", "WEB_ATTENDANCE_STATICS" + entity);
            AttendanceStatisticsActivity.launch(context2);
        }
        else if (TextUtils.equals("performance",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/performance", entity.getMark(), "绩效考核", entity.getData());
        }

        else if (TextUtils.equals("archAplly",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/archAplly", entity.getMark(), "档案借阅", entity.getData());
        }
        else if (TextUtils.equals("archMoveApply",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/archMoveApply", entity.getMark(), "档案移交", entity.getData());
        }


        else if (TextUtils.equals("workUpdate", entity.getMark())) {
            Log.e("dev", "workUpdate ");
            // When the apply-org type string equals "6" the current page is reloaded in place;
            // otherwise getUrl recomputes the login or work URL, which may also start a user-info
            // fetch.
            if ("6".equalsIgnoreCase(BaseApplication.getApplyOrgType())){
                webView.reload();
            }else {
                loadUrl(getUrl());
            }
            //待办事宜 首页数字变化
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_HOME_TODO_NUMBER, null));

            // onEventMainThread here handles neither of these two actions, so posting them does
            // not re-enter this fragment.
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_ORGANIZATION_REQUEST,"workUpdate"));

        }
        /***会议通知*/
        else if (TextUtils.equals("meeting",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/meeting", entity.getMark(), "会议通知", entity.getData());
        }

        else if (TextUtils.equals("meetingList",entity.getMark())){
            DailyPaperActivity.launch(context2, "https://apps.portal.example/app-https/5.4.5/#/meetingList", entity.getMark(), "会议列表", entity.getData());
        }

        else if (TextUtils.equals("enterMeeting",entity.getMark())){
         //进入会议
            String data = entity.getData();

        }


    };




   // Strips the token part from the end of the url
   private String handlePseudoProtocol(PseudoProtocolEntity entity) {
       // Example: "p?a=1&token=xyz&b=2" gives "p?a=1", so any parameters after the token are lost
       // as well; a null or empty URL is returned as is.
       String  url = entity.getUrl();
       String url2;
       if (!TextUtils.isEmpty(url) && url.contains("&token")){
           url2=  url.substring(0,url.indexOf("&token"));
       }else {
           url2 = url;
       }
       return url2;
   }

    /**
     * Shows a loading dialog and posts an empty parameter map under the request tag
     * GET_SESSION_ID; both callbacks dismiss the dialog first, so it cannot stay open after either
     * outcome.
     */
    private void requestHrSession(PseudoProtocolEntity entity) {
        showLoadingDialog();

        HashMap<String, String> params = new HashMap<>();
        String url = "https://apps.portal.example/member/v3/work/getHrSeesionId";

        mVolleyManager.post(url,params,"GET_SESSION_ID",new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                dismissLoadingDialog();
                // Uses the application context, so the toast does not depend on the fragment still
                // being attached.
                ToastUtils.showShortToast(BaseApplication.getAppContext(),"请求失败，请检查网络");

            }

            @Override
            public void onSucceed(String response) {
                dismissLoadingDialog();

                try {
                    Gson gson = new Gson();
                    HRSessionBean hrSessionBean = gson.fromJson(response, HRSessionBean.class);
                    // A null bean or null body ends silently with no screen opened and no message
                    // shown.
                    if (hrSessionBean == null)
                        return;
                    if (hrSessionBean.getB() == null)
                        return;
                    //保存session id 到sp
                    if (!TextUtils.isEmpty(hrSessionBean.getB().getHrSessionValue())){
                        // Only a non-empty session value is stored under hr_session_id; an empty
                        // one leaves any earlier value in place, and the launch below still
                        // happens.
                        SpUtil.put(BaseApplication.getAppContext(),"hr_session_id",hrSessionBean.getB().getHrSessionValue());
                    }

                    String url = entity.getUrl();
                    String url2;
                    // Same "&data=" truncation as the xiaomao branch.
                    if (!TextUtils.isEmpty(url) && url.contains("&data=")) {
                        url2 = url.substring(0, url.indexOf("&data="));
                    } else {
                        url2 = url;
                    }
                    DailyPaperActivity.launch(context2, url2, entity.getMark(), "HR报表", entity.getData());

                } catch (Exception e) {
                    // Parse or launch failures are printed and swallowed, so the user sees no
                    // feedback beyond the dismissed dialog.
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }



}
