/*
 * Keeps the calling SDK signed in and reacts to its events on behalf of a long-lived service. The
 * service calls getInstance and then onStartCommand, which reads the user id through an ARouter
 * provider, configures and initialises the SDK, registers the SDK and AEvent listeners, and logs
 * in. After that, dispatchEvent handles the AEvent notifications. Incoming calls wake a locked
 * screen through ScreenService, start a looping ringtone, post a notification and open a ringing
 * screen. Kicks or dropped connections trigger a fresh login. A "stopRinging" string posted on
 * EventBus stops the ringtone, and logout or onDestroy unregisters both event systems.
 */
package com.selrobex.demo.demo.service;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selrobex.demo.R;
import com.selrobex.demo.demo.MLOC;
import com.selrobex.demo.demo.beauty.DemoVideoSourceCallback;
import com.selrobex.demo.demo.p2p.VoipP2PRingingActivity;
import com.selrobex.demo.demo.test.NotificationClickReceiver;
import com.selrobex.demo.demo.voip.VoipAudioRingingActivity;
import com.selrobex.demo.demo.voip.VoipRingingActivity;
import com.selrobex.demo.listener.XHChatManagerListener;
import com.selrobex.demo.listener.XHGroupManagerListener;
import com.selrobex.demo.listener.XHLoginManagerListener;
import com.selrobex.demo.listener.XHVoipManagerListener;
import com.selrobex.demo.listener.XHVoipP2PManagerListener;
import com.selrobex.demo.utils.AEvent;
import com.selrobex.demo.utils.IEventListener;
import com.selrobex.demo.utils.LogUtil;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHCustomConfig;
import com.selrobex.starrtcsdk.api.XHLoginManager;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class KeepLiveServiceHelper implements IEventListener {
    /**
     * Single instance created on first getInstance call and reused afterwards; it holds the
     * application context, never an Activity context.
     */
    private static KeepLiveServiceHelper mInstance;
    private final Context mAppContext;
    /**
     * Reset from XHClient's online state in initFree and set true on login success, so a later
     * initSDK knows to log out before starting a new session.
     */
    private boolean isLogin=false;
    public static final String ROUTER_MALL_SERVICE = "/app/interfaces/SelrobexServiceImpl";
    /**
     * Looping ringtone player; stays null while nothing is ringing, which is what lets notice
     * start a new one.
     */
    public MediaPlayer mPlayer = null;
    /**
     * Bound to the looper of the thread that constructs the singleton; used only by timerTask.
     */
    private android.os.Handler handler = new android.os.Handler();

    private KeepLiveServiceHelper(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Registers for the same ten event IDs that removeListener drops; the two lists must change
     * together or stale registrations remain after logout.
     */
    private void addListener(){
        AEvent.addListener("AEVENT_LOGOUT",this);
        AEvent.addListener("AEVENT_VOIP_REV_CALLING",this);
        AEvent.addListener("AEVENT_VOIP_REV_CALLING_AUDIO",this);
        AEvent.addListener("AEVENT_VOIP_P2P_REV_CALLING",this);
        AEvent.addListener("AEVENT_VOIP_P2P_REV_CALLING_AUDIO",this);
        AEvent.addListener("AEVENT_C2C_REV_MSG",this);
        AEvent.addListener("AEVENT_REV_SYSTEM_MSG",this);
        AEvent.addListener("AEVENT_GROUP_REV_MSG",this);
        AEvent.addListener("AEVENT_USER_KICKED", this);
        AEvent.addListener("AEVENT_CONN_DEATH", this);
    }
    private void removeListener(){
        AEvent.removeListener("AEVENT_LOGOUT",this);
        AEvent.removeListener("AEVENT_VOIP_REV_CALLING",this);
        AEvent.removeListener("AEVENT_VOIP_REV_CALLING_AUDIO",this);
        AEvent.removeListener("AEVENT_VOIP_P2P_REV_CALLING",this);
        AEvent.removeListener("AEVENT_VOIP_P2P_REV_CALLING_AUDIO",this);
        AEvent.removeListener("AEVENT_C2C_REV_MSG",this);
        AEvent.removeListener("AEVENT_REV_SYSTEM_MSG",this);
        AEvent.removeListener("AEVENT_GROUP_REV_MSG",this);
        AEvent.removeListener("AEVENT_USER_KICKED", this);
        AEvent.removeListener("AEVENT_CONN_DEATH", this);
    }

    /**
     * The Handler given to AEvent is bound to the calling thread's looper, so the first call must
     * come from a thread that has one, normally the main thread.
     */
    public static KeepLiveServiceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KeepLiveServiceHelper(context.getApplicationContext());
            AEvent.setHandler(new Handler());
        }
        return mInstance;
    }

    public void onStartCommand() {
        LogUtil.writeLog("KeepLiveService rtc onStartCommand");
        initSDK();
    }


    /**
     * Logs out an existing session first so that repeated onStartCommand calls restart the login
     * with a freshly read user id instead of stacking sessions.
     */
    private void initSDK(){
        if(isLogin){
            XHLoginManager.getInstance().logout();
        }
        MLOC.init(mAppContext);
        initFree();

    }

    /**
     * Order matters: MLOC.userId must be filled before initSDKForFree and loginFree use it, and
     * the config URLs are set before initSDKForFree is called on the same config.
     */
    private void initFree() {
        SelrobexDataInterface selrobexDataInterface = (SelrobexDataInterface) ARouter.getInstance().build(ROUTER_MALL_SERVICE).navigation();
        // The provider is looked up by its route path; if nothing is registered there, the cast
        // result is null and this call fails.
        String getuserId = selrobexDataInterface.getUserid("userid");
        Log.e("yang","initFree getUserId:"+getuserId);
        MLOC.userId=getuserId;
        MLOC.d("KeepLiveService","initFree");
        isLogin = XHClient.getInstance().getIsOnline();
        Log.e("yang","initFree isLogin:"+isLogin);
        // An empty id is replaced by a random six-digit one: 100000 + nextInt(900000) gives 100000
        // to 999999, e.g. nextInt returning 42 yields "100042". It is saved so later starts can
        // reuse it.
        if (MLOC.userId.equals("")) {
            MLOC.userId = "" + (100000 + new Random().nextInt(900000));
            MLOC.saveUserId(MLOC.userId);
        }
        addListener();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);     // the ringing screens post "stopRinging" when they close
        }
        //初始化SDK设置
        XHCustomConfig config = XHCustomConfig.getInstance(mAppContext);
        // All five server URLs come from MLOC constants and are applied before the SDK is
        // initialised with this config.
        config.setChatroomServerUrl(MLOC.CHATROOM_SERVER_URL);
        config.setLiveSrcServerUrl(MLOC.LIVE_SRC_SERVER_URL);
        config.setLiveVdnServerUrl(MLOC.LIVE_VDN_SERVER_URL);
        config.setImServerUrl(MLOC.IM_SERVER_URL);
        config.setVoipServerUrl(MLOC.VOIP_SERVER_URL);
        //SDK初始化
        config.initSDKForFree(MLOC.userId, new IXHErrorCallback() {
            @Override
            public void error(String errMsg, Object data) {
                MLOC.e("KeepLiveService","error:"+errMsg);
                MLOC.showMsg(mAppContext, errMsg);
            }
        }, new android.os.Handler());
        //添加各种事件监听
        XHClient.getInstance().getChatManager().addListener(new XHChatManagerListener());
        XHClient.getInstance().getGroupManager().addListener(new XHGroupManagerListener());
        XHClient.getInstance().getVoipManager().addListener(new XHVoipManagerListener());
        XHClient.getInstance().getVoipP2PManager().addListener(new XHVoipP2PManagerListener());
        XHClient.getInstance().getLoginManager().addListener(new XHLoginManagerListener());
        XHVideoSourceManager.getInstance().setVideoSourceCallback(new DemoVideoSourceCallback());
        //登录
        XHClient.getInstance().getLoginManager().loginFree(new IXHResultCallback() {
            @Override
            public void success(Object data) {
                MLOC.d("KeepLiveService", "loginSuccess");
                // Only success marks the helper as logged in; a failure just shows the message and
                // leaves isLogin as read from getIsOnline.
                isLogin=true;
            }

            @Override
            public void failed(String errMsg) {
                MLOC.d("KeepLiveService", "loginFailed " + errMsg);
                MLOC.showMsg(mAppContext,errMsg);
            }
        });
    }

    /**
     * Runs for every AEvent ID registered in addListener; eventObj carries the caller's target id
     * for the calling events.
     */
    @Override
    public void dispatchEvent(String aEventID, boolean success, Object eventObj) {
        Log.e("yang","service dispatchEvent aEventID："+aEventID);
        Intent intent;

        switch (aEventID) {
            // Logout tears down both AEvent and EventBus registrations; onDestroy calls
            // removeListener again, so it runs twice here.
            case "AEVENT_LOGOUT":
                removeListener();
                onDestroy();
                break;

                case "AEVENT_VOIP_REV_CALLING":
                LogUtil.writeLog("KeepLiveService rtc AEVENT_VOIP_REV_CALLING 收到视频通话邀请");

                //锁屏判断
                if(screenLockState()){
                    Log.e("yang", "screenLockState 锁屏");
                    // Starts ScreenService only when the keyguard is up, so the screen is woken
                    // and unlocked before the ringing activity appears.
                    intent = new Intent(mAppContext, ScreenService.class);
                    mAppContext.startService(intent);
                }
                // Ringing and the notification start before the activity launches, so the caller
                // is signalled even if the activity does not come to front.
                notice(eventObj.toString(), true);
                VoipRingingActivity.lanchurRinging(mAppContext,eventObj.toString());
                break;

            case "AEVENT_VOIP_REV_CALLING_AUDIO":
                //锁屏判断
                if(screenLockState()){
                    Log.e("yang", "screenLockState 锁屏");
                    intent = new Intent(mAppContext, ScreenService.class);
                    mAppContext.startService(intent);
                }
                notice(eventObj.toString(), false);
                VoipAudioRingingActivity.lanchurRinging(mAppContext,eventObj.toString());
                break;

            case "AEVENT_VOIP_P2P_REV_CALLING":
                // P2P calls only open the ringing screen when MLOC.canPickupVoip allows it; unlike
                // the other calls they get no ringtone, notification or screen wake-up here.
                if(MLOC.canPickupVoip) {
                    intent = new Intent(mAppContext, VoipP2PRingingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("targetId", eventObj.toString());
                    mAppContext.startActivity(intent);
                }
                break;

            case "AEVENT_VOIP_P2P_REV_CALLING_AUDIO":
                if(MLOC.canPickupVoip) {
                    // Audio P2P calls open the same activity as video ones, passing only targetId
                    // and no audio/video flag.
                    intent = new Intent(mAppContext, VoipP2PRingingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("targetId", eventObj.toString());
                    mAppContext.startActivity(intent);
                }
                break;

            case "AEVENT_C2C_REV_MSG":
                MLOC.hasNewC2CMsg=true;
                break;

            case "AEVENT_REV_SYSTEM_MSG":
                // System messages share the C2C unread flag rather than having their own.
                MLOC.hasNewC2CMsg=true;
                break;

            case "AEVENT_GROUP_REV_MSG":
                MLOC.hasNewGroupMsg=true;
                break;

            // Both a kick and a dead connection lead to the same re-login with the user id already
            // in MLOC, without re-running initSDK.
            case "AEVENT_USER_KICKED":
            case "AEVENT_CONN_DEATH":
                MLOC.d("KeepLiveService", "AEVENT_USER_KICKED OR AEVENT_CONN_DEATH");
                XHClient.getInstance().getLoginManager().loginFree(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        MLOC.d("KeepLiveService", "loginSuccess");
                        isLogin=true;
                    }

                    @Override
                    public void failed(String errMsg) {
                        MLOC.d("KeepLiveService", "loginFailed " + errMsg);
                        MLOC.showMsg(mAppContext,errMsg);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the registrations made in initFree; the SDK manager listeners added there stay
     * registered.
     */
    public void onDestroy() {
        LogUtil.writeLog("KeepLiveService rtc onDestroy");
        removeListener();

        EventBus.getDefault().unregister(KeepLiveServiceHelper.this);
    }

    /**
     * EventBus delivers String events here on the main thread; any string other than "stopRinging"
     * (case ignored) is ignored.
     */
    public void onEventMainThread(String aEventID) {
        Log.e("yang","service onEventMainThread");
        //停止铃声
        if("stopRinging".equalsIgnoreCase(aEventID)){
            stopRinging();
        }
    }

    /**
     * True while the keyguard is restricting input, i.e. the device is locked.
     */
    private boolean screenLockState(){
        KeyguardManager km = (KeyguardManager) mAppContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode(); // 这里如果为true为锁屏状态，如果为flase则为解除状态
    }


    /**
     * First run after 5000 ms, then each run reposts itself every 10000 ms, writing a log line
     * each time.
     */
    private void timerTask(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.writeLog("keepliveService timerTask ");
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable,5000);
    }

    /**
     * Reuses the current player if one is already ringing, so a second call while ringing does not
     * start a second looping ringtone.
     */
    private void notice(String targetId, boolean isVideo) {
        //播放铃声
        if(mPlayer==null)
        mPlayer = playCalleeRing();

        NotificationManager mManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "10001" is created on Android O and later with no sound, because the ringtone
        // comes from mPlayer rather than the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("10001", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null,null);
            mManager.createNotificationChannel(channel);
        }
        Intent clickIntent = new Intent(mAppContext, NotificationClickReceiver.class);
        clickIntent.setAction("notification_clicked");
        clickIntent.putExtra("isVideo", isVideo);
        clickIntent.putExtra("type", "1");
        clickIntent.putExtra("targetId", targetId);
        // Both PendingIntents use request code 10001 but different actions, so they are distinct
        // broadcasts. The click intent is updated with the newest call's extras, and the delete
        // intent fires only once.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mAppContext, 10001, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent cancelIntent = new Intent(mAppContext, NotificationClickReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        cancelIntent.putExtra("type", "2");
        PendingIntent cancelI = PendingIntent.getBroadcast(mAppContext, 10001, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Log.e("yang", "收到呼叫 targetId：" + targetId);
        String targetName;
        // The target id is split on "-": "123-Alice" gives two parts and the title uses "Alice",
        // "123" uses "123", and "a-b-c" has three parts so "a" is used.
        String[] ids = targetId.split("\\-");

        if (ids.length == 2) {
            targetName = ids[1];
        } else {
            targetName = ids[0];
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext,"10001");
        builder.setContentTitle(targetName + "邀请您进行通话");
        builder.setContentText("点击进入");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(mAppContext.getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(cancelI);
        builder.setAutoCancel(true);//自动消失
        // Explicitly silent so the notification does not play its own sound over the looping
        // ringtone.
        builder.setSound((Uri) null);
        // The fixed id 10001 makes each new call replace the previous call notification instead of
        // adding another.
        mManager.notify(10001, builder.build());
    }

    protected MediaPlayer playCalleeRing() {
        return startRinging(R.raw.basic_tones);
    }

    protected MediaPlayer playCallerRing() {
        return startRinging(R.raw.basic_ring);
    }

    /**
     * Creates, loops and starts the player in one step; the caller owns the returned player and
     * must stop and release it.
     */
    protected MediaPlayer startRinging(int ResId) {
        MediaPlayer player = MediaPlayer.create(mAppContext, ResId);
        player.setLooping(true);
        player.start();
        return player;
    }

    /**
     * Stops and releases the player only while it is playing, then clears mPlayer so the next
     * notice creates a new one.
     */
    public void stopRinging() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
