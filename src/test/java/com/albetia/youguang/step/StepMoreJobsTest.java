/*
 * Robolectric tests that run the step screens against a stub server that is started once per
 * class. Before each test the stub is reset and a fresh login token is installed. The first test
 * hands a StepService built in the test to StepActivity's bind call, waits for the like count,
 * follows the likes row into DianzanActivity, and checks its list. The second test destroys a
 * service and checks that a new start of StepService was queued.
 */
package com.albetia.youguang.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The step counter's likes (who liked the user's steps) and the step service's restart after it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class StepMoreJobsTest {

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // The steps run in this order: queued requests are dropped, the stub is reset, and only
        // then does the new login run, so each test starts from the stub's reset state with its
        // own token.
        AppTestSupport.dropPendingRequests();
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @After
    public void dropRequests() {
        AppTestSupport.dropPendingRequests();
    }

    @Test
    public void likesRowListsWhoLikedTheSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StepService service = Robolectric.buildService(StepService.class).create().get();
        // Robolectric does no real binding, so this makes a bindService for StepService's
        // component receive the binder of the instance built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.onBind(null));
        StepActivity steps = Robolectric.buildActivity(StepActivity.class).setup().get();
        TextView likes = steps.findViewById(R.id.tv_dianzan_num);
        // The count fills in asynchronously, so waitFor polls it; contentEquals compares the
        // CharSequence that getText returns.
        assertTrue(AppTestSupport.waitFor(() -> "2".contentEquals(likes.getText())));

        steps.findViewById(R.id.rl_dianzan).performClick();
        // Robolectric only records the start, so the intent is taken here and DianzanActivity is
        // built from it by hand, with the same extras.
        Intent intent = shadowOf(steps).getNextStartedActivity();
        assertEquals(DianzanActivity.class.getName(), intent.getComponent().getClassName());
        DianzanActivity liked = Robolectric.buildActivity(DianzanActivity.class, intent).setup().get();
        ListView names = liked.findViewById(R.id.lv_dianzan);

        // The adapter can still be unset while the answer is pending, so it is checked for null
        // before its count is read.
        assertTrue(AppTestSupport.waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 2));
        assertEquals("李四", names.getAdapter().getItem(0));
        assertEquals("王五", names.getAdapter().getItem(1));
    }

    @Test
    public void destroyedStepServiceIsStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(StepService.class).create().destroy();
        // Running the main looper lets any work posted during onDestroy happen before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();

        // If nothing was started, restart is null and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(StepService.class.getName(), restart.getComponent().getClassName());
    }
}
