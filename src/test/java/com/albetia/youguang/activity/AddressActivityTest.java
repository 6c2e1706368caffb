/*
 * Walks AddressActivity's contact tree. The tree loads with one root row, a tap on a row expands
 * it in place, and a tap on a person starts the contact card with that person's entity as a
 * serializable extra. Positions are looked up by label with treeRow after each expansion, because
 * expanding shifts the rows below it.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts: the organisation tree of organ/addressbook opens level by level, and tapping a person
 * opens the contact card.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // Each test gets fresh seed data and a saved session before the screen opens.
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void treeOpensAndPersonShowsCard() throws Exception {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView tree = activity.findViewById(R.id.zuzhi_tree_lv);
        // Waits until the adapter exists and the root company is the row at position 0.
        assertTrue(AppTestSupport.waitFor(() -> tree.getAdapter() != null && AppTestSupport.treeRow(tree, "示例科技有限公司") == 0));
        assertEquals(1, tree.getAdapter().getCount());

        // The first tap expands the root; the next one opens the office row found by label.
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "总经办"), 0);
        // 总经办 holds 王五 and the sub-offices 研发部 and 市场部
        assertEquals(5, tree.getAdapter().getCount());
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "研发部"), 0);
        int zhangsan = AppTestSupport.treeRow(tree, "张三");
        // A position above 0 shows the person is listed below the root.
        assertTrue(zhangsan > 0);
        tree.performItemClick(null, zhangsan, 0);

        // Read from the activity's shadow right after the click, without waiting.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonMaillistActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("张三", ((MaillistPersonsEntity) card.getSerializableExtra("UserInfoEntity")).getName());
    }
}
