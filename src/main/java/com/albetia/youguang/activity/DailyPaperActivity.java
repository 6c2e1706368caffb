/*
 * Hosts a web page in a WebView and serves its native requests. handleProtocolEntity routes each
 * PseudoProtocolEntity by its mark to another screen, a picker, a payment SDK, printing, the QR
 * scanner or a live meeting, and results go back to the page as global JavaScript calls. The
 * launch intent supplies url, mark, title and data; mark picks the bar colors and header, title2
 * the header text. Fields carry state across asynchronous steps: protocolEntity3 picks the upload
 * callback, orderSn and unionPayPending tie payment results to their order, and roomId, hostId,
 * meetingId and rtcToken feed the meeting flow into LiveActivity.
 */
package com.albetia.youguang.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ImageUploadHelper;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.pay.PayResult;
import com.albetia.youguang.popup.AreaSelectPopup;
import com.albetia.youguang.util.CodecUtil;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ScanResultHandler;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.DebugLog;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.im.util.DisplayUtil;
import com.albetia.youguang.live.ac.LiveActivity;
import com.albetia.youguang.live.ac.RtcBaseActivity;
import com.albetia.youguang.model.AliPayEntity;
import com.albetia.youguang.model.AreaSelected;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.model.NewBean;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.model.liveRoomTokenEntry;
import com.albetia.youguang.view.datePickDialog.DatePickCallback;
import com.albetia.youguang.view.datePickDialog.DatePickDialog2;
import com.albetia.youguang.view.datePickDialog.DatePickListener;
import com.albetia.youguang.view.datePickDialog.bean.DateType;
import com.albetia.youguang.zxing.ScanQrCodeActivity;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.unionpay.UPPayAssistEx;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Members such as webView, headLayout, titleText, confirmButton, contentWrapper, mark, pageUrl,
 * mActivity, mVolleyManager and fileChooserShown are used here but not declared here. Requests
 * from the page arrive in handleProtocolEntity, and replies to the page are JavaScript calls on
 * webView.
 */
public class DailyPaperActivity extends BaseWebViewActivity {
    /**
     * Order number of the payment in progress, read from the AliPayEntity in the request data by
     * both payment branches. It goes into the payParticulars route when a result comes back. It
     * keeps its previous value, null at first, when a payment request carries no data.
     */
    private String orderSn;
    /**
     * Created in logout(), which initDefaultToolBar calls last; handleProtocolEntity checks it for
     * null, so camera and upload requests do nothing until the toolbar has been set up.
     */
    private ImageUploadHelper uploader;
    /**
     * Built on the first showDatePicker call and reused afterwards, so its settings and its
     * confirm listener are applied only once.
     */
    private DatePickDialog2 datePicker;
    /**
     * Last request from the page. It starts as an empty entity rather than null so onFileUploaded
     * can read its mark before any request, and each call to handleProtocolEntity overwrites it.
     */
    private PseudoProtocolEntity protocolEntity3 = new PseudoProtocolEntity();
    /**
     * Created on the first showAreaPop call and reused afterwards.
     */
    private AreaSelectPopup areaPopup;

    /**
     * Request code for the scanner started in destroyWebView. onActivityResult tests it before the
     * RESULT_OK check, so the page gets code_back even when the scan did not end with RESULT_OK.
     */
    public static final int SCAN_QR_REQUEST_CODE = 112;
    /**
     * Title extra exactly as received, still URL-encoded. It is decoded for display, and several
     * branches compare it with literals to choose orientation, header visibility, back-key
     * handling and the shape of detail-page addresses.
     */
    private String title2;

    /**
     * Channel name of the meeting, taken from the request data in the enterMeeting branch and also
     * set as the engine's channel name.
     */
    private String roomId;
    /**
     * Token returned by the rtcToken endpoint, stored here and in RtcBaseActivity before
     * LiveActivity is opened.
     */
    private String rtcToken;

    /**
     * Meeting and host ids from the enterMeeting request, forwarded as extras to LiveActivity.
     */
    private String meetingId;
    private String hostId;

    /**
     * Decodes the title, then picks a status bar and header color from mark, hides or shows the
     * header, and finally creates the upload helper. The branches are tested in order and the
     * first match wins; TextUtils.equals returns false for a null mark, so null falls through to
     * the last branch.
     */
    @Override
    public void initDefaultToolBar() {
        String title;
        if (!TextUtils.isEmpty(title2)) {
            // URLDecoder turns %XX sequences into UTF-8 characters and '+' into a space, so
            // "a+b%21" becomes "a b!".
            try {
                title = URLDecoder.decode(title2, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                title = "";
            }
        } else {
            title = "";
        }
        // A null or empty title leaves the header text empty.
        titleText.setText(title);
        Logger.log("DailyPaperActivity", "mark" + mark);

        // back holds a color resource id, not a color value; color is the same id and is used for
        // both the status bar and the header background.
        int back, color;

        // Most branches hide the header bar; only unfinishAffair, finishAffair and copy make it
        // visible, each with a search button.
        if (TextUtils.equals("", mark)) {
            back = R.color.weeknews_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("power", mark)) {
            back = R.color.weeknews_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("oaMenu", mark)) {
            back = R.color.colorPrimary;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("monthnews", mark)
                || TextUtils.equals("searchMore", mark)
                || TextUtils.equals("recruitmentApprovalDetails", mark)
                || TextUtils.equals("oaForm", mark) || TextUtils.equals("oaDetails", mark)) {
            back = R.color.monthnews_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("journal", mark)) {
            back = R.color.journal_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("dailyreport", mark)
                || TextUtils.equals("trip", mark)
                || TextUtils.equals("tripDetails", mark)
                || TextUtils.equals("earlyList", mark)
                || TextUtils.equals("daynews", mark)
                || TextUtils.equals("pay", mark)
                || TextUtils.equals("stamp", mark)
                || TextUtils.equals("stampDetails", mark)
                || TextUtils.equals("dimission", mark)
                || TextUtils.equals("dimissionDetails", mark)
                || TextUtils.equals("companyWall", mark)
                || TextUtils.equals("addWork", mark)
                || TextUtils.equals("neatenWork", mark)
                || TextUtils.equals("employee", mark)
                || TextUtils.equals("planDetails", mark)
                || TextUtils.equals("meetingDetails", mark) || TextUtils.equals("agenda", mark) ||
                TextUtils.equals("plan", mark) || TextUtils.equals("meeting", mark) || TextUtils.equals("memo", mark) ||
                TextUtils.equals("regularDetails", mark) || TextUtils.equals("regular", mark) || TextUtils.equals("document",
                mark) || TextUtils.equals("documentDetails", mark) || TextUtils.equals("recruitmentApproval", mark) ||
                TextUtils.equals("performance", mark) || TextUtils.equals("performanceDetails", mark) ||
                TextUtils.equals("archAplly", mark) || TextUtils.equals("archMoveApply", mark) ||
                TextUtils.equals("submitArchAplly", mark) || TextUtils.equals("submitArchMoveApply", mark) ||
                TextUtils.equals("archApllyDetails", mark) || TextUtils.equals("archMoveApplyDetails", mark) ||
                TextUtils.equals("meetingList", mark)) {
            back = R.color.daynews_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("", mark)
                || TextUtils.equals("", mark)) {
            back = R.color.crmColor;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("", mark)) {
            back = R.color.crmAPPColor;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("leave", mark) || TextUtils.equals("contract", mark)
                || TextUtils.equals("contractDetails", mark) || TextUtils.equals("leaveDetails", mark)
                || TextUtils.equals("receptionDetails", mark)
                || TextUtils.equals("reception", mark)
                || TextUtils.equals("oaSearch", mark)
                || TextUtils.equals("overtime", mark)
                || TextUtils.equals("overtimeDetails", mark)
        ) {
            back = R.color.leave_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("payApply", mark)
                || TextUtils.equals("payApplyDetails", mark)
                || TextUtils.equals("absence", mark)
                || TextUtils.equals("absenceDetails", mark)
                || TextUtils.equals("myApply", mark)
                || TextUtils.equals("meal", mark)
                || TextUtils.equals("mealDetails", mark)
                || TextUtils.equals("position", mark)
                || TextUtils.equals("positionDetails", mark)
                || TextUtils.equals("material", mark)
                || TextUtils.equals("materialDetails", mark)
                || TextUtils.equals("approvalRecords", mark)
                || TextUtils.equals("erpPermission", mark)
                || TextUtils.equals("erpPermissionDetails", mark)
        ) {
            back = R.color.myApply_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("unfinishAffair", mark) ) {
            // The last argument becomes the type query value of the oaSearch page: 1 here, 2 for
            // finishAffair and 3 for copy.
            back = R.color.unfinishAffair_color;
            headLayout.setVisibility(View.VISIBLE);
            showSearchButton("oaSearch", "", 1);
        } else if (TextUtils.equals("finishAffair", mark) ) {
            headLayout.setVisibility(View.VISIBLE);
            showSearchButton("oaSearch", "\u5df2\u529e\u5ba1\u6279\u641c\u7d22", 2);
            back = R.color.finishAffair_color;
        } else if (TextUtils.equals("copy", mark)) {
            headLayout.setVisibility(View.VISIBLE);
            showSearchButton("oaSearch", "", 3);
            back = R.color.daynews_color;
        } else if (TextUtils.equals("", mark)
                || TextUtils.equals("letterOfRequest", mark)
                || TextUtils.equals("checkmap", mark)
        ) {
            back = R.color.myApply_color;
            headLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("goOutWork", mark) || TextUtils.equals("goOutWorkDetails", mark)
                || TextUtils.equals("reimburse", mark) || TextUtils.equals("reimburseDetails", mark)
                || TextUtils.equals("borrow", mark) || TextUtils.equals("borrowDetails", mark)
                || TextUtils.equals("", mark) || TextUtils.equals("carDetails", mark)
                || TextUtils.equals("project", mark) || TextUtils.equals("projectDetails", mark)
                || TextUtils.equals("employeeDetails", mark) || TextUtils.equals("buy", mark)
                || TextUtils.equals("buyDetails", mark)
        ) {
            headLayout.setVisibility(View.GONE);
            back = R.color.finishAffair_color;
        } else if (TextUtils.equals("workReport", mark) || TextUtils.equals("", mark)
                || TextUtils.equals("selectgroup", mark)
                || TextUtils.equals("myOrganization", mark)
        ) {
            headLayout.setVisibility(View.GONE);
            back = R.color.colorPrimary;
        } else if (TextUtils.equals("hrReport", mark)
                || TextUtils.equals("", mark)
        ) {
            back = R.color.hrReportColor;
            headLayout.setVisibility(View.GONE);
        } else {
            // Any other mark, including null, gets the primary color and leaves the header
            // visibility as it already was.
            back = R.color.colorPrimary;
        }

        color = back;
        // ImmersionBar tints the status bar with the resource color and, with
        // fitsSystemWindows(true), pads the content so it does not lie under the bar. init()
        // applies the settings, and onDestroy releases them.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(color);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        headLayout.setBackgroundResource(color);
        // Runs last, so the upload helper exists before the page can ask for the camera or an
        // upload.
        logout();
    }

    // Creates the upload helper and forwards finished uploads to the page.
    private void logout() {
        // A fresh helper replaces any earlier one each time toolbar setup runs. Its listener
        // forwards successful uploads to the page, while onPre and onError do nothing.
        uploader = new ImageUploadHelper(this);
        uploader.setUploadListener(new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onPre() {

            }

            @Override
            public void onUploadSuccess(String url, long mFileSize, String mFileName) {
                Logger.log("DailyPaperActivity", "onSuccess url=" + url);
                onFileUploaded(url, mFileSize, mFileName);
            }

            @Override
            public void onAccesstokenError() {
                // An access token error from the upload service ends the login session through
                // LoginUtil.
                LoginUtil.logout(DailyPaperActivity.this);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Lets the base class read the intent first, since pageUrl is logged right after. It then
     * keeps the raw title and applies the orientation rule; a null intent changes nothing here.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Logger.debug(DailyPaperActivity.class.getName(), pageUrl);
        if (intent != null) {
            intent.getBooleanExtra("isShowTitle", true);
            title2 = intent.getStringExtra("title");
            applyDisplayOrientation();
        }
    }

    /**
     * Unlocks screen rotation for pages whose decoded title matches the literal, and shows a long
     * toast when system auto-rotate is off. A null title2 makes URLDecoder throw, and the catch
     * only logs it.
     */
    private void applyDisplayOrientation() {
        try {
            String fixTitle = URLDecoder.decode(title2, "utf-8");
            if (TextUtils.equals(fixTitle, "")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (!DisplayUtil.isScreenAutoRotate(this)) {
                    ToastUtils.showLongToast(this, "\u624b\u673a\u81ea\u52a8\u65cb\u8f6c\u5c1a\u672a\u5f00\u542f");
                }
            }
        } catch (Exception ex) {
            Logger.log("dev", " surveillance error" + ex.getLocalizedMessage());
        }
    }

    /**
     * Receives EventBus events and forwards each one to the page as a JavaScript call, except
     * FINISHACTIVITY, which closes this screen. Actions not listed here are ignored.
     */
    @Override
    protected void handEventBus(EventBusData eventBusData) {
        Logger.log("DailyPaperActivity", "EventBusData.EventAction=" + eventBusData.getAction());
        if (eventBusData.getAction() == EventBusData.EventAction.FINISHACTIVITY) {
            Logger.log("DailyPaperActivity", "EventBusData FINISHACTIVITY~" + DailyPaperActivity.class.getSimpleName());
            finish();
        } else if (eventBusData.getAction() == EventBusData.EventAction.DELPHOTO) {
            int index = (int) eventBusData.getMsg();
            Logger.log("DailyPaperActivity", "index=" + index);
            // The index is an int, so it goes into the script without escaping; the "JavaScript:"
            // scheme in loadUrl runs the call inside the current page.
            webView.loadUrl("JavaScript:epipe_removephoto_callback('" + index + "')");

        } else if (eventBusData.getAction() == EventBusData.EventAction.JOURNALDEL) {
            String id = (String) eventBusData.getMsg();
            // The id is escaped because it sits inside single quotes in the script.
            webView.evaluateJavascript("epipe_getid_callback('" + escapeJs(id) + "')", null);

        } else if (eventBusData.getAction() == EventBusData.EventAction.SELECTDESTINATION) {
            // Events carrying any other payload are dropped before the cast.
            if (!(eventBusData.getMsg() instanceof PoiInfo)) {
                return;
            }
            PoiInfo poiInfo = (PoiInfo) eventBusData.getMsg();
            Logger.log("DailyPaperActivity", "poiInfo.name=" + poiInfo.name + "address" + poiInfo.address
                    + "longitude" + poiInfo.location.longitude + "latitude" + poiInfo.location.latitude);
            // Name and address are escaped, while longitude and latitude are written as plain
            // numbers in quotes; for example, 116.4 becomes '116.4'.
            webView.evaluateJavascript("epipe_site_callback('" + escapeJs(poiInfo.name) + "','" + escapeJs(poiInfo.address) + "','"
                    + poiInfo.location.longitude + "','" + poiInfo.location.latitude + "')", null);

        } else if (eventBusData.getAction() == EventBusData.EventAction.EDITAREA) {
            AreaSelected areaSelected = (AreaSelected) eventBusData.getMsg();
            Gson gson = new Gson();
            // The selected area is sent to the page as Gson JSON inside a quoted string argument.
            String jsonString = gson.toJson(areaSelected);
            Logger.log("DailyPaperActivity", "areaSelected=" + areaSelected + "  jsonString=" + jsonString);
            webView.loadUrl("JavaScript:epipe_address_callback('" + jsonString + "')");

        } else if (eventBusData.getAction() == EventBusData.EventAction.GET_SELECT_CLOUD_FILE) {
            // Files picked from cloud storage go through the same callback as fresh uploads, one
            // call per file in list order. A null or empty list sends nothing.
            List<CloudFileBean> list = (List<CloudFileBean>) eventBusData.getMsg();
            if (list != null && list.size() > 0) {
                long fileSizes = 0L;
                for (CloudFileBean entity : list) {
                    try {
                        // The size arrives as text and is parsed to a long for the callback.
                        fileSizes = Long.valueOf(entity.getFileSizes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onFileUploaded(entity.getFileUrls(), fileSizes, entity.getFileNames());
                }
            }
        }
    }


    /**
     * Handles three kinds of results. The QR scan is matched by request code whatever the result
     * code is. Only with RESULT_OK do an upload pick go to the uploader and a pending UnionPay
     * payment get its outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_QR_REQUEST_CODE) {
            // ScanResultHandler pulls the scanned text from the result intent; the text is escaped
            // and passed to the page's code_back function.
            String resultData = ScanResultHandler.getScanResultText(mActivity, data);
            Logger.print("" + resultData);
            webView.evaluateJavascript("code_back('" + escapeJs(resultData) + "')", null);
        }else {
            if (RESULT_OK != resultCode) {
                return;
            } else {
                // fileChooserShown is cleared before every pick dialog opened in
                // handleProtocolEntity, so those results reach the uploader; while it is set, the
                // uploader is not called.
                if (uploader != null && !fileChooserShown) {
                    uploader.onActivityResult(requestCode, data);
                }
                // unionPayPending is 1 only after the unionpayUrl branch started a payment, so
                // other results skip this block. A non-OK result returns above and leaves the flag
                // at 1.
                if (unionPayPending == 1) {
                    String payResult = null;
                    if (data != null) {
                        // The UnionPay plug-in reports its outcome in the pay_result extra, which
                        // is compared without regard to case with success, fail and cancel.
                        payResult = data.getExtras().getString("pay_result");
                        String msg = "";

                        if (payResult.equalsIgnoreCase("success")) {
                            msg = "";
                            Logger.log("DailyPaperActivity", "\u94f6\u8054\u652f\u4ed8\u6210\u529f\u56de\u8c03https://apps.oa-portal.example/app-https/5.4.5/#/payParticulars?orderNo=" + orderSn + "&payFinish=1");
                            // On success the page moves to the payParticulars route for orderSn
                            // with payFinish=1, the same address the Alipay handler loads.
                            webView.loadUrl("https://apps.oa-portal.example/app-https/5.4.5/#/payParticulars?orderNo=" + orderSn + "&payFinish=1");
                            Logger.log("DailyPaperActivity", "\u94f6\u8054\u652f\u4ed8\u6210\u529f\u56de\u8c03https://apps.oa-portal.example/app-https/5.4.5/#/payParticulars?orderNo=" + orderSn + "&payFinish=1");


                        } else if (payResult.equalsIgnoreCase("fail")) {
                            msg = "";
                        } else if (payResult.equalsIgnoreCase("cancel")) {
                            msg = "\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8";
                        }
                        // The dialog appears for every outcome, including an unrecognized
                        // pay_result, with msg as its text; its only button just dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DailyPaperActivity.this);
                        builder.setTitle("");
                        builder.setMessage(msg);
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    // Cleared after handling, so a later unrelated result is not taken for a
                    // UnionPay payment.
                    unionPayPending = 0;
                }
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value returns null, which string concatenation then writes as the word null
        // inside the quotes of the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. Escaping the quote first would make the backslash pass
        // double the backslash just added, turning "it's" into it\\'s, which closes the literal.
        // In this order "it's" becomes it\'s, and a line break becomes the two characters \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Receives the Alipay result map posted from payThread. A Handler built without a looper binds
     * to the thread that constructed the activity. The handler wraps the map in a PayResult, logs
     * its result text and loads the payParticulars route for orderSn whatever the outcome.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            String resultInfo = payResult.getResult();

            webView.loadUrl("https://apps.oa-portal.example/app-https/5.4.5/#/payParticulars?orderNo=" + orderSn + "&payFinish=1");
            Logger.log("DailyPaperActivity****", "https://apps.oa-portal.example/app-https/5.4.5/#/payParticulars?orderNo=" + orderSn + "," + resultInfo );
        }
    };

    /**
     * Set to 1 while a UnionPay payment started here waits for onActivityResult, and 0 otherwise.
     */
    private int unionPayPending = 0;

    /**
     * Hands the order string to the UnionPay plug-in; its result arrives in onActivityResult.
     */
    private void payWithUnionPay(String payStr) {
        String mode = "00";
        UPPayAssistEx.startPay(this, null, null, payStr, mode);
    }

    /**
     * Alipay's payV2 blocks until the payment ends, so it runs on a new thread. That thread posts
     * the result map to payHandler as a message with what = 1.
     */
    private void payWithAlipay(String payStr) {
        Logger.log("DailyPaperActivity", payStr);

        final String orderInfo = payStr;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DailyPaperActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Routes one request from the page by its mark. Marks are tested in order, the first match
     * runs, and unknown marks do nothing. Three shapes repeat: a list mark opens a new
     * DailyPaperActivity on its route with the request data, a details mark opens the details
     * route with the id plus goWork and pushId, and a submit mark opens the details route and
     * finishes this screen.
     */
    @Override
    public void handleProtocolEntity(PseudoProtocolEntity entity) {
        Logger.debug("DailyPaperActivity", "handleProtocolEntity= " + entity);
        // Stored before anything else so that onFileUploaded, which runs later when an upload
        // finishes, sees this request's mark.
        protocolEntity3 = entity;
        Gson gson = new Gson();
        NewBean newBeans = new NewBean();
        String pushId = "";
        // Data is parsed as a NewBean for every mark except enterMeeting, whose data is used as a
        // room id. Gson exceptions from malformed data leave this method. Without data newBeans
        // stays a blank NewBean, and pushId stays empty unless the data holds a non-empty one.
        if (!TextUtils.isEmpty(protocolEntity3.getData())
                && !"enterMeeting".equals(protocolEntity3.getMark())) {
            newBeans = gson.fromJson(entity.getData(), NewBean.class);
            if (newBeans.getPushId() != null && !newBeans.getPushId().isEmpty()) {
                pushId = newBeans.getPushId();
            }
        }
        Logger.debug("DailyPaperActivity", "data next  " + protocolEntity3);
        String selectNum;
        String uploadUrl;
        // camera passes false to showPickDialog. addAccessory and upload pass true, except type
        // "1", which uses the one-argument form.
        if (TextUtils.equals("camera", protocolEntity3.getMark())) {
            if (uploader != null) {
                fileChooserShown = false;
                uploader.showPickDialog(contentWrapper, false);
            }
        } else if (TextUtils.equals("imgdetail", protocolEntity3.getMark())) {
            try {
                // For imgdetail the url field carries JSON for an ImageDetailEntity; a null result
                // or a parse error opens nothing.
                ImageDetailEntity imageDetailEntity = new Gson().fromJson(protocolEntity3.getUrl(), ImageDetailEntity.class);
                if (imageDetailEntity == null) {
                    return;
                }
                Logger.log("DailyPaperActivity", "imageDetailEntity~" + imageDetailEntity);
                ImageGalleryActivity.launch(this, imageDetailEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("downloadFile", protocolEntity3.getMark())) {
            try {
                // downloadFile reads the same ImageDetailEntity JSON and hands its data list to
                // FileUtils.downloadFiles.
                ImageDetailEntity attachEntity = new Gson().fromJson(protocolEntity3.getUrl(), ImageDetailEntity.class);
                if (attachEntity == null) {
                    return;
                }
                Logger.log("DailyPaperActivity", "attachDetailEntity~" + attachEntity);
                FileUtils.downloadFiles(this, attachEntity.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("addAccessory", protocolEntity3.getMark())
                || TextUtils.equals("upload", protocolEntity3.getMark())) {
            if (uploader != null) {
                fileChooserShown = false;
                if (TextUtils.equals("1", protocolEntity3.getType())) {
                    uploader.showPickDialog(contentWrapper);
                } else {
                    uploader.showPickDialog(contentWrapper, true);

                }
            }
        } else if (TextUtils.equals("history_back", protocolEntity3.getMark())) {
            // history_back closes the whole screen rather than stepping back in WebView history,
            // unlike pending, which goes back first when it can.
            showImageChooser();
            finish();
        } else if (TextUtils.equals("journaldetail", protocolEntity3.getMark())) {
            // The journal id is appended to the journaldetail route, and the page opens in
            // JournalDetailActivity rather than here.
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/journaldetail?id=";
            uploadUrl = selectNum + entity.get_id();
            JournalDetailActivity.launch(this, uploadUrl, "journaldetail", "");
        } else if (TextUtils.equals("login_out", entity.getMark())) {

            LoginUtil.logout(this);

        } else if (TextUtils.equals("userinfo", entity.getMark())) {
            // userinfo opens a contact page only when the request has an id.
            if (!TextUtils.isEmpty(entity.get_id())) {
                PersonMaillistActivity.launch(this, entity.get_id());
            }
        } else if (TextUtils.equals("getLeaveTime", entity.getMark())) {
            // Opens the date-time picker; the chosen time comes back to the page through
            // epipe_leavetime_callback.
            showDatePicker("");
        } else if (TextUtils.equals("leave", entity.getMark())) {
            // Each list mark opens a new DailyPaperActivity on its own route with the id in that
            // route's id parameter, for example leave with id 7 gives #/leave?leaveId=7. The
            // request data is passed along as the data extra.
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/leave?leaveId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "leave", "", entity.getData());
        } else if (TextUtils.equals("contract", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/contract?contractId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "contract", "", entity.getData());
        } else if (TextUtils.equals("letterOfRequest", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/letterOfRequest?letterId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "letterOfRequest", "", entity.getData());
        } else if (TextUtils.equals("goOutWork", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/goOutWork?outsideId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "goOutWork", "", entity.getData());
        } else if (TextUtils.equals("trip", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/trip?tripId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "trip", "", entity.getData());
        } else if (TextUtils.equals("stamp", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/stamp?stampId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "stamp", "", entity.getData());
        } else if (TextUtils.equals("reimburse", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/reimburse?reimburseId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "reimburse", "", entity.getData());
        } else if (TextUtils.equals("payApply", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/payApply?payApplyId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "payApply", "", entity.getData());
        } else if (TextUtils.equals("dimission", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/dimission?dimissionId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "dimission", "", entity.getData());
        } else if (TextUtils.equals("borrow", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/borrow?borrowId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "borrow", "", entity.getData());
        } else if (TextUtils.equals("reception", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/reception?receptionId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "reception", "\u516c\u52a1\u63a5\u5f85\u7533\u8bf7", entity.getData());
        } else if (TextUtils.equals("absence", entity.getMark())) {
            selectNum = "https://apps.oa-portal.example/app-https/5.4.5/#/absence?absenceId=";
            uploadUrl = selectNum + entity.get_id();
            launch(this, uploadUrl, "absence", "", entity.getData());
        } else if (TextUtils.equals("borrowDetails", entity.getMark())) {

            // Detail routes choose between two address forms. When title2 matches the literal, the
            // literal sits between the id and newBeans' text instead of a goWork key. Otherwise,
            // and also when title2 is null, the text goes in goWork. With id 7, text 1 and pushId
            // p the second form ends borrowId=7&goWork=1&pushId=p.
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/borrowDetails?borrowId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "borrowDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/borrowDetails?borrowId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "borrowDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/borrowDetails?borrowId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "borrowDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("receptionDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/receptionDetails?receptionId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "receptionDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/receptionDetails?receptionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "receptionDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/receptionDetails?receptionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "receptionDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("absenceDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "absenceDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "absenceDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "absenceDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("dimissionDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "dimissionDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "dimissionDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "dimissionDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("payApplyDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "payApplyDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "payApplyDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "payApplyDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("stampDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/stampDetails?stampId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "stampDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/stampDetails?stampId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "stampDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/stampDetails?stampId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "stampDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("reimburseDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "reimburseDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "reimburseDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "reimburseDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("leaveDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leaveDetails?leaveId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "leaveDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leaveDetails?leaveId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "leaveDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leaveDetails?leaveId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "leaveDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leOfReDetails?letterId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leOfReDetails?letterId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leOfReDetails?letterId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "", entity.getTitle(), entity.getData());
            }

        } else if (TextUtils.equals("contractDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/contractDetails?contractId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "contractDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/contractDetails?contractId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "contractDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/contractDetails?contractId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "contractDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("goOutWorkDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "goOutWorkDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "goOutWorkDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "goOutWorkDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("tripDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/tripDetails?tripId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "tripDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/tripDetails?tripId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "tripDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/tripDetails?tripId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "tripDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("workUpdate", entity.getMark())) {
            // workUpdate only posts the refresh events and leaves this screen open.
            Log.e("dev", "workUpdate:" + entity.getMark());
            showImageChooser();
        } else if (TextUtils.equals("submitLetter", entity.getMark())) {
            // Submit marks open the details route for the new record and finish this screen, so
            // leaving the details page with back skips the submitted form.
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leOfReDetails?letterId=" + entity.get_id(), "", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitStamp", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/stampDetails?stampId=" + entity.get_id(), "stampDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitReimburse", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + entity.get_id(), "reimburseDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitLeave", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/leaveDetails?leaveId=" + entity.get_id(), "leaveDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitContract", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/contractDetails?contractId=" + entity.get_id(), "contractDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitOutside", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entity.get_id(), "goOutWorkDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitTrip", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/tripDetails?tripId=" + entity.get_id(), "tripDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitPayApply", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + entity.get_id(), "payApplyDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitDimission", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + entity.get_id(), "dimissionDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitBorrow", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/borrowDetails?borrowId=" + entity.get_id(), "borrowDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitReception", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/receptionDetails?receptionId=" + entity.get_id(), "receptionDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitAbsence", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entity.get_id(), "absenceDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitProject", entity.getMark())) {
            // submitProject opens the details route with an empty title and empty data rather than
            // those from the request.
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/projectDetails?projectId=" + entity.get_id(), "projectDetails", "", "");
            finish();
        } else if (TextUtils.equals("goWork", entity.getMark())) {
            // goWork opens MainActivity with index 1 in its extras; this screen stays on the
            // stack.
            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("index", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (TextUtils.equals("unfinishAffair", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/unfinishAffair", entity.getMark(), "", entity.getData());
            finish();
        } else if (TextUtils.equals("outsideAddress", protocolEntity3.getMark())) {
            // outsideAddress opens the location search with request code 0.
            Intent intent = new Intent(this, SearchLocationActivity.class);
            startActivityForResult(intent, 0);
        } else if (TextUtils.equals("daynews", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/daynews", entity.getMark(), "", entity.getData());


        } else if (TextUtils.equals("", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/weeknews", entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("monthnews", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/monthnews", entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("journal", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/journal", entity.getMark(), "", entity.getData());

        } else if (TextUtils.equals("relativeapprove", entity.getMark())) {
            // relativeapprove hands the id to RelateOutsideTaskActivityNew and closes this screen.
            RelateOutsideTaskActivityNew.launch(this, entity.get_id());
            finish();
        } else if (TextUtils.equals("outputdaily", entity.getMark())) {
            // The manufacturing report marks open ManuFacturingActivity on their own routes
            // instead of this activity.
            ManuFacturingActivity.launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/outputdaily", entity.getMark(), "");
        } else if (TextUtils.equals("materieldaily", entity.getMark())) {
            ManuFacturingActivity.launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/materieldaily", entity.getMark(), "");
        } else if (TextUtils.equals("warning", entity.getMark())) {
            ManuFacturingActivity.launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/warning", entity.getMark(), "");
        } else if (TextUtils.equals("qualitydaily", entity.getMark())) {
            ManuFacturingActivity.launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/qualitydaily", entity.getMark(), "");
        } else if (TextUtils.equals("power", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/power", entity.getMark(), "", entity.getData());

        } else if (TextUtils.equals("checkmap", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/checkmap?id=" + entity.get_id(), "checkmap", "", entity.getData());
        } else if (TextUtils.equals("newsdetail", entity.getMark())) {
            NewsdetailActivity.launch(this, entity);
        } else if (TextUtils.equals("payUrl", entity.getMark())) {
            // payUrl hands the url to WebPayActivity as its payStr extra.
            Intent intent = new Intent(this, WebPayActivity.class);
            intent.putExtra("payStr", entity.getUrl());
            startActivity(intent);
        } else if (TextUtils.equals("", entity.getMark())) {
            // This branch starts the Alipay payment first and reads orderSn from the data
            // afterwards; payHandler reads orderSn only when the payment result is delivered.
            payWithAlipay(entity.getUrl());
            if (entity.getData() != null) {
                Logger.log("DailyPaperActivity", "data" + entity.getData());
                AliPayEntity aliPayEntityData = gson.fromJson(entity.getData(), AliPayEntity.class);
                orderSn = aliPayEntityData.getOrderSn();
                Logger.log("DailyPaperActivity", "orderSn=" + orderSn);
            }
        } else if (TextUtils.equals("unionpayUrl", entity.getMark())) {
            // The flag is set before startPay so onActivityResult links the plug-in's result to
            // this order.
            unionPayPending = 1;
            payWithUnionPay(entity.getUrl());
            if (entity.getData() != null) {
                Logger.log("DailyPaperActivity", "data" + entity.getData());
                AliPayEntity aliPayEntityData = gson.fromJson(entity.getData(), AliPayEntity.class);
                orderSn = aliPayEntityData.getOrderSn();
                Logger.log("DailyPaperActivity", "orderSn=" + orderSn);
            }
        } else if (TextUtils.equals("print", entity.getMark())) {
            // Prints the page currently shown in webView; the request url is used as the print job
            // name.
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            printManager.print(entity.getUrl(), printAdapter,
                    null);
        } else if (TextUtils.equals("articleDetails", entity.getMark())) {
            // articleDetails is routed further by its type in dispatchProtocolEntity.
            dispatchProtocolEntity(entity);

        } else if (TextUtils.equals("go_login", entity.getMark())) {
            // go_login shows a short toast, then after 2000 ms opens the login screen with the
            // request id and finishes. Posting on headLayout runs the delayed step on the UI
            // thread.
            ToastUtils.showShortToast(BaseApplication.getAppContext(), "");
            headLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.launch(mActivity, entity.get_id(), true);
                    finish();
                }
            }, 2000);
        } else if (TextUtils.equals("submitEmployee", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/employeeDetails?employeeId=" + entity.get_id(), "employeeDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("employeeDetails", entity.getMark())) {
            // employeeDetails, carDetails and the other details marks from here on always use the
            // goWork form and do not look at title2.
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/employeeDetails?employeeId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "employeeDetails", "\u4eba\u5458\u9700\u6c42\u7533\u8bf7\u8be6\u60c5", entity.getData());
        } else if (TextUtils.equals("employee", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/employee?employeeId=" + entity.get_id(), entity.getMark(), "\u4eba\u5458\u9700\u6c42\u7533\u8bf7", entity.getData());
        } else if (TextUtils.equals("submitCar", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/carDetails?carId=" + entity.get_id(), "carDetails", entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("carDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/carDetails?carId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "carDetails", "\u7528\u8f66\u7533\u8bf7\u8be6\u60c5", entity.getData());
        } else if (TextUtils.equals("", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/car?carId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("registertext", entity.getMark())) {
            PolicyActivity.launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/registertext", "registertext", "");
        } else if (TextUtils.equals("agreement", entity.getMark())) {
            PolicyActivity.launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/agreement", "agreement", "\u670d\u52a1\u4f7f\u7528\u534f\u8bae");
        } else if (TextUtils.equals("plan", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/plan", entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("meeting", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/meeting", entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("memo", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/memo", entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("planDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/planDetails?id=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "planDetails", "\u65e5\u7a0b\u63d0\u9192\u8be6\u60c5", "");
        } else if (TextUtils.equals("meetingDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/meetingDetails?id=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "meetingDetails", "\u4f1a\u8bae\u63d0\u9192\u8be6\u60c5", "");
        } else if (TextUtils.equals("memo", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/memo?id=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "memo", "", "");
        } else if (TextUtils.equals("projectDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/projectDetails?projectId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "projectDetails", "", "");
        } else if (TextUtils.equals("submitRegular", entity.getMark()) || TextUtils.equals("regularDetails", entity.getMark())) {
            // Submit and details marks share one branch here; only the submit mark finishes this
            // screen after opening the details.
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/regularDetails?regularId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "regularDetails", "", "");
            if (TextUtils.equals("submitRegular", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("regular", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/regular?regularId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("project", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/project?projectId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("submitMeal", entity.getMark()) || TextUtils.equals("mealDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/mealDetails?mealId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "mealDetails", "\u5c31\u9910\u7533\u8bf7\u8be6\u60c5", "");
            if (TextUtils.equals("submitMeal", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("submitDocument", entity.getMark()) || TextUtils.equals("documentDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/documentDetails?documentId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "documentDetails", "\u884c\u6587\u5448\u6279\u4ef6\u7533\u8bf7\u8be6\u60c5", "");
            if (TextUtils.equals("submitDocument", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("meal", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/meal?mealId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("document", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/document?documentId=" + entity.get_id(), entity.getMark(), "\u884c\u6587\u5448\u6279\u4ef6\u7533\u8bf7", entity.getData());
        } else if (TextUtils.equals("submitOvertime", entity.getMark()) || TextUtils.equals("overtimeDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/overtimeDetails?overtimeId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "overtimeDetails", "", "");
            if (TextUtils.equals("submitOvertime", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("overtime", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/overtime?overtimeId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("submitPosition", entity.getMark()) || TextUtils.equals("positionDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/positionDetails?positionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "positionDetails", "", "");
            if (TextUtils.equals("submitPosition", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("position", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/position?positionId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("submitBuy", entity.getMark()) || TextUtils.equals("buyDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/buyDetails?buyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "buyDetails", "", "");
            if (TextUtils.equals("submitBuy", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("submitMaterial", entity.getMark()) || TextUtils.equals("materialDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/materialDetails?materialId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "materialDetails", "\u7269\u54c1\u9886\u7528\u7533\u8bf7\u8be6\u60c5", "");
            if (TextUtils.equals("submitMaterial", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("buy", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/buy?buyId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("material", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/material?materialId=" + entity.get_id(), entity.getMark(), "\u7269\u54c1\u9886\u7528\u7533\u8bf7", entity.getData());
        } else if (TextUtils.equals("newLogin", entity.getMark())) {
            // newLogin saves the login carried in the request data and closes this screen.
            saveLoginInfo(gson, entity);
        } else if (TextUtils.equals("area", protocolEntity3.getMark())) {
            showAreaPop(contentWrapper);
        } else if (TextUtils.equals("pending", protocolEntity3.getMark())) {
            // pending steps back in WebView history when it can and closes the screen otherwise.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (TextUtils.equals("QRcode", protocolEntity3.getMark())) {
            // QRcode opens the scanner after a camera permission check; the scan text returns
            // through onActivityResult and code_back.
            destroyWebView();
        } else if (TextUtils.equals("", protocolEntity3.getMark())) {
            callPhone(protocolEntity3.getUrl());
        } else if (TextUtils.equals("submiterpPermission", protocolEntity3.getMark())
                || TextUtils.equals("erpPermissionDetails", protocolEntity3.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/erpPermissionDetails?erpPermissionId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "erpPermissionDetails", "ERP\u6743\u9650\u5f02\u52a8\u7533\u8bf7\u8be6\u60c5", "");
            if (TextUtils.equals("submiterpPermission", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("submitRecruitmentApproval", protocolEntity3.getMark())
                || TextUtils.equals("recruitmentApprovalDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/recruitmentApprovalDetails?interviewApplyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "recruitmentApprovalDetails", "", "");
            if (TextUtils.equals("submitRecruitmentApproval", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("recruitmentApproval", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/recruitmentApproval?interviewApplyId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("oaForm", entity.getMark())) {
            // oaForm with type "1" uses the applyId parameter and any other type uses
            // approvalFormId, so id 9 with type "1" gives #/oaForm?applyId=9.
            String typeGo = TextUtils.equals(entity.getType(), "1") ? "?applyId=" : "?approvalFormId=";
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/oaForm" + typeGo + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("oaDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/oaDetails?applyId=" + entity.get_id(), entity.getMark(), "\u81ea\u5b9a\u4e49\u8868\u5355\u8be6\u60c5", entity.getData());
        } else if (TextUtils.equals("submitPerformance", protocolEntity3.getMark())
                || TextUtils.equals("performanceDetails", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/performanceDetails?performanceId=" + entity.get_id(), entity.getMark(), "", entity.getData());
            if (TextUtils.equals("submitPerformance", entity.getMark())) {
                finish();
            }
        } else if (TextUtils.equals("performance", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/performance?performanceId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("archAplly", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archAplly?archApllyId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("archMoveApply", entity.getMark())) {
            launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archMoveApply?archMoveApplyId=" + entity.get_id(), entity.getMark(), "", entity.getData());
        } else if (TextUtils.equals("submitArchMoveApply", entity.getMark())) {
            Logger.debug("dev", "WEB_ARCH_MOVE_APLLY_SUBMIT \uff1ahttps://apps.oa-portal.example/app-https/5.4.5/#/submitArchMoveApply?_id=" + entity.get_id());
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/archMoveApplyDetails?archMoveApplyId=" + entity.get_id(), entity.getMark(), entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("submitArchAplly", entity.getMark())) {
            launch(mActivity, "https://apps.oa-portal.example/app-https/5.4.5/#/archApllyDetails?archApllyId=" + entity.get_id(), entity.getMark(), entity.getTitle(), entity.getData());
            finish();
        } else if (TextUtils.equals("archMoveApplyDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archMoveApplyDetails?archMoveApplyId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, "archMoveApplyDetails", entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archMoveApplyDetails?archMoveApplyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "archMoveApplyDetails", entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archMoveApplyDetails?archMoveApplyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, "archMoveApplyDetails", entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("archApllyDetails", entity.getMark())) {
            if (title2 != null) {
                if (title2.equals("")) {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archApllyDetails?archApllyId=" + entity.get_id() + "" + newBeans.getText() + "&pushId=" + pushId, entity.getMark(), entity.getTitle(), entity.getData());
                } else {
                    launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archApllyDetails?archApllyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, entity.getMark(), entity.getTitle(), entity.getData());
                }
            } else {
                launch(this, "https://apps.oa-portal.example/app-https/5.4.5/#/archApllyDetails?archApllyId=" + entity.get_id() + "&goWork=" + newBeans.getText() + "&pushId=" + pushId, entity.getMark(), entity.getTitle(), entity.getData());
            }
        } else if (TextUtils.equals("enterMeeting", entity.getMark())) {
            // In the enterMeeting flow the data is the room id and _id is the host. When the host
            // equals the stored app_user_id, the meeting state is reported with startMeeting. The
            // channel name is then set and a token requested for every caller; a reply with code
            // 200 leads to the permission check and LiveActivity.
            roomId = entity.getData();
            hostId = entity.get_id();
            meetingId = entity.getMeetingId();
            String userAccount = entity.get_id();
            String pugedUserId = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
            DebugLog.log(userAccount);
            DebugLog.log(pugedUserId);
            if (userAccount.equals(pugedUserId)) {
                startMeeting(entity.getMeetingId(),entity.get_id());
            }
            ((BaseApplication) getApplication()).engineConfig().setChannelName(roomId);
            fetchRtcToken(roomId);
        } else if (TextUtils.equals("", entity.getMark())) {
            // The type picks one of two pages on another host, each given the login token and the
            // id; other types do nothing.
            switch (entity.getType()){
                case "53":
                    launch(mActivity, "https://wpa.oa-portal.example/wpa/static/#/Summit?token="
                            + BaseApplication.getLogin().getToken() + ""+entity.get_id(), "archMoveApplyDetails", "", false);
                    break;
                case "54":
                    launch(mActivity, "https://wpa.oa-portal.example/wpa/static/#/jxdetail?token="
                            + BaseApplication.getLogin().getToken() + ""+entity.get_id(), "archMoveApplyDetails", "", false);
                    break;
            }
        }
    }

    /**
     * Shows the area picker centered over v, creating it once and reusing it afterwards.
     */
    public void showAreaPop(View v) {
        if (areaPopup == null) {
            areaPopup = new AreaSelectPopup(this, null);

        }
        areaPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Reports the meeting state to the server with tag 1. The reply is only logged, and a failure
     * shows a toast. It uses the same request tag, get_rtc_token, as fetchRtcToken.
     */
    public void startMeeting(String meetId, String meetHostId) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("meetId", meetId);
        mParams.put("meetHostId", meetHostId);
        mParams.put("tag", "1");
        String url = "https://apps.oa-portal.example/member/v3/agenda/meeting/state";
        mVolleyManager.get(url, mParams, "get_rtc_token", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(DailyPaperActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                DebugLog.log("");
            }
        });

    }


    /**
     * True only when the platform reports the permission as granted to this app.
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Asks the server for an RTC token for the channel, sending the login token. On success the
     * reply's header code must parse to 200; the body's token is then kept in rtcToken and in
     * RtcBaseActivity, and createWebView checks permissions. Other codes do nothing, and a
     * non-numeric code makes parseInt throw.
     */
    private void fetchRtcToken(String roomId) {

        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", BaseApplication.getLogin().getToken());
        mParams.put("channelName", roomId);
        String url = "https://apps.oa-portal.example/member/v3/agora/rtcToken";
        mVolleyManager.get(url, mParams, "get_rtc_token", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(DailyPaperActivity.this, "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                liveRoomTokenEntry mResult;
                Logger.log("DailyPaperActivity", "get token  \u53d1\u9001\u6210\u529f response~");
                mResult = new Gson().fromJson(result, liveRoomTokenEntry.class);
                String c = mResult.getH().getCode();
                Logger.log("DailyPaperActivity", "get live room token mResult~" + c);

                if (Integer.parseInt(c) == 200) {
                    rtcToken = mResult.getB().getRtcToken();
                    RtcBaseActivity.setToken(rtcToken);
                    createWebView();
                }
            }
        });

    }

    /**
     * Permissions checked before entering the live room and requested with code 0x10, which is 16.
     */
    private String[] permissions = new String[]{"", "", ""};

    // Starts the live room if all permissions are granted, otherwise asks for them.
    private void createWebView() {
        // Stops at the first permission that is not granted; the room opens directly only when all
        // are granted.
        boolean granted = true;
        for (String per : permissions) {
            if (!hasPermission(per)) {
                granted = false;
                break;
            }
        }
        if (granted) {
            initWebClients();
        } else {
            reloadPage();
        }
    }

    // Requests the permissions needed for the live room.
    private void reloadPage() {
        // The answer arrives in onRequestPermissionsResult under code 0x10.
        ActivityCompat.requestPermissions(this, permissions, 0x10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Every entry must equal PERMISSION_GRANTED, which is 0. With {0, -1} the loop stops at
        // the second entry and a long toast is shown. An empty result array leaves granted true
        // and opens the room.
        if (requestCode == 0x10) {
            boolean granted = true;
            for (int i : grantResults) {
                granted = i == PackageManager.PERMISSION_GRANTED ? true : false;
                if (!granted) break;
            }
            if (granted) {
                initWebClients();
            } else {
                Toast.makeText(DailyPaperActivity.this, "\u9700\u8981\u83b7\u53d6\u6743\u9650", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Opens the live room as broadcaster.
    private void initWebClients() {
        // The room opens with key_client_role 1 and the token, room, meeting and host ids as
        // extras; the log masks the token.
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("key_client_role", 1);
        Logger.log("DailyPaperActivity RtcToken", rtcToken == null ? null : "***");
        Logger.log("DailyPaperActivity", roomId);
        intent.putExtra("token", rtcToken);
        intent.putExtra("roomId", roomId);
        intent.putExtra("meetingID", meetingId);
        intent.putExtra("hostId", hostId);
        intent.setClass(getApplicationContext(), LiveActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the search icon in the header. A tap opens a new DailyPaperActivity on route tag1 with
     * tag3 as the type query value, tag1 as mark and tag2 as title; for finishAffair this gives
     * #/oaSearch?type=2 with mark oaSearch.
     */
    private void showSearchButton(final String tag1, final String tag2, final int tag3) {
        confirmButton.setImageResource(R.drawable.sousuo);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyPaperActivity.launch(DailyPaperActivity.this, "https://apps.oa-portal.example/app-https/5.4.5/#/" + tag1 + "?type=" + tag3, tag1, tag2, "");
            }
        });
    }

    /**
     * Opens this activity with url, mark, title and data extras. FLAG_ACTIVITY_NEW_TASK is
     * required when the context is not an activity.
     */
    public static void launch(Context contex, String url, String mark, String title, String data) {
        Intent intent = new Intent(contex, DailyPaperActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contex.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar state set up in initDefaultToolBar.
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources. For the title matching the literal,
        // landscape hides the header and portrait shows it; other titles keep their header as it
        // is.
        Configuration current = getResources().getConfiguration();
        if (current.orientation == Configuration.ORIENTATION_LANDSCAPE && TextUtils.equals(title2, "")) {
            headLayout.setVisibility(View.GONE);
        } else if (current.orientation == Configuration.ORIENTATION_PORTRAIT && TextUtils.equals(title2, "")) {
            headLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. For titles matching the listed literals nothing else
        // happens; otherwise the page's _Native_backListener decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("dev", "onKeyDown TITLE:" + title2 + " url:" + pageUrl);
            if (!TextUtils.isEmpty(title2) && (title2.equalsIgnoreCase("") || title2.equalsIgnoreCase("")
                    || title2.equalsIgnoreCase("") || title2.equalsIgnoreCase("")
                    || title2.equalsIgnoreCase(""))) {
                return true;
            }
            // Lets the page handle back first; it answers "false" or null when it did not.
            webView.evaluateJavascript("javascript:_Native_backListener()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript delivers the result as JSON text, so a false return
                    // arrives as "false" and a function returning nothing as "null". Any other
                    // value, such as "true", leaves navigation to the page.
                    if ("false".equals(value) || "null".equals(value)) {
                        goBackOrFinish();
                    }
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back in WebView history if possible; at the first page it posts the refresh events and
     * closes the screen.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showImageChooser();
            finish();
        }
    }

    // Asks the work bench and the home to-do counter to refresh.
    private void showImageChooser() {
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_WORK_BENCH, null));
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_HOME_TODO_NUMBER, null));
    }

    /**
     * Sends one finished file to the page. After an upload request it calls epipe_upload_callback
     * with the url only; otherwise it calls epipe_camera_callback with url, size and name, e.g.
     * 'u','2048','a.jpg'. The choice follows protocolEntity3, so the latest request decides.
     */
    private void onFileUploaded(String url, long size, String name) {
        if (protocolEntity3 != null && TextUtils.equals("upload", protocolEntity3.getMark())) {
            webView.evaluateJavascript("epipe_upload_callback('" + escapeJs(url) + "')", null);
        } else {
            webView.evaluateJavascript("epipe_camera_callback('" + escapeJs(url) + "','" + size + "','" + escapeJs(name) + "')", null);
        }
    }

    /**
     * Parses the login body from the request data and saves it through LoginUtil. It then posts
     * LOGIN_SUCCESS with payload false and SHOW_HOME_CURRENT_ORG with the URL-decoded organization
     * name before closing. Null data only returns, and a parse error is printed; either way the
     * screen stays open.
     */
    private void saveLoginInfo(Gson gson, PseudoProtocolEntity entity) {
        try {
            Login.BodyEntity bodyEntity = gson.fromJson(entity.getData(), Login.BodyEntity.class);
            if (bodyEntity == null) {
                return;
            }
            Login login = new Login();
            login.setBody(bodyEntity);
            LoginUtil.saveLogin(login);
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_SUCCESS, false));
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SHOW_HOME_CURRENT_ORG, CodecUtil.urlDecode(bodyEntity.getOrganName())));

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPhone(final String phone) {
        // Checks CALL_PHONE through SoulPermission and then opens the dialer for the number; a
        // denial shows a toast and opens nothing.
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permissionBean) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission permissionBean) {
                ToastUtils.showShortToast(mActivity, "\u7535\u8bdd\u6743\u9650\u5df2\u88ab\u7981\u6b62");
            }
        });
    }

    /**
     * Builds the picker once with a 50-year range and year-to-minute fields. Every call then shows
     * it and sets its start date from value, parsed by DateUtil.
     */
    private void showDatePicker(String value) {
        if (datePicker == null) {
            datePicker = new DatePickDialog2(this);
            datePicker.setYearLimit(50);
            datePicker.setDialogTitle("");
            datePicker.setType(DateType.TYPE_YMDHM);
            datePicker.setMessageFormat("yyyy-MM-dd HH:mm");
            datePicker.setOnChangeListener((DatePickCallback) null);
            datePicker.setOnSureListener(new DatePickListener() {

                @Override
                public void onSure(Date date) {
                    // Uses the same pattern as the dialog's message format, so the page gets
                    // year-month-day hour:minute; the result holds no quotes or backslashes and is
                    // not escaped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String dateStr = sdf.format(date);
                    Logger.log("DailyPaperActivity", "dateStr=" + dateStr);
                    webView.loadUrl("JavaScript:epipe_leavetime_callback('" + dateStr + "')");
                }
            });
        }
        datePicker.show();
        Date date = DateUtil.parseDateTime(value);
        datePicker.setStartDate(date);
    }

    /**
     * Routes an articleDetails request by type. "1" opens the news detail, "2" a general web view
     * with the url, mark and title, and "3" the url as a single remote image. An empty type or any
     * other value does nothing.
     */
    private void dispatchProtocolEntity(PseudoProtocolEntity entity) {
        String type = entity.getType();
        String url;
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "1":
                NewsdetailActivity.launch(mActivity, entity);
                break;

            case "2":
                Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                intent.putExtra("url", entity.getUrl());
                intent.putExtra("mark", entity.getMark());
                intent.putExtra("title", entity.getTitle());
                startActivity(intent);
                break;
            case "3":
                url = entity.getUrl();
                // A type 3 request without a url shows a short toast instead of an empty gallery.
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShortToast(mActivity, "\u6682\u65f6\u65e0\u6cd5\u67e5\u770b");
                    return;
                }
                showImage(url);
                break;
        }
    }

    /**
     * Wraps one url into an ImageDetailEntity marked as remote and opens it in the gallery.
     */
    private void showImage(String url) {
        ImageDetailEntity entity = new ImageDetailEntity();
        List<String> list = new ArrayList<>();
        list.add(url);
        entity.setData(list);
        Logger.log("DailyPaperActivity", "imageDetailEntity~" + entity);
        entity.setRemote(true);
        ImageGalleryActivity.launch(DailyPaperActivity.this, entity);
    }

    /**
     * Shortcut that opens the daynews route with mark daynews and empty title and data.
     */
    public static void launch(Context context) {
        String url = "https://apps.oa-portal.example/app-https/5.4.5/#/daynews";
        launch(context, url, "daynews","","");
    }

    /**
     * Variant that puts an isShowTitle flag in place of the data extra.
     */
    public static void launch(Context context, String url, String mark, String title, boolean type) {
        Intent intent = new Intent(context, DailyPaperActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.putExtra("isShowTitle", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Opens the QR code scanner once the camera permission is granted.
    private void destroyWebView() {
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionDenied(Permission permissionBean) {
                ToastUtils.showShortToast(mActivity, "\u62cd\u7167\u6743\u9650\u88ab\u7981\u6b62,\u5c06\u65e0\u6cd5\u4f7f\u7528\u626b\u7801\u529f\u80fd");
            }

            @Override
            public void onPermissionOk(Permission permissionBean) {
                Intent intent = new Intent(mActivity, ScanQrCodeActivity.class);
                // The request code makes onActivityResult send the scanned text to the page.
                startActivityForResult(intent, SCAN_QR_REQUEST_CODE);
            }

        });
    }

}
