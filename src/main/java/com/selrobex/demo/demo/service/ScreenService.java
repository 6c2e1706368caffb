/*
 * Wakes the screen and lifts the keyguard for an incoming call. Each start takes a screen wake
 * lock that times out after 60000 ms and disables the keyguard. The wake lock is released and the
 * keyguard restored when a "releaseWakeLock" string arrives on EventBus or when the service is
 * destroyed.
 */
package com.selrobex.demo.demo.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

/*
* desc   :  唤醒屏幕并解除键盘锁的服务
*/

public class ScreenService extends Service {

    //屏幕电源锁
    private PowerManager pm;
    public PowerManager.WakeLock wakeLock;

    /**
     * Created in onCreate and used by onStart to obtain a fresh keyguard lock on every start.
     */
    KeyguardManager mKeyguardManager = null;
    /**
     * Set together with wakeLock in onStart, so whenever wakeLock is non-null this lock has been
     * disabled and must be re-enabled.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;


    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        // Registered for the whole service lifetime so the release event can arrive at any time
        // after start.
        EventBus.getDefault().register(this);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        super.onCreate();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        Log.e("yang", "屏幕电源锁 onDestroy");
        EventBus.getDefault().unregister(this);

        if (wakeLock != null) {
            Log.e("yang", "屏幕电源锁 onDestroy 服务");
            mKeyguardLock.reenableKeyguard();
            wakeLock.release(); //解除wakeLock，关屏
            wakeLock = null;
        }

        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    public void onEventMainThread(String aEventID) {
        Log.e("yang","service onEventMainThread");
        //释放屏幕电源锁
        if("releaseWakeLock".equalsIgnoreCase(aEventID)){
            Log.e("yang","releaseWakeLock onEventMainThread");
            if(wakeLock!= null){
                Log.e("yang", "屏幕电源锁 onDestroy 服务");
                mKeyguardLock.reenableKeyguard();
                wakeLock.release(); //解除wakeLock，关屏
                wakeLock = null;
            }
        }
    }

    @SuppressLint({"InvalidWakeLockTag", "MissingPermission"})
    @Override
    public void onStart(Intent intent, int startId) {
        //屏幕电源锁
        if (wakeLock != null) {
            mKeyguardLock.reenableKeyguard();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        // Timed acquire: the lock lapses by itself after one minute even if no release event or
        // destroy arrives.
        wakeLock.acquire(60 * 1000L /*1 minutes*/);
        //解锁
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        mKeyguardLock.disableKeyguard();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
