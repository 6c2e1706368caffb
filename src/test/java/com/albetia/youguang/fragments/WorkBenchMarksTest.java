package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.AttendanceOutsideActivityNew;
import com.albetia.youguang.activity.AttendanceStatisticsActivity;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.activity.ManuFacturingActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.activity.OrginizationCreateActivity;
import com.albetia.youguang.activity.UsuallyWebViewActivity;
import com.albetia.youguang.im.ui.circle.BusinessCircleActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.step.OpenSportActivity;
import com.albetia.youguang.step.StepActivity;
import com.albetia.youguang.util.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The work page's links open the screens they name: native screens, the office pages on their routes,
 * the ERP/CRM/wpa pages with their token part rewritten, the HR report with the server's session, and the step
 * counter behind its switch-on page; the record link hands the page the login token; the page's update link
 * reloads it and has the home tab and the organisation state read again.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkBenchMarksTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * Expected url prefix for the office pages; a mark's route follows its "#/".
     */
    private static final String PAGES = "https://apps.portal.example/app-https/5.4.5/#/";

    /**
     * Set by openWorkBench before every test; click uses its webView field.
     */
    private WorkBenchFragment work;

    @Before
    public void openWorkBench() throws Exception {
        // The index extra selects the work tab, so the WorkBenchFragment is among the attached
        // fragments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        work = (WorkBenchFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkBenchFragment).findFirst().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private Intent click(String link) {
        assertTrue(shadowOf(work.webView).getWebViewClient().shouldOverrideUrlLoading(work.webView, "epipe://?" + link));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each row holds the link's query, the expected activity, and an extra's key with its
        // value, or null for both when only the class is checked.
        Object[][] routes = {
                {"mark=Maillist", AddressActivity.class, null, null},
                {"mark=newsdetail&_id=7&title=t", NewsdetailActivity.class, null, null},
                {"mark=login", LoginActivity.class, null, null},
                {"mark=outwork", AttendanceOutsideActivityNew.class, null, null},
                {"mark=total", AttendanceActivity.class, "mark", "total"},
                {"mark=attendanceStatistics", AttendanceStatisticsActivity.class, null, null},
                {"mark=message", MessageHelperActivity.class, null, null},
                {"mark=enterprise", BusinessCircleActivity.class, null, null},
                {"mark=cloud_file", CloudDiskActivity.class, null, null},
                {"mark=energymonitoring", ManuFacturingActivity.class, "url", PAGES + "energymonitoring"},
                {"mark=trendmonitoring", ManuFacturingActivity.class, "url", PAGES + "trendmonitoring"},
                {"mark=landscape&title=大屏&url=https://screen.example/board?a=1&b=2", UsuallyWebViewActivity.class,
                        "usuallyUrl", "https://screen.example/board?a=1&b=2"},
                {"mark=workReport", DailyPaperActivity.class, "url", PAGES + "workReport?type=1"},
                {"mark=mes", DailyPaperActivity.class, "url", PAGES + "workReport?type=2"},
                {"mark=xiaomao&url=https://park.example/app?u=1&data=x", DailyPaperActivity.class, "url", "https://park.example/app?u=1"},
                {"mark=openurl&data={\"url\":\"https://apps.example/custom\",\"name\":\"自定义\"}", DailyPaperActivity.class,
                        "url", "https://apps.example/custom"},
        };
        for (Object[] route : routes) {
            Intent opened = click((String) route[0]);
            // The link is the assert message, so a failure names the route that broke.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
            // Rows with a null key skip the extra check.
            if (route[2] != null) {
                assertEquals((String) route[0], route[3], opened.getStringExtra((String) route[2]));
            }
        }
        // Each office mark must open DailyPaperActivity with the url PAGES + mark and the mark
        // itself as an extra.
        String[] officePages = {"daynews", "weeknews", "monthnews", "journal", "dailyreport", "leave", "unfinishAffair",
                "finishAffair", "myApply", "letterOfRequest", "contract", "goOutWork", "trip", "pay", "stamp", "reimburse",
                "payApply", "dimission", "borrow", "reception", "absence", "companyWall", "addWork", "neatenWork", "employee",
                "car", "agenda", "project", "regular", "copy", "meal", "document", "overtime", "position", "buy", "material",
                "selectgroup", "myOrganization", "approvalRecords", "erpPermission", "oaMenu", "performance", "archAplly",
                "archMoveApply", "meeting", "meetingList"};
        for (String mark : officePages) {
            Intent opened = click("mark=" + mark);
            assertEquals(mark, DailyPaperActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(PAGES + mark, opened.getStringExtra("url"));
            assertEquals(mark, opened.getStringExtra("mark"));
        }
        // mark=dialog starts no activity, so getNextStartedActivity returns null; the link shows a
        // toast instead.
        assertEquals(null, click("mark=dialog"));
        assertEquals("功能正在逐步开放，敬请期待~", ShadowToast.getTextOfLatestToast());
    }

    /** The screens that follow the work page's updates. */
    public static class Updates {
        final List<EventBusData.EventAction> seen = new ArrayList<>();

        /**
         * EventBus finds handlers by the onEvent name prefix, here the main-thread variant, so
         * this method must keep its name and public access.
         */
        public void onEventMainThread(EventBusData data) {
            seen.add(data.getAction());
        }
    }

    @Test
    public void updateLinkReloadsTheWorkPageAndTellsTheHomeTab() {
        Updates updates = new Updates();
        // The handler is registered only around the click and removed in finally, so it never
        // stays on the default bus for other tests.
        EventBus.getDefault().register(updates);
        try {
            // The click runs on the main thread, so main-thread handlers receive the events before
            // click returns.
            click("mark=workUpdate");
        } finally {
            EventBus.getDefault().unregister(updates);
        }

        // The reload carries a timeline query ahead of the fragment, so only its prefix and the
        // route at its end are checked.
        String loaded = shadowOf(work.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://apps.portal.example/app-https/5.4.5/?timeline=") && loaded.endsWith("#/work?type=1"));
        // The home to-do number event must come first, then the organisation request.
        assertEquals(List.of(EventBusData.EventAction.UPDATE_HOME_TODO_NUMBER, EventBusData.EventAction.UPDATE_ORGANIZATION_REQUEST),
                updates.seen);
    }

    @Test
    public void recordLinkHandsThePageTheTokenAndOpensAttendance() {
        // The record link both starts AttendanceActivity and loads a JavaScript call carrying the
        // current login token into the WebView.
        assertEquals(AttendanceActivity.class.getName(), click("mark=record&title=考勤").getComponent().getClassName());
        assertEquals("JavaScript:epipe_login_callback('" + BaseApplication.getLogin().getToken() + "')",
                shadowOf(work.webView).getLastLoadedUrl());
    }

    @Test
    public void hrReportOpensWithTheServersSession() throws Exception {
        // The data part is dropped from the hr url, and the page opens only after the session
        // reply, so the started activity is polled.
        click("mark=hrReport&title=HR&url=https://hr.portal.example/report?k=1&data={\"a\":1}");

        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] opened = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(DailyPaperActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("https://hr.portal.example/report?k=1", opened[0].getStringExtra("url"));
        // The session id kept in shared preferences comes from the stub server; only its "hr-"
        // prefix is checked.
        assertTrue(((String) SpUtil.get(RuntimeEnvironment.getApplication(), "hr_session_id", "")).startsWith("hr-"));
    }

    @Test
    public void wpaPageGetsTheLoginToken() {
        // For wpa, the token becomes the first query parameter and the data value follows as
        // data=.
        Intent opened = click("mark=wpa&url=https://wpa.portal.example/index&data=x1");

        assertEquals(DailyPaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://wpa.portal.example/index?token=" + BaseApplication.getLogin().getToken() + "&data=x1",
                opened.getStringExtra("url"));
    }

    @Test
    public void erpPageDropsTheTokenPartOfItsUrl() {
        // The token parameter and everything after it are cut: org=3 stays, and user=9 goes with
        // token=old.
        Intent opened = click("mark=erp&url=https://erp.example/index?org=3&token=old&user=9");

        assertEquals(DailyPaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://erp.example/index?org=3", opened.getStringExtra("url"));
    }

    @Test
    public void crmPageGetsTheCurrentLoginToken() {
        // The stale token value is replaced in place, leaving org=3 and the #/home fragment
        // unchanged.
        Intent opened = click("mark=crm&url=https://crm.example/app?token=stale&org=3#/home");

        assertEquals(DailyPaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://crm.example/app?token=" + BaseApplication.getLogin().getToken() + "&org=3#/home",
                opened.getStringExtra("url"));
    }

    @Test
    public void organisationLinksOpenCreateAndSearchPages() {
        // create and search both open OrginizationCreateActivity and differ only in the url route.
        Intent create = click("mark=create");
        assertEquals(OrginizationCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(PAGES + "create", create.getStringExtra("url"));

        Intent search = click("mark=search");
        assertEquals(OrginizationCreateActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(PAGES + "search", search.getStringExtra("url"));
    }

    @Test
    public void stepCounterOpensBehindItsSwitchOnPage() {
        // The first exercise link goes to OpenSportActivity rather than straight to the counter.
        Intent first = click("mark=exercise");
        assertEquals(OpenSportActivity.class.getName(), first.getComponent().getClassName());

        // Starting the activity from the link's own intent gives it the same extras.
        OpenSportActivity open = Robolectric.buildActivity(OpenSportActivity.class, first).setup().get();
        open.findViewById(com.albetia.youguang.R.id.btn_open_sport).performClick();
        assertEquals(StepActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        // After the button press, the same link goes straight to StepActivity.
        assertEquals(StepActivity.class.getName(), click("mark=exercise").getComponent().getClassName());
    }
}
