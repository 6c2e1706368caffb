/*
 * Covers the field work screen, AttendanceOutsideActivityNew, reached two ways. In the first test,
 * the footprint tab loads its page with the user's token as a cookie and sends its record links to
 * DailyPaperActivity. In the second, a sign notice added on the stub server shows in the message
 * list, and tapping it opens the field screen with the task filled in and locked. A sign made
 * there is then recorded on the server. Screens opened through the Screens rule share the login
 * made before each test.
 */
package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MessageSystemActivityNew;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Field-work sign-in: the footprint tab shows the user's sign records page and opens a record's detail, and a
 * notice to sign in for a task opens the sign-in with that task chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldSignJobsTest {
    /**
     * The Screens rule provides open(), which builds a screen from a class and an optional intent.
     */
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    private String token;

    @Before
    public void logIn() {
        // The token is kept so the footprint test can check the page's cookie carries this same
        // user.
        token = Stubs.login(Stubs.MOBILE);
        AppTestSupport.loggedInWithToken(token);
    }

    @Test
    public void footprintTabShowsTheUsersRecordsAndOpensOne() {
        AttendanceOutsideActivityNew field = screens.open(AttendanceOutsideActivityNew.class, null);

        // radio2 selects the footprint tab; idling the main looper commits the fragment switch
        // before the fragment is looked up.
        field.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The header title follows the selected tab.
        assertEquals("足迹", ((TextView) field.findViewById(R.id.head_text)).getText().toString());
        FootprintFragment footprint = (FootprintFragment) field.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FootprintFragment).findFirst().get();
        String page = shadowOf(footprint.webView).getLastLoadedUrl();
        assertTrue(page.contains("#/footprint"));
        assertTrue(CookieManager.getInstance().getCookie(page).contains("auth_token=" + token));   // the page asks for this user's records

        // checkmap with _id=9001 becomes id=9001 on the checkmap route, with its own title.
        assertTrue(shadowOf(footprint.webView).getWebViewClient().shouldOverrideUrlLoading(footprint.webView, "epipe://?mark=checkmap&_id=9001"));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DailyPaperActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("#/checkmap?id=9001"));
        assertEquals("签到详情", detail.getStringExtra("title"));
    }

    @Test
    public void signNoticeOpensTheSignInWithItsTaskChosen() throws Exception {
        // addTask returns the new task's id, which the sign notice then refers to.
        String task = Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "1", false);
        Stubs.addSignNotice(Stubs.MOBILE, task);
        MessageSystemActivityNew messages = screens.open(MessageSystemActivityNew.class, null);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the wait lasts until the first row is bound as a sign
        // notice row, i.e. until its title view exists.
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.outsignnotice_title) != null));
        assertEquals("拜访客户", ((TextView) list.getChildAt(0).findViewById(R.id.outsignnotice_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(AttendanceOutsideActivityNew.class.getName(), open.getComponent().getClassName());
        // The field screen is built from the intent the notice row started, so the task comes from
        // that intent's extras.
        AttendanceOutsideActivityNew field = screens.open(AttendanceOutsideActivityNew.class, open);
        assertEquals("拜访客户", ((TextView) field.findViewById(R.id.reason)).getText().toString());
        // The reason item is disabled, so the task chosen by the notice can't be changed before
        // signing.
        assertFalse(field.findViewById(R.id.item_outside_reason).isEnabled());

        // The sign is sent to the stub server asynchronously, hence the wait on the server data
        // that follows.
        field.findViewById(R.id.current_action_wrapper).performClick();
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"signType\":\"1\"")));   // the sign joined the notice's task
    }
}
