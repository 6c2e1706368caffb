/*
 * Opens the main screen for stub users in different organisation states and checks the home tab's
 * header and top bar. Static helpers find MyHomeFragment, reach the header through the nested
 * fragment's list, test a view's visibility, and click a view to report the next started activity
 * with its url extra; HomeApplicantTest reuses the first three. A member's entries each open their
 * screen, and both panels stay hidden once the apply type is "4". A user without an organisation
 * sees the organisation panel; after trying one out, the apply type becomes "6" and the stub
 * server records experience as true.
 */
package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.activity.MessageCenterActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home tab's entries and its organisation panel: a member's quick entries and header open their
 * screens; a user outside any organisation tries one out (an applicant: HomeApplicantTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeOrganizationTest {

    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    /**
     * Takes the first MyHomeFragment among the activity's fragments; get() throws if none is
     * attached.
     */
    static MyHomeFragment home(MainActivity activity) {
        return (MyHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyHomeFragment).findFirst().get();
    }

    static View header(MainActivity activity) {
        // The nested fragment is found under the tag MyHomeFragment's child manager uses, and its
        // private addressListView field leads to the header. getRootView returns the topmost view
        // above that field, so ids anywhere below it can be found.
        Fragment nested = home(activity).getChildFragmentManager().findFragmentByTag("nested_fragment_tag");
        // the header is the list adapter's header row
        return ReflectionHelpers.<View>getField(nested, "addressListView").getRootView();
    }

    static boolean shown(View header, int id) {
        // If the id is absent from the tree, findViewById returns null and this throws rather than
        // returning false.
        return header.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String clickAndNext(View view) {
        // Drains earlier started intents so that the one read after the click belongs to it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        view.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Joins the class name and the url extra with a space; a missing extra becomes "null",
        // which the exact asserts expect.
        return next.getComponent().getClassName() + " " + next.getStringExtra("url");
    }

    @Test
    public void quickEntriesAndHeaderOpenTheirScreens() throws Exception {
        // logIn comes before open, so the screen starts with this user's session.
        AppTestSupport.logIn(Stubs.MOBILE);
        MainActivity activity = screens.open(MainActivity.class, null);
        View header = header(activity);
        View page = home(activity).getView();

        assertEquals(AddressActivity.class.getName() + " null", clickAndNext(header.findViewById(R.id.tv_address_list)));
        assertEquals(AttendanceActivity.class.getName() + " null", clickAndNext(header.findViewById(R.id.tv_attendance)));
        // The url is matched by its route suffix only, leaving its host and path free.
        assertTrue(clickAndNext(header.findViewById(R.id.tv_to_do))
                .matches(DailyPaperActivity.class.getName() + " https://.*#/unfinishAffair"));
        assertTrue(clickAndNext(header.findViewById(R.id.tv_my_application))
                .matches(DailyPaperActivity.class.getName() + " https://.*#/myApply"));
        assertTrue(clickAndNext(page.findViewById(R.id.tv_search))
                .matches(CommonWebViewActivity.class.getName() + " https://.*#/homeSearch"));
        assertEquals(MessageCenterActivity.class.getName() + " null", clickAndNext(page.findViewById(R.id.ib_sys_message)));
        // a member sees neither the organisation panel nor the application panel
        assertTrue(AppTestSupport.waitFor(() -> "4".equals(BaseApplication.getApplyOrgType())));
        assertFalse(shown(header, R.id.ll_organization));
        assertFalse(shown(header, R.id.ll_wait_audit));
    }

    @Test
    public void userOutsideAnOrganisationTriesOneOut() throws Exception {
        AppTestSupport.logIn(Stubs.MOBILE_NO_ORG);
        MainActivity activity = screens.open(MainActivity.class, null);
        View header = header(activity);
        // Both panels are filled after the login's reply, hence the wait.
        assertTrue(AppTestSupport.waitFor(() -> shown(header, R.id.ll_organization)));
        assertTrue(shown(header, R.id.grd_recommend));
        assertTrue(clickAndNext(header.findViewById(R.id.tv_pipe_cloud))
                .matches(CommonWebViewActivity.class.getName() + " https://.*#/youzhiyun"));

        header.findViewById(R.id.btn_experience_organization).performClick();

        // Trying out hides the organisation panel and shows grd_my_pipe in its place.
        assertTrue(AppTestSupport.waitFor(() -> !shown(header, R.id.ll_organization)));
        assertEquals("6", BaseApplication.getApplyOrgType());
        assertTrue(shown(header, R.id.grd_my_pipe));
        // The lazy .*? binds experience to the record that follows this user's mobile in the stub
        // data.
        assertTrue(Stubs.dataJson().matches("(?s).*\"mobile\":\"" + Stubs.MOBILE_NO_ORG + "\".*?\"experience\":true.*"));
    }
}
