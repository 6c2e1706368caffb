/*
 * Turns JPush broadcasts into local notifications, and is marked as no longer in use. onReceive
 * resumes push, then branches on the intent action; every action except notification-received only
 * logs. For a received notification, handleNotificationReceived sets a preference flag, parses the
 * JSON extra into a PushMsgSystemEntity and posts an EventBus event. It then calls
 * showNotification, which asks buildClickIntent for a screen chosen by the entity's numeric type.
 * The tap is routed through ClickReceiver, with the chosen Intent carried as an extra.
 */
package com.albetia.youguang.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MessageGroupNoticeActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.MessageSystemActivityNew;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LogUtils.DebugLog;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.PushMsgSystemEntity;
import de.greenrobot.event.EventBus;

/**
 * 已经废弃
 */
@Deprecated
public class MyReceiver extends BroadcastReceiver {
    /**
     * Used both to register the channel and to build the notification, so the two always agree; on
     * Android 8 and later a builder pointing at an unregistered id would not be shown.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Each branch compares the action with a JPush constant in turn, and the first match wins.
     * Only ACTION_NOTIFICATION_RECEIVED leads to further work; an action that matches none of the
     * constants falls through to the final log line.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //恢复极光推送
        JPushInterface.resumePush(context);
        // Read once and shared by the branches that use it; the connection-change branch reads its
        // extra from the intent itself instead of from this bundle.
        Bundle bundle = intent.getExtras();
        Logger.log("MyReceiver", "[MyReceiver] onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The registration id is only logged here and is not stored or forwarded anywhere in
            // this class.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.log("MyReceiver", "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.log("MyReceiver", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            handleNotificationReceived(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.log("MyReceiver", "[MyReceiver] 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.log("MyReceiver", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Falls back to false when the extra is absent, so a missing value is logged as
            // disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.e("MyReceiver", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

        } else {
            Logger.log("MyReceiver", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * The order of steps matters: the flag is set, then the payload is parsed, then the event is
     * posted and the notification is shown. Any exception from parsing, posting or building the
     * notification ends in the catch block, so the broadcast never fails because of a bad payload.
     */
    private void handleNotificationReceived(Context context, Bundle bundle) {
        // Set before the extra is parsed, so the flag becomes true even when the payload turns out
        // to be null or malformed and no notification is shown.
        SpUtil.put(BaseApplication.getAppContext(), "newnotification", true);
        // Bundle.getInt yields 0 when the key is missing. The id is reused as the system
        // notification id and as the PendingIntent request code, so all of these must stay
        // consistent.
        int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        // The alert text becomes the body of the local notification, not its title.
        String title = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.log("MyReceiver", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId + " extra=" + extra);
        try {
            // Gson returns null for a null JSON string, which the check below handles. Malformed
            // JSON throws instead and is caught further down.
            PushMsgSystemEntity systemEntity = new Gson().fromJson(extra, PushMsgSystemEntity.class);
            if (systemEntity == null) {
                return;
            }

            // Posted before showNotification runs, so subscribers are told of the new notification
            // even if building it later throws and nothing is displayed.
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVENEWNOTIFICATION, systemEntity.getType()));
            Logger.d("MyReceiver", "******************** 收到的推送消息=" + systemEntity.toString());
            showNotification(context, title, notifactionId, systemEntity);

        } catch (Exception e) {
            // Also catches exceptions from buildClickIntent and showNotification. When that
            // happens, notify is never reached and the push leaves no visible notification.
            e.printStackTrace();
        }


    }


    /**
     * Registers the channel where needed, fills a NotificationCompat builder and wraps the click
     * target in a broadcast PendingIntent. It then posts the notification under the push's own id.
     */
    private void showNotification(Context context, String title, int notifactionId, PushMsgSystemEntity systemEntity) {
        DebugLog.print(title);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // from Android 8 a notification without a channel is dropped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every push; creating a channel whose id already exists does not add a second
            // one, so repeating the call is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Every notification carries the same fixed heading, and the push text sits below it.
        builder.setContentTitle("优不管");
        builder.setContentText(title);
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(0);
        builder.setOngoing(false);
        builder.setDefaults(3);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // 点击通知时广播给ClickReceiver, 真正要打开的Intent放在realIntent里
        Intent clickIntent = new Intent(context, ClickReceiver.class);
        // buildClickIntent returns null for any type not listed in its switch. In
        // that case realIntent is put as null and ClickReceiver receives no target.
        clickIntent.putExtra("realIntent", buildClickIntent(context, systemEntity));
        // The request code is the notification id, so pushes with different ids get separate
        // PendingIntents. FLAG_UPDATE_CURRENT lets a later push with the same id replace the
        // stored extras, so a tap opens the newest target.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, notifactionId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Notification mNotification = builder.build();
        // Posting with an id already on screen replaces that notification rather than adding a
        // second one.
        notificationManager.notify(notifactionId, mNotification);
    }


    /**
     * 对Intent进行深入包装, 因为Intent在用户点击的时候用于跳转
     */
    private Intent buildClickIntent(Context context, PushMsgSystemEntity systemEntity) {
        // Maps the entity's type to a target Intent. Most types open DailyPaperActivity with three
        // extras: "url" for the page to load, "mark" as a tag for the page, and "title" for its
        // heading. A few types open native screens instead, and a few also post EventBus events as
        // a side effect.
        Logger.log("MyReceiver", "------收到的推送消息type=" + systemEntity.getType());

        // Stays null unless a case below assigns it, and the method returns whatever this variable
        // holds when the switch ends.
        Intent intent = null;
        // Some branches post events while the intent is being built. That
        // work happens when the push arrives, not when the user taps the notification.
        switch (systemEntity.getType()) {
            case 1: //新闻
                intent = new Intent(context, NewsdetailActivity.class);
                // Unlike the approval types, this case passes the entity's bizInfo through
                // unchanged as the URL rather than building one from applyId.
                intent.putExtra("url", systemEntity.getBizInfo());
                intent.putExtra("mark", "newsdetail");
                intent.putExtra("title", "新闻详情");
                break;
            case 20://考勤
                intent = new Intent(context, AttendanceActivity.class);
                break;
            case 30://外出
                intent = new Intent(context, AttendanceOutsideActivityNew.class);
                // Opens the outside-attendance screen with page index 0 preselected; case 210
                // opens the same activity without this extra.
                intent.putExtra("currentpage", 0);
                break;
            case 100://公出
                // The detail pages below follow one pattern: a fixed base path, a route, a query
                // key named after the record, then applyId and goWork=0. For example, applyId 42
                // here yields a route ending "goOutWorkDetails?outsideId=42&goWork=0".
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "goOutWorkDetails");
                intent.putExtra("title", "公出详情");
                break;
            case 101://小助手
                // Opens the helper screen and also signals RECEIVEHELPMESSAGE with an empty
                // payload at the same moment.
                intent = new Intent(context, MessageHelperActivity.class);
                //发送eventbus类型
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVEHELPMESSAGE, ""));
                break;
            case 102://群公告
                intent = new Intent(context, MessageGroupNoticeActivity.class);
                break;
            case 40://工作汇报
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/journal");
                intent.putExtra("mark", "journal");
                intent.putExtra("title", "工作汇报");
                break;
            case 50://待办消息
            // Types 50 and 60 share this branch by falling through, so both open the system
            // message screen and post PENDING.
            case 60:
                intent = new Intent(context, MessageSystemActivityNew.class);
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.PENDING, ""));
                break;
            case 201://出差提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/tripDetails?tripId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "tripDetails");
                intent.putExtra("title", "出差详情");
                break;
            case 204://报销提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/reimburseDetails?reimburseId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "reimburseDetails");
                intent.putExtra("title", "报销详情");
                break;
            case 205://付款申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/payApplyDetails?payApplyId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "payApplyDetails");
                intent.putExtra("title", "付款详情");
                break;
            case 206://离职申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                // Each approval case differs only in route name, query key, mark and title; adding
                // a type means adding a case with the same four parts.
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/dimissionDetails?dimissionId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "dimissionDetails");
                intent.putExtra("title", "离职详情");
                break;
            case 207://借款申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/borrowDetails?borrowId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "borrowDetails");
                intent.putExtra("title", "借款详情");
                break;
            case 208://接待申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/receptionDetails?receptionId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "receptionDetails");
                intent.putExtra("title", "公务接待详情");
                break;
            case 209://补卡申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/absenceDetails?absenceId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "absenceDetails");
                intent.putExtra("title", "补卡详情");
                break;
            case 210://外出申请提醒
                // The outside-attendance screen opens when the user taps the notification.
                intent = new Intent(context, AttendanceOutsideActivityNew.class);
                break;
            case 211://用车申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/carDetails?carId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "carDetails");
                intent.putExtra("title", "用车申请");
                break;
            case 212://人员需求申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/employeeDetails?employeeId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "employeeDetails");
                intent.putExtra("title", "人员需求申请详情");
                break;
            case 213://项目立项申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/projectDetails?projectId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "projectDetails");
                intent.putExtra("title", "项目立项申请详情");
                break;
            case 214://员工转正申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/regularDetails?regularId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "regularDetails");
                intent.putExtra("title", "员工转正申请详情");
                break;
            case 215://会议提醒
                // Logs the whole entity before building the intent; this debug output is specific
                // to meeting pushes.
                DebugLog.print(systemEntity.toString());
                intent = new Intent(context, DailyPaperActivity.class);
                // Meeting and schedule pages use the generic query key "id" and add back=1, unlike
                // the other approval routes.
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/meetingDetails?id=" + systemEntity.getApplyId() + "&goWork=0&back=1");
                intent.putExtra("mark", "meetingDetails");
                intent.putExtra("title", "会议提醒详情");
                break;
            case 216://日程提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/planDetails?id=" + systemEntity.getApplyId() + "&goWork=0&back=1");
                intent.putExtra("mark", "planDetails");
                intent.putExtra("title", "日程提醒详情");
                break;
            case 217://就餐申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/mealDetails?mealId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "mealDetails");
                intent.putExtra("title", "就餐申请详情");
                break;
            case 218: //行文呈批件申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/documentDetails?documentId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "documentDetails");
                intent.putExtra("title", "行文呈批件申请详情");
                break;
            case 219: //加班申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/overtimeDetails?overtimeId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "overtimeDetails");
                intent.putExtra("title", "加班申请详情");
                break;
            case 220: //调岗申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/positionDetails?positionId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "positionDetails");
                intent.putExtra("title", "调岗申请详情");
                break;
            case 221: //采购申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/buyDetails?buyId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "buyDetails");
                intent.putExtra("title", "采购申请详情");
                break;
            case 222: //物品领用申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/materialDetails?materialId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "materialDetails");
                intent.putExtra("title", "物品领用申请详情");
                break;
            case 223: //ERP权限异动申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/erpPermissionDetails?erpPermissionId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "erpPermissionDetails");
                intent.putExtra("title", "ERP权限异动申请详情");
                break;
            case 224: //招聘审批申请提醒
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/recruitmentApprovalDetails?interviewApplyId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "recruitmentApprovalDetails");
                intent.putExtra("title", "招聘详情");
                break;
            case 90://合同
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/contractDetails?contractId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "contractDetails");
                intent.putExtra("title", "合同详情");
                break;
            case 80://请示函
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/leOfReDetails?letterId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "leOfReDetails");
                intent.putExtra("title", "请示函详情");
                break;
            case 70://请假
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/leaveDetails?leaveId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "leaveDetails");
                intent.putExtra("title", "请假详情");
                // The extras are set first and RECEIVELEAVEMESSAGE is posted afterwards, so leave
                // subscribers are told of the push as soon as it arrives.
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RECEIVELEAVEMESSAGE, ""));
                break;
            case 203: //用印
                intent = new Intent(context, DailyPaperActivity.class);
                intent.putExtra("url", "https://apps.company.example/app-https/5.4.5/#/stampDetails?stampId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "stampDetails");
                intent.putExtra("title", "用印详情");
                break;

            case 251: // 周报
                intent = new Intent(context, DailyPaperActivity.class);
                // Embeds the current login token and the applyId in the page address, so this case
                // needs a login object to exist when the push arrives. An exception here surfaces
                // in the catch of handleNotificationReceived.
                intent.putExtra("url", "https://plan.example/wpa/static/#/Summit?token=" + BaseApplication.getLogin().getToken() + "&_id=" + systemEntity.getApplyId());
                intent.putExtra("mark", "wpa");
                intent.putExtra("title", "周报");
                break;
            case 252: // 工作计划
                intent = new Intent(context, DailyPaperActivity.class);
                // Works from the token alone; the entity's applyId is not used for work plans.
                intent.putExtra("url", "https://plan.example/wpa/static/#/WorkPage/?token=" + BaseApplication.getLogin().getToken());
                intent.putExtra("mark", "wpa");
                intent.putExtra("title", "工作计划");
                break;
            case 253: // 绩效考核
                intent = new Intent(context, DailyPaperActivity.class);
                // Uses a different base address from the other approval routes, but keeps the same
                // applyId and goWork pattern. Types 251 to 253 all share the mark "wpa".
                intent.putExtra("url", "https://oa.example/app-https/5.4.5/#/performanceDetails?performanceId=" + systemEntity.getApplyId() + "&goWork=0");
                intent.putExtra("mark", "wpa");
                intent.putExtra("title", "绩效考核");
                break;

        }
        // Each call builds a new Intent, so nothing from an earlier push carries over into the
        // next one.
        return intent;
    }
}
