/*
 * Drives the company circle under Robolectric against the stub server. Each test logs in, opens
 * BusinessCircleActivity with circle_type 0 and waits for the seeded post before acting.
 * Publishing goes through the header action, the popup's text button and a SendShuoshuoActivity
 * built from the intent the circle started for a result. That RESULT_OK is then handed back to the
 * circle by hand before the test waits for the new post. Praise buttons are found by walking the
 * views of the row that shows a given text, and the server's praise count is read from the stub
 * data.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static com.albetia.youguang.im.ImTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.circle.BusinessCircleActivity;
import com.albetia.youguang.im.ui.circle.SendShuoshuoActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The company circle (work bench mark "enterprise"): a text post published, listed and praised; praise taken back. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCircleTest {
    /**
     * Set only once a test reaches openCircle or the publish step; tearDown skips each one still
     * null, so a test that fails early does not throw again during cleanup.
     */
    private ImTestSupport.App app;
    private ActivityController<BusinessCircleActivity> circle;
    private ActivityController<SendShuoshuoActivity> send;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() {
        // Clears the stub server's data between tests, so praise counts asserted later start from
        // the seeded state; the server itself is started once per class in startStubs.
        Stubs.reset();
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse order of creation: the send screen first, then the circle, and
        // the app session is closed last.
        if (send != null) {
            send.pause().stop().destroy();
        }
        if (circle != null) {
            circle.pause().stop().destroy();
        }
        if (app != null) {
            app.close();
        }
    }

    /** The button under the list row that shows this text. */
    private static Button praiseOf(ListView list, String text) {
        // Only rows currently laid out as children of the list are searched, so a post scrolled
        // out of view yields null; the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return find(row);
            }
        }
        return null;
    }

    private static Button find(View v) {
        // Matches any button whose label contains 赞, which covers both 赞 0 and 取消赞 1, so the same
        // lookup finds the button before and after praising.
        if (v instanceof Button && ((Button) v).getText().toString().contains("赞")) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search: the first praise button in child order is returned, null if
                // the subtree has none.
                Button b = find(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The company circle opened, the seeded post listed; returns its window's root. */
    private View openCircle() throws Exception {
        app = ImTestSupport.loginApp();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);     // as CirclePostTest: the list selects rows only out of touch mode
        // circle_type 0 opens the company circle that the seeded post belongs to.
        Intent open = new Intent(BaseApplication.getInstance(), BusinessCircleActivity.class).putExtra("circle_type", 0);
        circle = Robolectric.buildActivity(BusinessCircleActivity.class, open).setup();
        View root = circle.get().getWindow().getDecorView();
        // Waits up to 10 seconds for the seeded post; every later step depends on the list having
        // loaded from the stub server.
        await("the seeded post listed", 10000, () -> hasText(root, "今天的市场活动很成功！"));
        return root;
    }

    @Test
    public void textPostIsPublishedListedAndPraised() throws Exception {
        View root = openCircle();

        circle.get().findViewById(R.id.head_confirm_action).performClick();
        // The header action opens a popup, and its text button makes the circle start the send
        // screen for a result; the shadow records that intent instead of launching anything.
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(circle.get()).getNextStartedActivityForResult();
        assertEquals(SendShuoshuoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The send screen is built from the recorded intent, so it gets exactly the extras the
        // circle passed.
        send = Robolectric.buildActivity(SendShuoshuoActivity.class, started.intent).setup();
        ((EditText) send.get().findViewById(R.id.text_edit)).setText("新品发布会圆满结束");
        send.get().findViewById(R.id.head_right_view).performClick();
        // Publishing is asynchronous: the send screen finishes only after its request completes,
        // so the result code is read only after this wait.
        await("published", 10000, () -> send.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send.get()).getResultCode());
        // Robolectric does not route the result back by itself, so the circle is handed RESULT_OK
        // for the same intent, as the platform would do when the send screen closes.
        shadowOf(circle.get()).receiveResult(started.intent, Activity.RESULT_OK, null);

        await("the new post listed", 10000, () -> hasText(root, "新品发布会圆满结束"));
        ListView posts = findList(root);
        Button praise = praiseOf(posts, "新品发布会圆满结束");
        assertNotNull(praise);
        // A fresh post starts with no praises, so its button reads 赞 0.
        assertEquals("赞 0", praise.getText().toString());
        praise.performClick();
        // The button is looked up again on every poll because the adapter may rebind its rows,
        // leaving the earlier reference stale. After praising, the label turns to 取消赞 1.
        await("praised", 10000, () -> {
            Button b = praiseOf(posts, "新品发布会圆满结束");
            return b != null && "取消赞 1".equals(b.getText().toString());
        });
    }

    private static int serverPraises() {
        // Assumes the seeded post is the first entry in posts; the count is the length of its
        // praises array.
        return JSON.parseObject(Stubs.dataJson()).getJSONArray("posts").getJSONObject(0).getJSONArray("praises").size();
    }

    /** The rule: a second tap on the own praise takes it back, on the screen and the server. */
    @Test
    public void secondTapOnPraiseTakesItBack() throws Exception {
        View root = openCircle();
        ListView posts = findList(root);
        String seeded = "今天的市场活动很成功！";
        String me = "♥ " + BaseApplication.getInstance().mLoginUser.getNickName();     // the row's praise line

        praiseOf(posts, seeded).performClick();
        // Both the label and the user's praise line under the post must update before the server
        // count is checked.
        await("praised", 10000, () -> "取消赞 1".equals(praiseOf(posts, seeded).getText().toString()) && hasText(root, me));
        assertEquals(1, serverPraises());
        praiseOf(posts, seeded).performClick();
        // The second tap must return the label to 赞 0 and remove the user's line from the row, and
        // the server's praises array must be empty again.
        await("praise taken back", 10000, () -> "赞 0".equals(praiseOf(posts, seeded).getText().toString()) && !hasText(root, me));
        assertEquals(0, serverPraises());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
