/*
 * Picks a task destination on the place screen. The form's destination row opens
 * SearchLocationActivity, whose nearby list fills around the located centre. A keyword search in
 * the popup then recentres that list on the picked place. Picking from the nearby list closes the
 * screen and writes the name and address back into the still-open form. The main looper is idled
 * after each click, so the posted work runs before checking.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The task form's destination is chosen on the place screen: the places near the located map centre, then a
 * keyword search in another city, and the picked place comes back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @Before
    public void logIn() {
        // Logs the stub user in and installs the token before any screen opens.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    private static String firstName(ListView list) {
        // Returns "" while there is no adapter or it is empty, so a polling lambda can call it
        // before results arrive without throwing.
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? "" : ((PoiInfo) list.getAdapter().getItem(0)).name;
    }

    @Test
    public void placeFoundByKeywordBecomesTheTaskDestination() throws Exception {
        CreateOutsideTaskActivity form = screens.open(CreateOutsideTaskActivity.class, null);
        form.findViewById(R.id.item_outside_destination).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), intent.getComponent().getClassName());
        SearchLocationActivity search = screens.open(SearchLocationActivity.class, intent);
        ListView near = search.findViewById(R.id.near_listview);
        // the stand-in locates at the civic centre (stubs/data/places.json)
        assertTrue(AppTestSupport.waitFor(() -> "市民中心".equals(firstName(near))));
        // More than one place must be listed near the centre.
        assertTrue(near.getAdapter().getCount() > 1);

        search.findViewById(R.id.search_wrapper).performClick();
        // search_wrapper opens a popup window; its views are reached through the latest popup, not
        // through the activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.search_edit)).setText("广州");
        ListView found = popup.findViewById(R.id.poi_listview);
        assertTrue(AppTestSupport.waitFor(() -> found.getAdapter().getCount() == 2));
        // A position click needs no view; idling the looper runs what the click posted. Afterwards
        // the nearby list must lead with the picked place.
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州塔", firstName(near));

        // Picking from the nearby list ends the screen and fills the form's name and address.
        near.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(search.isFinishing());
        assertEquals("广州塔", ((TextView) form.findViewById(R.id.destination_name)).getText().toString());
        assertEquals("广东省广州市海珠区阅江西路222号", ((TextView) form.findViewById(R.id.destination_address)).getText().toString());
    }
}
