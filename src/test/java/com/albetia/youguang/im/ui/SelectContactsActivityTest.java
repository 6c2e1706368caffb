/*
 * Checks the contact picker against the stub server: each test logs in with a fresh stub token,
 * registers a Listener on the default EventBus and opens SelectContactsActivity. It then walks
 * down the organisation tree by tapping rows found by label and expects one SELECT_CONTACTS event
 * and a finishing screen. The listener is unregistered in finally so a failed assertion does not
 * leave it on the shared bus.
 */
package com.albetia.youguang.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Choosing a contact for a chat: a person tapped in the organisation tree is posted as
 * SELECT_CONTACTS and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsActivityTest {

    /** Receives what the screen posts, as NewChatFragment does. */
    public static class Listener {
        /**
         * Collects events in delivery order; the test expects exactly one.
         */
        public final List<EventBusData> events = new ArrayList<>();

        /**
         * EventBus finds this handler by its name and parameter type, so it must stay public with
         * this signature.
         */
        public void onEventMainThread(EventBusData data) {
            events.add(data);
        }
    }

    @BeforeClass
    public static void startStubs() {
        // Started once for the class; each test only resets it and logs in again.
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void tappedPersonIsPostedAndScreenCloses() throws Exception {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
            ListView tree = activity.findViewById(R.id.zuzhi_tree_lv);
            // Waits until the tree has loaded from the stub, which shows as the company at row 0.
            assertTrue(AppTestSupport.waitFor(() -> tree.getAdapter() != null && AppTestSupport.treeRow(tree, "示例科技有限公司") == 0));
            tree.performItemClick(null, 0, 0);
            // Rows are looked up again after every tap because expanding a node shifts the
            // positions of the rows below it.
            tree.performItemClick(null, AppTestSupport.treeRow(tree, "总经办"), 0);
            tree.performItemClick(null, AppTestSupport.treeRow(tree, "研发部"), 0);
            tree.performItemClick(null, AppTestSupport.treeRow(tree, "张三"), 0);

            // Only the person tap posts; the company and department taps just expand the tree.
            assertEquals(1, listener.events.size());
            assertEquals(EventBusData.EventAction.SELECT_CONTACTS, listener.events.get(0).getAction());
            assertEquals("张三", ((MaillistPersonsEntity) listener.events.get(0).getMsg()).getName());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
