/*
 * Finds objects, by default each destroyed Activity, that stay reachable after they should be
 * gone. init hooks the Activity lifecycle so that every onActivityDestroyed passes the activity to
 * watch. watch wraps the object in a weak reference and posts a check to a low-priority background
 * handler. One second later the handler forces garbage collection: a cleared reference reports
 * onFreed, otherwise onLeakSuspected fires and a second check runs three minutes later, ending in
 * onLeaked or onFreedLater. All results go to a LeakListener, which in this code is always the
 * logging LeakLogger.
 */
package com.albetia.youguang.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.albetia.youguang.util.LogUtils.Logger;

import java.lang.ref.WeakReference;

/**
 * 内存监视器。
 */
public class MemoryWatcher {

    private static Handler watchHandler;
    /**
     * Null until init runs. watch can still be called without init, and listeners then receive a
     * null context.
     */
    private static Context appContext;
    private static LeakListener leakListener;

    static void forceGc(){
        performGc();
    }

    /**
     * Run GC and finalization and GC<br>
     * 执行GC和finalization
     */
    private static void performGc(){
        // The second gc after runFinalization collects objects whose finalizers have just run. The
        // short sleep follows so that weak references have a chance to clear before the caller
        // checks them.
        System.gc();
        System.runFinalization();
        System.gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignore) {

        }
    }

    /**
     * 初始化本控件
     * @param application app实例
     */
    public static void init(Application application){
        application.registerActivityLifecycleCallbacks(new ActivityWatchCallbacks());
        appContext = application.getApplicationContext();
    }

    /**
     * 监听一个对象是否被释放。
     * @param object 被监听的对象
     */
    public static void watch(Object object){
        // Starts the watcher thread only once. The lock on WatchHandler.class keeps concurrent
        // first calls from starting two threads.
        synchronized (WatchHandler.class){
            if(watchHandler == null){
                HandlerThread thread = new HandlerThread("MemoryWatcher");
                thread.setPriority(Thread.MIN_PRIORITY);//最小优先级
                thread.start();
                watchHandler = new WatchHandler(thread.getLooper());
            }
            if(leakListener == null){
                leakListener = new LeakLogger();
            }
        }
        // Only a weak reference is queued, so the pending message itself never keeps the object
        // alive.
        LeakRef ref = new LeakRef(object);
        Message message = watchHandler.obtainMessage(1,ref);
        // what=1 selects the first check in WatchHandler, which runs about one second after this
        // call.
        watchHandler.sendMessageDelayed(message,1000);
    }

    private static class ActivityWatchCallbacks implements Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            watch(activity);
        }
    }

    public static final class LeakRef{

        private WeakReference<Object> ref;
        private String description;

        public LeakRef(Object refObject){
            ref = new WeakReference<Object>(refObject);
            // The description is taken now, while the object is still reachable, and listeners
            // report by this text after the reference clears. refObject must not be null, since
            // toString is called on it.
            description = refObject.toString();
        }

        @Override
        public String toString(){
            return description;
        }

        public Object get(){
            return ref.get();
        }

    }

    public interface LeakListener {
        void onLeakSuspected(Context context, LeakRef ref);
        void onLeaked(Context context, LeakRef ref);
        void onFreedLater(Context context, LeakRef ref);
        void onFreed(Context context, LeakRef ref);
    }

    private static class LeakLogger implements LeakListener{

        @Override
        public void onLeakSuspected(Context context, LeakRef ref) {
            Logger.warn("MemoryWatcher",ref.description, " may leak");
        }

        @Override
        public void onLeaked(Context context, LeakRef ref) {
            Logger.warn("MemoryWatcher",ref.description, " leaked");
        }

        @Override
        public void onFreedLater(Context context, LeakRef ref) {
            Logger.log(true,"MemoryWatcher", ref.description," freed later");
        }

        @Override
        public void onFreed(Context context, LeakRef ref) {
            Logger.log(true,"MemoryWatcher", ref.description," freed");
        }
    }

    private static class WatchHandler extends Handler{

        public WatchHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            if(msg == null){
                return;
            }
            // what=1 is the first check and what=2 the three-minute follow-up; any other code is
            // ignored.
            switch (msg.what){
                case 1:
                    forceGc();
                    Object obj = msg.obj;
                    if(obj != null && obj instanceof LeakRef){
                        LeakRef ref = (LeakRef) obj;
                        // Still reachable right after a forced collection, so something still
                        // holds a strong reference to it.
                        if(ref.get() != null){
                            leakListener.onLeakSuspected(appContext,ref);
                            //3分钟后再次验证
                            Message message2 = watchHandler.obtainMessage(2,ref);
                            watchHandler.sendMessageDelayed(message2,3 * 60 * 1000);
                        }else {
                            leakListener.onFreed(appContext,ref);
                        }
                    }
                    break;
                case 2:
                    forceGc();
                    obj = msg.obj;
                    if(obj != null && obj instanceof LeakRef){
                        LeakRef ref = (LeakRef) obj;
                        if(ref.get() != null){
                            // An object that survives both checks, three minutes apart, is
                            // reported as leaked. One cleared only by the second check counts as
                            // freed later.
                            leakListener.onLeaked(appContext,ref);
                        }else {
                            leakListener.onFreedLater(appContext,ref);
                        }
                    }
                    break;
            }
        }

    }

}
