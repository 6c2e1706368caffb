/*
 * Turns push notifications into app navigation and switches which push channel is active. On
 * devices where DeviceUtil.isHuaweiDevice() is true, JPush is stopped and the HMS token is
 * managed; on other devices JPush is kept running. handlePushIntent reads the extras of an
 * incoming intent into a PushMsgSystemEntity and passes it to buildTargetIntent. buildTargetIntent
 * posts EventBus events and maps the numeric type to an Activity Intent, which handlePushIntent
 * then starts in a new task. The only shared state is the lazily created singleton; the methods
 * keep no other fields between calls.
 */
package com.albetia.youguang.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MessageGroupNoticeActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.MessageSystemActivityNew;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.activity.TransitActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.PushMsgSystemEntity;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.albetia.youguang.util.DeviceUtil;
import com.albetia.youguang.util.LogUtils;
import cloud.config.app.services.ConfigManager;
import de.greenrobot.event.EventBus;

import java.util.List;

public class PushHelper {
    /**
     * Monitor used only while the singleton is first created; later calls to getInstance never
     * lock.
     */
    private static final Object lock = new Object();

    /**
     * Set once, by the first caller that finds it null inside the lock; never reset afterwards.
     */
    private static PushHelper instance;
    /**
     * Log tag for the error logs in this class; the debug logs do not use it.
     */
    private static String tag = "PushHelper";

    /**
     * Every caller gets the same instance, so the helper holds no per-caller state.
     */
    public static PushHelper getInstance() {
        //非线程安全懒汉模式（双重校验锁定）：需要加上volatile来保证onf指令重排序
        if (instance == null) {
            // The outer check skips locking once the instance exists. Two threads can still both
            // pass it before creation, so the inner check makes only the first one construct.
            synchronized (lock) {
                if (instance == null) {
                    instance = new PushHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 华为设备上暂停极光推送，其他设备上恢复已暂停的极光推送
     */
    public void refreshPushState() {
        // Any exception from the JPush calls below is logged and swallowed, so callers never see a
        // failure from this method.
        try {
            // The stopped state is read before branching but is used only on the non-Huawei path.
            boolean pushStopped = JPushInterface.isPushStopped(BaseApplication.getAppContext());
            // On a Huawei device JPush is stopped whether or not it was already stopped.
            if (DeviceUtil.isHuaweiDevice()) {
                JPushInterface.stopPush(BaseApplication.getAppContext());
                LogUtils.DebugLog.log("华为系统暂停极光推送");
            } else {
                // Resumes only a stopped connection, so a running JPush session is left untouched.
                if (pushStopped) {
                    LogUtils.DebugLog.log("极光推送重连");
                    JPushInterface.resumePush(BaseApplication.getAppContext());
                }
            }
        } catch (Exception e) {
            LogUtils.Logger.error(tag, new Object[]{"极光推送链接异常 " + e.getLocalizedMessage()});
        }

    }


    //恢复极光推送
    public static void resumePush(Context context) {
        // Not wrapped in try/catch, unlike stopPush and refreshPushState, so any exception from
        // JPush reaches the caller.
        JPushInterface.resumePush(context);
    }

    /**
     * Stops JPush on every device, then on Huawei devices also removes the HMS token. The token
     * removal runs on its own thread, so this method returns before it finishes.
     */
    public void stopPush(Context context) {
        try {
            // A failure here is only logged, and the HMS token step below still runs.
            JPushInterface.stopPush(context);
        } catch (Exception e) {
            LogUtils.Logger.error(PushHelper.tag, new Object[]{"###-----stopPush error:" + e.getLocalizedMessage()});
        }


        if (DeviceUtil.isHuaweiDevice()) {// 华为推送注销设备token
            // A new thread per call, so the caller does not wait on the token deletion; its result
            // is only logged.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The app id comes from ConfigManager under the key "client/app_id" and is
                        // passed straight to deleteToken.
                        String appId = ConfigManager.getInstance(context).getString("client/app_id");
                        // Removes the token registered for this app id with the "HCM" scope.
                        HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                        LogUtils.DebugLog.log("deleteToken success.");
                    } catch (ApiException e) {
                        // Only ApiException is caught and logged; no retry is made.
                        LogUtils.DebugLog.log("deleteToken failed." + e);
                    }
                }
            }.start();
        }
    }

    /**
     * 判断某个Activity是否为正在运行的任务栈的根Activity
     *
     * @param context   Context
     * @param className 要查找的Activity类
     */
    public boolean isActivityRunning(Context context, Class<?> className) {
        // An explicit Intent for the class is resolved through the PackageManager to check that
        // the activity is declared before any task is inspected.
        Intent intent = new Intent(context, className);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());

        boolean flag = false;
        // An unresolvable class returns false at once, without querying ActivityManager.
        if (cmpName != null) { // 说明系统中存在这个activity

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 获取ActivityManager
            //检索具有最近启动的Activity信息列表
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            // Stops at the first task whose root matches, so duplicate tasks change nothing.
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                //BaseActivity：组件Activity栈的基本Activity
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;  //跳出循环，优化效率
                }
            }
        }
        return flag;
    }

    /**
     * Only on Huawei devices: reads the intent extras into a PushMsgSystemEntity, asks
     * buildTargetIntent for the page to open, starts it, then finishes the context if it is a
     * TransitActivity.
     */
    public void handlePushIntent(Context context, Intent intent) {
        LogUtils.DebugLog.log("推送携带信息");
        // On other devices the method stops here after the first log line, so the intent is never
        // read.
        if (!DeviceUtil.isHuaweiDevice()) return;

        //华为推送携带信息
        if (intent == null) {
            return;
        }
        // Extras are the only payload source; a null bundle is logged and nothing else happens.
        Bundle bundle = intent.getExtras();
        LogUtils.DebugLog.log("huawei devices 推送携带信息");
        if (bundle != null) {
            LogUtils.DebugLog.log("bundle isn't null");
            PushMsgSystemEntity pushMsgSystemEntity = new PushMsgSystemEntity();
            // Every key is logged, but only type, bizInfo, content and applyId are copied; any
            // other key is ignored.
            for (String key : bundle.keySet()) {
                LogUtils.DebugBugger.log("Mainactivity receive data from push, key = " + key + ", content = " + bundle.getString(key));
                if ("type".equals(key)) {
                    // A non-numeric "type" is logged and skipped, so the type stays 0 and no page
                    // starts.
                    try {
                        // Reading with bundle.get and String.valueOf accepts the type whether it
                        // was stored as a string or a number: "50" and 50 both give 50. A null
                        // value becomes "null", which throws and is caught below.
                        pushMsgSystemEntity.setType(Integer.parseInt(String.valueOf(bundle.get(key))));
                    } catch (NumberFormatException e) {
                        LogUtils.Logger.error(tag, new Object[]{"push type parse error " + e.getLocalizedMessage()});
                    }
                }
                if ("bizInfo".equals(key)) {
                    // Bundle.getString returns null when the stored value is not a String, so a
                    // non-string bizInfo, content or applyId leaves that field null.
                    pushMsgSystemEntity.setBizInfo(bundle.getString(key));
                }
                if ("content".equals(key)) {
                    pushMsgSystemEntity.setContent(bundle.getString(key));
                }
                if ("applyId".equals(key)) {
                    pushMsgSystemEntity.setApplyId(bundle.getString(key));
                }
            }
            // Returns before buildTargetIntent, so a type-0 message posts no EventBus event and a
            // TransitActivity context is not finished.
            if (0 == pushMsgSystemEntity.getType()) return;

            // buildTargetIntent posts its events even when it returns null.
            Intent intentApp = buildTargetIntent(context, pushMsgSystemEntity);
            // 未知类型或已直接启动的页面没有可启动的Intent
            if (intentApp != null) {
                // NEW_TASK lets startActivity work when the context is not an Activity. setFlags
                // replaces any flags already on the intent.
                intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentApp);
            }
            // The transit page is finished even when no intent was started, such as for type 210
            // or an unknown type.
            if (context instanceof TransitActivity) {
                ((TransitActivity) context).finish();
            }
        } else {
            LogUtils.DebugLog.log("bundle is null");
        }
    }

    /**
     * Posts RECEIVENEWNOTIFICATION with the message type first, for every type including unknown
     * ones. It then picks a target by type and returns the Intent, or null when nothing should be
     * started by the caller. Some cases post an extra event before returning, so listeners hear of
     * the message before the caller starts the page.
     */
    public Intent buildTargetIntent(Context context, PushMsgSystemEntity pushMsgSystemEntity) {
        Intent intentApp = null;

        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVENEWNOTIFICATION, pushMsgSystemEntity.getType()));

        LogUtils.DebugLog.log("------收到的推送消息type=" + pushMsgSystemEntity.getType());
        // Most cases open DailyPaperActivity with url, mark and title extras. Their url ends with
        // an id parameter set to applyId, then goWork=0: applyId "42" for type 80 gives
        // letterId=42&goWork=0. A null applyId is joined as the text "null".
        switch (pushMsgSystemEntity.getType()) {
            case 20://考勤
                intentApp = new Intent(context, AttendanceActivity.class);
                break;
            case 210://外勤，直接启动页面，不返回Intent
                // Type 210 starts its page itself and leaves intentApp null, so handlePushIntent
                // adds no flag and starts nothing else.
                AttendanceOutsideActivityNew.launch(context);
                break;
            case 50://待办
                // Types 50 and 60 share the same target and both post PENDING with an empty
                // payload.
                intentApp = new Intent(context, MessageSystemActivityNew.class);
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.PENDING, ""));
                break;
            case 60://代办
                intentApp = new Intent(context, MessageSystemActivityNew.class);
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.PENDING, ""));
                break;
            case 70://请假通知
                intentApp = new Intent(context, DailyPaperActivity.class);
                // Besides opening the detail page, type 70 also posts RECEIVELEAVEMESSAGE.
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/leaveDetails?leaveId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "leaveDetails");
                intentApp.putExtra("title", "请假详情");
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVELEAVEMESSAGE, ""));
                break;
            case 80: //请示
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/leOfReDetails?letterId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "leOfReDetails");
                intentApp.putExtra("title", "请示函详情");
                break;
            case 90: //合同
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/contractDetails?contractId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "contractDetails");
                intentApp.putExtra("title", "合同详情");
                break;
            case 201: //出差
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/tripDetails?tripId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "tripDetails");
                intentApp.putExtra("title", "出差详情");
                break;
            case 100: //公出
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "goOutWorkDetails");
                intentApp.putExtra("title", "公出详情");
                break;
            case 203: //用印申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/stampDetails?stampId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "stampDetails");
                intentApp.putExtra("title", "用印详情");
                break;
            case 204: //报销申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "reimburseDetails");
                intentApp.putExtra("title", "报销详情");
                break;
            case 205: //付款申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "payApplyDetails");
                intentApp.putExtra("title", "付款详情");
                break;
            case 206: //离职申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "dimissionDetails");
                intentApp.putExtra("title", "离职详情");
                break;
            case 207: //借款申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/borrowDetails?borrowId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "borrowDetails");
                intentApp.putExtra("title", "借款详情");
                break;
            case 208://公务接待申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/receptionDetails?receptionId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "receptionDetails");
                intentApp.putExtra("title", "公务接待详情");
                break;
            case 209://补卡申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/absenceDetails?absenceId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "absenceDetails");
                intentApp.putExtra("title", "补卡详情");
                break;
            case 211://用车申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/carDetails?carId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "carDetails");
                intentApp.putExtra("title", "用车申请");
                break;
            case 212://人员需求申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/employeeDetails?employeeId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "employeeDetails");
                intentApp.putExtra("title", "人员需求申请详情");
                break;
            case 213://项目立项申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/projectDetails?projectId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "projectDetails");
                intentApp.putExtra("title", "项目立项申请详情");
                break;
            case 214://员工转正申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/regularDetails?regularId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "regularDetails");
                intentApp.putExtra("title", "员工转正申请详情");
                break;
            case 215://会议提醒
                // Only type 215 logs the whole entity before building its intent.
                LogUtils.DebugLog.log(pushMsgSystemEntity.toString());
                intentApp = new Intent(context, DailyPaperActivity.class);
                // Types 215 and 216 name the parameter id and add back=1 after goWork=0.
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/meetingDetails?id=" + pushMsgSystemEntity.getApplyId() + "&goWork=0&back=1");
                intentApp.putExtra("mark", "meetingDetails");
                intentApp.putExtra("title", "会议提醒详情");
                break;
            case 216://日程提醒
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/planDetails?id=" + pushMsgSystemEntity.getApplyId() + "&goWork=0&back=1");
                intentApp.putExtra("mark", "planDetails");
                intentApp.putExtra("title", "日程提醒详情");
                break;
            case 217://就餐申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/mealDetails?mealId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "mealDetails");
                intentApp.putExtra("title", "就餐申请详情");
                break;
            case 218://行文呈批件申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/documentDetails?documentId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "documentDetails");
                intentApp.putExtra("title", "行文呈批件申请详情");
                break;
            case 219://加班申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/overtimeDetails?overtimeId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "overtimeDetails");
                intentApp.putExtra("title", "加班申请详情");
                break;
            case 220://调岗申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/positionDetails?positionId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "positionDetails");
                intentApp.putExtra("title", "调岗申请详情");
                break;
            case 221://采购申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/buyDetails?buyId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "buyDetails");
                intentApp.putExtra("title", "采购申请详情");
                break;
            case 222://物品领用申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/materialDetails?materialId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "materialDetails");
                intentApp.putExtra("title", "物品领用申请详情");
                break;
            case 223://ERP权限异动申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/erpPermissionDetails?erpPermissionId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "erpPermissionDetails");
                intentApp.putExtra("title", "ERP权限异动申请详情");
                break;
            case 224://招聘申请
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/recruitmentApprovalDetails?interviewApplyId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "recruitmentApprovalDetails");
                intentApp.putExtra("title", "招聘详情");
                break;
            case 225://自定义单据表单详情
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/oaDetails?applyId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                intentApp.putExtra("mark", "oaDetails");
                intentApp.putExtra("title", "自定义表单详情");
                break;
            case 253: //绩效审批
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/performanceDetails?performanceId=" + pushMsgSystemEntity.getApplyId() + "&goWork=0");
                // Type 253 sets mark to "wpa" rather than a page name like the other OA detail
                // cases.
                intentApp.putExtra("mark", "wpa");
                intentApp.putExtra("title", "绩效审批");
                break;
            case 251://周报（工作规划）
                intentApp = new Intent(context, DailyPaperActivity.class);
                // The login token is read when the intent is built and placed in the url; type 251
                // also appends applyId as _id, while 252 uses the token alone.
                intentApp.putExtra("url", "https://plan.example/wpa/static/#/Summit?token=" + BaseApplication.getLogin().getToken() +
                        "&_id=" + pushMsgSystemEntity.getApplyId());
                intentApp.putExtra("mark", "wpa");
                intentApp.putExtra("title", "周报");
                break;
            case 252://工作计划提醒
                intentApp = new Intent(context, DailyPaperActivity.class);
                intentApp.putExtra("url", "https://plan.example/wpa/static/#/WorkPage/?token=" + BaseApplication.getLogin().getToken());
                intentApp.putExtra("mark", "wpa");
                intentApp.putExtra("title", "工作计划");
                break;
            case 30://外勤
                // Unlike type 210, type 30 opens this page through a returned Intent, with
                // currentpage set to 0.
                intentApp = new Intent(context, AttendanceOutsideActivityNew.class);
                intentApp.putExtra("currentpage", 0);
                break;
            case 40://工作汇报
                intentApp = new Intent(context, DailyPaperActivity.class);
                // Type 40 opens a fixed url; applyId is not used.
                intentApp.putExtra("url", "https://oa.example/app-https/5.4.5/#/journal");
                intentApp.putExtra("mark", "journal");
                intentApp.putExtra("title", "工作汇报");
                break;
            case 101://小助手
                intentApp = new Intent(context, MessageHelperActivity.class);
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVEHELPMESSAGE, ""));
                break;
            case 102://群消息
                intentApp = new Intent(context, MessageGroupNoticeActivity.class);
                break;
            case 1://公告
                intentApp = new Intent(context, NewsdetailActivity.class);
                // Type 1 uses bizInfo as the whole url, not applyId, so a null bizInfo gives a
                // null url extra.
                intentApp.putExtra("url", pushMsgSystemEntity.getBizInfo());
                intentApp.putExtra("mark", "newsdetail");
                intentApp.putExtra("title", "新闻详情");
                break;
        }
        // Null for any type no case matches and for type 210.
        return intentApp;
    }
}
