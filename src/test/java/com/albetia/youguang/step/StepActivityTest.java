/*
 * Feeds step-counter readings to a StepService built by hand, then checks that StepActivity pushes
 * the count and shows the rank and cover returned by the stub server. Robolectric does not bind
 * services itself, so the service's binder is registered for bindService before the activity is
 * built. The rank and cover arrive after server replies and are polled for; the step count is read
 * directly.
 */
package com.albetia.youguang.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Steps counted by StepService from the step counter sensor are pushed by the step screen
 * (health/step/push) and come back as the user's rank.
 */
@RunWith(RobolectricTestRunner.class)
public class StepActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    /**
     * Wraps one value in a counter event and delivers it to every listener registered on the
     * manager, including the one the service registered in create.
     */
    private static void counterReads(SensorManager manager, Sensor counter, float value) {
        SensorEvent event = SensorEventBuilder.newBuilder(counter, new float[]{value}).build();
        shadowOf(manager).sendSensorEventToListeners(event);
    }

    @Test
    public void countedStepsArePushedAndRanked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the service is created so the service can find a step
        // counter.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(manager).addSensor(counter);
        StepService service = Robolectric.buildService(StepService.class).create().get();
        counterReads(manager, counter, 1000);
        counterReads(manager, counter, 13500);
        // The first reading acts as the baseline: 13500 − 1000 = 12500 steps counted.
        assertEquals(12500, service.getStepCount());
        // Any bindService to StepService now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.onBind(null));

        StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();

        TextView rank = activity.findViewById(R.id.tv_current_rank);
        // The rank appears only after the push and its reply, so it is polled for.
        assertTrue(AppTestSupport.waitFor(() -> "第1名".contentEquals(rank.getText())));
        // The step text shows the service's count as a plain number.
        assertEquals("12500", ((TextView) activity.findViewById(R.id.tv_current_step)).getText().toString());
        TextView cover = activity.findViewById(R.id.tv_top_name);
        assertTrue(AppTestSupport.waitFor(() -> "张三占领封面".contentEquals(cover.getText())));
    }
}
