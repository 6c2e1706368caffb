/*
 * Opens the gallery the way callers do: it calls ImageGalleryActivity.launch and turns the started
 * intent into an activity. It then checks paging and the two actions behind the head's confirm
 * view. An Events subscriber, registered on the default EventBus before each test and unregistered
 * after, collects the DELPHOTO events so the test can see which index was reported deleted. For
 * the collect test, CollectDetailActivityTest.collected first puts the entry into the server data
 * and returns the id that links the bean to it.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImMessageBean;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The gallery pages through the photos and deletes the one shown (its file and the caller's entry);
 * a collected file is removed from the user's collection on the server and collected again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * JUnit creates a fresh test instance per test, so got starts empty every time.
     */
    private final AppTestSupport.Events deletions = new AppTestSupport.Events(EventBusData.EventAction.DELPHOTO);

    @Before
    public void logIn() throws Exception {
        EventBus.getDefault().register(deletions);
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so a subscriber left registered would keep
        // receiving events from later tests.
        EventBus.getDefault().unregister(deletions);
    }

    private static ImageGalleryActivity open(ImageDetailEntity entity, ImMessageBean collect) {
        // launch starts the activity from the application context, so the intent is read from the
        // application's shadow rather than an activity's.
        ImageGalleryActivity.launch(RuntimeEnvironment.getApplication(), entity, collect);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void pagesThroughPhotosAndDeletesTheShownOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "sign1.jpg"), second = new File(dir, "sign2.jpg");
        // Two small real files let the test check that deleting removes exactly the shown one.
        Files.write(first.toPath(), new byte[]{1, 2, 3});
        Files.write(second.toPath(), new byte[]{4, 5, 6});
        ImageDetailEntity photos = new ImageDetailEntity();
        // The paths are wrapped in an ArrayList so the entity holds a mutable list, not the
        // immutable List.of result.
        photos.setData(new ArrayList<>(List.of(first.getPath(), second.getPath())));
        photos.setType(1);
        ImageGalleryActivity activity = open(photos, null);
        TextView title = activity.findViewById(R.id.head_text);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The title reads position/count with a 1-based position, so index 0 of 2 shows 1/2.
        assertEquals("1/2", title.getText().toString());

        pager.setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());
        // Back on index 0, so the delete below targets the first file.
        pager.setCurrentItem(0);

        activity.findViewById(R.id.head_confirm_action).performClick();
        // The head action only opens a dialog; the delete runs from the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ui_name_confirm_btn).performClick();

        // Exactly one event carries index 0. Afterward the remaining photo shows 1/1 and the
        // adapter has one page.
        assertEquals(List.of(0), deletions.got);
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals("1/1", title.getText().toString());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void collectedFileIsUncollectedAndCollectedAgain() throws Exception {
        String url = "https://cloud.example/file/docs/report.pdf";
        String id = CollectDetailActivityTest.collected("4", url);
        ImMessageBean bean = new ImMessageBean();
        bean.setCollectId(id);
        bean.setResType("4");
        bean.setResUrl(url);
        ImageDetailEntity file = new ImageDetailEntity();
        file.setData(new ArrayList<>(List.of(url)));
        // Together with the bean's collect id, this remote single-URL entry ties the shown file to
        // the collection entry created above.
        file.setRemote(true);
        ImageGalleryActivity activity = open(file, bean);
        assertEquals("文件预览", ((TextView) activity.findViewById(R.id.head_text)).getText().toString());

        activity.findViewById(R.id.head_confirm_action).performClick();
        // isCollect is private and is read by reflection. The first tap must clear it, and the
        // server data must then no longer mention the file.
        assertTrue(AppTestSupport.waitFor(() -> !ReflectionHelpers.<Boolean>getField(activity, "isCollect")));
        assertFalse(Stubs.dataJson().contains("report.pdf"));

        activity.findViewById(R.id.head_confirm_action).performClick();
        // The second tap collects again, so the data must again hold an object keyed by the same
        // id and the file name.
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"" + id + "\":{") && Stubs.dataJson().contains("report.pdf")));
    }
}
