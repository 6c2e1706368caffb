/*
 * Drives NewsdetailActivity under Robolectric against the stub server. Each test builds a link
 * entity and lets NewsdetailActivity.launch start it. It then builds the activity from the intent
 * that the application recorded. Collection state is read from the activity's private collected
 * field by reflection and compared with the stub server's data JSON. Replies from the server are
 * awaited either by settle, which idles the main looper, or by AppTestSupport.waitFor on a
 * condition.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * An article opened from a page link is collected for the user on the server; opened again it shows
 * as collected, and a second tap removes the collection.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsdetailActivityTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * Both collect tests use article id 901, so what one open writes on the stub server is what
     * the next open within the same test reads back.
     */
    private static ActivityController<NewsdetailActivity> openArticle() {
        return open("articleDetails", "901");
    }

    /**
     * mark picks the page route and id fills its query; with articleDetails and 901 the loaded URL
     * contains #/articleDetails?id=901, as the first test asserts. launch is handed the
     * application, so the intent is taken from the application shadow's queue, and setup then runs
     * create, start and resume.
     */
    private static ActivityController<NewsdetailActivity> open(String mark, String id) {
        PseudoProtocolEntity link = new PseudoProtocolEntity();
        link.setMark(mark);
        link.set_id(id);
        link.setTitle("产品发布");
        NewsdetailActivity.launch(RuntimeEnvironment.getApplication(), link);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NewsdetailActivity.class, intent).setup();
    }

    /**
     * Ten rounds of idling plus 50 ms sleeps, about half a second in all, give replies from other
     * threads time to be posted and then run on the main thread; a single idle would miss anything
     * posted after it.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Reads the field by its name at run time, so renaming collected in NewsdetailActivity breaks
     * this helper without a compile error.
     */
    private static boolean collected(NewsdetailActivity activity) {
        return ReflectionHelpers.<Boolean>getField(activity, "collected");
    }

    @Test
    public void collectsAndUncollectsTheArticle() throws Exception {
        ActivityController<NewsdetailActivity> first = openArticle();
        NewsdetailActivity activity = first.get();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("#/articleDetails?id=901"));
        settle();   // the collect check answers first

        activity.findViewById(R.id.head_collect_action).performClick();
        assertTrue(AppTestSupport.waitFor(() -> collected(activity)));
        // The stub server now holds a record with articleId 901; the end of the test checks that
        // the same string has gone.
        assertTrue(Stubs.dataJson().contains("\"articleId\":\"901\""));
        // Destroying the first instance before reopening means the second one can learn it is
        // collected only from the server.
        first.pause().stop().destroy();

        NewsdetailActivity again = openArticle().get();
        assertTrue(AppTestSupport.waitFor(() -> collected(again)));
        again.findViewById(R.id.head_collect_action).performClick();
        assertTrue(AppTestSupport.waitFor(() -> !collected(again)));
        assertFalse(Stubs.dataJson().contains("\"articleId\":\"901\""));
    }

    @Test
    public void anArticleOpenedFromAnotherAndClosedLeavesTheFirstItsOwn() throws Exception {
        NewsdetailActivity activity = openArticle().get();
        settle();
        // Feeds the related link, with mark articleDetails and _id 903, straight to the
        // WebViewClient as if the page had navigated; the activity it starts is set up and
        // destroyed at once, and the first must still collect 901, not 903.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                "epipe://?mark=articleDetails&type=1&_id=903&title=%E7%9B%B8%E5%85%B3%E9%98%85%E8%AF%BB");
        Intent related = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NewsdetailActivity.class, related).setup().pause().stop().destroy();

        activity.findViewById(R.id.head_collect_action).performClick();
        assertTrue(AppTestSupport.waitFor(() -> collected(activity)));
        assertTrue(Stubs.dataJson().contains("\"articleId\":\"901\""));
    }

    @Test
    public void sharingToContactsOpensTheAddressBookWithTheArticle() {
        // With mark newsdetail and id 902, the shared URL asserted below ends in
        // #/newsdetail?id=902.
        NewsdetailActivity activity = open("newsdetail", "902").get();

        activity.findViewById(R.id.head_confirm_action).performClick();
        android.widget.PopupWindow popup = ReflectionHelpers.getField(activity, "sharePopup");
        assertTrue(popup.isShowing());
        android.widget.GridView platforms = popup.getContentView().findViewById(R.id.gridview);
        // Drains the application's queue of started intents, including the one launch recorded,
        // before the share click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        shadowOf(platforms).performItemClick(1);   // 云桥通讯录

        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), contacts.getComponent().getClassName());
        // The contacts screen must receive operateType 1; 0 is only the default returned when the
        // extra is absent.
        assertEquals(1, contacts.getIntExtra("operateType", 0));
        com.albetia.youguang.model.ShareContentEntity shared =
                (com.albetia.youguang.model.ShareContentEntity) contacts.getSerializableExtra("ShareContentEntity");
        // The shared title comes from the link's title set in open, not from the page.
        assertEquals("https://apps.backend.example/app-https/5.4.5/#/newsdetail?id=902", shared.getUrl());
        assertEquals("产品发布", shared.getTitle());
    }
}
