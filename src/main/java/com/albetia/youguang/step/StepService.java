/*
 * Counts the day's steps in a long-running service. onCreate restores today's total or starts a
 * new date, then registers for the step counter, or the step detector if there is no counter. Each
 * sensor event checks for a day change, updates stepCount, saves it and hands it to the one
 * registered UpdateUiCallBack; a bound client reads the total through StepBinder and getStepCount.
 * On destroy the listener is removed and a restart broadcast goes to StepReceiver.
 */
package com.albetia.youguang.step;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计步服务：从步数传感器（TYPE_STEP_COUNTER，没有时用 TYPE_STEP_DETECTOR）累计当天的步数，
 * 按日期保存；被销毁时广播 restart_step_service，由 StepReceiver 重新启动。
 */
public class StepService extends Service implements SensorEventListener {
    /**
     * The saved count means something only together with the date stored beside it in the same
     * file.
     */
    private static final String KEY_DATE = "step_date";
    private static final String KEY_STEPS = "step_count";

    private final StepBinder binder = new StepBinder();
    private SensorManager sensorManager;
    private SharedPreferencesUtils preferences;
    private UpdateUiCallBack callBack;
    /**
     * Today's total: restored in onCreate and rewritten on every sensor event.
     */
    private int stepCount;
    /**
     * Counter value at the first event of this run; the counter sensor counts since boot.
     */
    private float counterBase = -1;
    /**
     * The total already counted when counterBase was taken, so counter deltas add on top of steps
     * from before a restart.
     */
    private int stepsBeforeBase;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new SharedPreferencesUtils(this);
        // Dates are compared as yyyy-MM-dd text, so any change of day gives a different string.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (today.equals(preferences.getString(KEY_DATE))) {
            stepCount = preferences.getInt(KEY_STEPS);
        } else {
            preferences.put(KEY_DATE, today);
            preferences.put(KEY_STEPS, 0);
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The counter reports a running total since boot, while the detector sends one event per
        // step; onSensorChanged handles each by its type. With neither sensor no listener is
        // registered, and the count stays at its restored value.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then restores the count.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Only one callback is kept; a new one replaces the old, and null stops updates.
     */
    public void registerCallback(UpdateUiCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A day change during the run resets the count and forgets the counter base, so the next
        // lines take a fresh base.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (!today.equals(preferences.getString(KEY_DATE))) {
            preferences.put(KEY_DATE, today);
            stepCount = 0;
            counterBase = -1;
        }
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // Example: a restored total of 120 and a first counter value of 5000 make 5000 the
            // base; a later 5030 yields 120 + 30 = 150.
            if (counterBase < 0) {
                counterBase = event.values[0];
                stepsBeforeBase = stepCount;
            }
            stepCount = stepsBeforeBase + (int) (event.values[0] - counterBase);
        } else {
            // Each detector event counts as one step.
            stepCount++;
        }
        // Saved on every event, so a restart resumes from the last reported total.
        preferences.put(KEY_STEPS, stepCount);
        if (callBack != null) {
            callBack.updateUi(stepCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        // Setting the class makes the intent explicit, so only StepReceiver gets this broadcast.
        sendBroadcast(new Intent("restart_step_service").setClass(this, StepReceiver.class));
    }
}
