/*
 * Opens MainActivity on a given tab and drives the web pages inside it. tab() builds MainActivity
 * with an "index" extra and returns the first attached fragment of the asked type, pageOf() digs
 * out that fragment's WebView, and click() feeds a bridge link and returns the intent it started.
 * The find tab test checks the page's url and auth cookie and three link kinds. The journal test
 * walks from the work bench through the report page to a journal detail, whose back link finishes
 * it and calls back into the report page.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.FindFragment;
import com.albetia.youguang.fragments.WorkBenchFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web pages reached from the app's tabs: the find tab shows its page with the login's timeline and token and opens
 * its links; a day report's entry opens the journal detail, whose back link hands the report page the entry's id.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    private MainActivity main;

    @Before
    public void dropStartedScreens() {
        // The empty loop drains starts left in the queue, so each click's pop returns the screen
        // that click started.
        while (nextStarted() != null) {
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private <T extends Fragment> T tab(int index, Class<T> type) {
        main = loggedIn.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("index", index));
        // findFirst().get() throws if no fragment of the type is attached, which fails the test
        // when the index opens a different tab.
        return type.cast(main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /** The WebView a web tab shows, as the user sees it in the tab's page container. */
    private static WebView pageOf(Fragment fragment) {
        return (WebView) ((ViewGroup) fragment.getView().findViewById(R.id.webContainer)).getChildAt(0);
    }

    private static Intent click(WebView page, String link) {
        // Returns null when the link started nothing, so a caller's getComponent() then fails the
        // test.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "epipe://?" + link));
        return nextStarted();
    }

    @Test
    public void findTabShowsTheFindPageAndOpensItsLinks() {
        FindFragment find = tab(2, FindFragment.class);
        // getUserVisibleHint being true shows the find tab is the one currently selected.
        assertTrue(find.getUserVisibleHint());
        WebView page = pageOf(find);

        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://wiki.sample.example/app/?timeline=") && loaded.endsWith("#/find?type=app"));
        // The token reaches the page as an auth_token cookie set for the loaded url, not as a
        // query parameter.
        String cookie = CookieManager.getInstance().getCookie(loaded);
        assertTrue(cookie, cookie.contains("auth_token=" + BaseApplication.getLogin().getToken()));

        // The link's _id=7 becomes id=7 on the newsdetail route of the url passed to
        // NewsdetailActivity.
        Intent article = click(page, "mark=newsdetail&_id=7&title=t");
        assertEquals(NewsdetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://apps.backend.example/app-https/5.4.5/#/newsdetail?id=7", article.getStringExtra("url"));

        // A market link passes its url on whole, "&b=2" included, to CommonWebViewActivity.
        Intent link = click(page, "mark=market&url=https://news.example/list?a=1&b=2");
        assertEquals(CommonWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://news.example/list?a=1&b=2", link.getStringExtra("url"));

        // A mark with no url gets a url built from the mark's name as a route, and the mark itself
        // is passed along too.
        Intent named = click(page, "mark=expert");
        assertEquals(CommonWebViewActivity.class.getName(), named.getComponent().getClassName());
        assertEquals("https://apps.sample.example/app-https/5.4.5/#/expert", named.getStringExtra("url"));
        assertEquals("expert", named.getStringExtra("mark"));
    }

    @Test
    public void journalEntryOpensItsDetailAndItsBackLinkTellsTheReportPage() {
        // Index 1 shows the work bench, whose daynews link opens the report page as a
        // DailyPaperActivity.
        Intent opened = click(pageOf(tab(1, WorkBenchFragment.class)), "mark=daynews");
        DailyPaperActivity reports = loggedIn.open(DailyPaperActivity.class, opened);

        // _id=42 becomes id=42 on the journaldetail route.
        Intent detail = click(reports.webView, "mark=journaldetail&_id=42");
        assertEquals(JournalDetailActivity.class.getName(), detail.getComponent().getClassName());
        JournalDetailActivity journal = loggedIn.open(JournalDetailActivity.class, detail);
        String loaded = shadowOf(journal.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://apps.oa-portal.example/app-https/5.4.5/?timeline=")
                && loaded.endsWith("#/journaldetail?id=42"));
        // The journal detail screen hides its native header.
        assertEquals(View.GONE, journal.headLayout.getVisibility());

        // history_back finishes the detail screen and hands its _id to the report page that is
        // still open below it.
        assertTrue(shadowOf(journal.webView).getWebViewClient()
                .shouldOverrideUrlLoading(journal.webView, "epipe://?mark=history_back&_id=42"));
        assertTrue(journal.isFinishing());
        // The id arrives as a quoted string argument to epipe_getid_callback, evaluated in the
        // report page's WebView.
        assertEquals("epipe_getid_callback('42')", shadowOf(reports.webView).getLastEvaluatedJavascript());
    }
}
