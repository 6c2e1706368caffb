package com.albetia.youguang.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpUtilTest {
    @Test
    public void storesEachTypeAndFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtil.put(context, "name", "lin");
        SpUtil.put(context, "count", 3);
        SpUtil.put(context, "flag", true);
        assertEquals("lin", SpUtil.get(context, "name", ""));
        assertEquals(3, SpUtil.get(context, "count", 0));
        assertEquals(true, SpUtil.get(context, "flag", false));
        SpUtil.remove(context, "name");
        assertEquals("none", SpUtil.get(context, "name", "none"));
    }
}
