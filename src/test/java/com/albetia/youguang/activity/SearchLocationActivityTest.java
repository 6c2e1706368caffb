package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.baidu.mapapi.search.core.PoiInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The task form's destination is chosen on the place screen: the places near the located map centre, then a
 * keyword search in another city, and the picked place comes back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    /** The screens the test opened; closed after it, so that none of them still takes the events of the next test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    private static String firstName(ListView list) {
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? "" : ((PoiInfo) list.getAdapter().getItem(0)).name;
    }

    @Test
    public void placeFoundByKeywordBecomesTheTaskDestination() throws Exception {
        CreateOutsideTaskActivity form = open(CreateOutsideTaskActivity.class, null);
        form.findViewById(R.id.item_outside_destination).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), intent.getComponent().getClassName());
        SearchLocationActivity search = open(SearchLocationActivity.class, intent);
        ListView near = search.findViewById(R.id.near_listview);
        // the stand-in locates at the civic centre (stubs/data/places.json)
        assertTrue(AppTestSupport.waitFor(() -> "市民中心".equals(firstName(near))));
        assertTrue(near.getAdapter().getCount() > 1);

        search.findViewById(R.id.search_wrapper).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.search_edit)).setText("广州");
        ListView found = popup.findViewById(R.id.poi_listview);
        assertTrue(AppTestSupport.waitFor(() -> found.getAdapter().getCount() == 2));
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州塔", firstName(near));

        near.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(search.isFinishing());
        assertEquals("广州塔", ((TextView) form.findViewById(R.id.destination_name)).getText().toString());
        assertEquals("广东省广州市海珠区阅江西路222号", ((TextView) form.findViewById(R.id.destination_address)).getText().toString());
    }
}
