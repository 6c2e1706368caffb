/*
 * Covers the settings and about screens. Most tests follow a chain of screens by the intents each
 * click starts, read with started(). Logging out must clear the login, open LoginActivity and
 * remove the token from the stub data. Sharing is checked through a Robolectric shadow of
 * ShareSDK's Platform that records the ShareParams. The feedback test checks that only the first
 * 500 characters are stored.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.CutomerlimitEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

/**
 * The settings screen opened from the My tab, the about screen with its help, licence and feedback
 * pages, and the feedback length limit, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The next activity started of this class, skipping others the screens started meanwhile. */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it finds.
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // The loop drains the queue of started activities: each intent is taken off once, so
            // skipped ones are gone for later calls too.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // waitFor's result is ignored here; assertNotNull gives a failure message naming the
        // missing screen.
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        return found[0];
    }

    @Test
    public void settingsFromTheMyTabLogOut() throws Exception {
        // The token is read before logout so the test can later check that the server no longer
        // holds it.
        String token = BaseApplication.getLogin().getToken();
        Intent intent = new Intent(app, MainActivity.class).putExtra("index", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView name = main.findViewById(R.id.portrait_name);
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(name.getText().toString())));
        // Starts made while the tab loaded are cleared, so started() only sees those caused by the
        // clicks that follow.
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.setting_wapper).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        settings.findViewById(R.id.item_security).performClick();
        started(SecurityActivity.class);

        settings.findViewById(R.id.item_loginout).performClick();
        assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getLogin() == null));
        started(LoginActivity.class);
        assertFalse(Stubs.dataJson().contains(token));
    }

    /** What the share platforms are handed (ShareSDK's Platform, whose apps are not here). */
    @Implements(value = Platform.class, isInAndroidSdk = false)
    public static class SharedTo {
        /**
         * Static because the shadow instance belongs to whichever Platform was used; the test
         * reads the first share at index 0.
         */
        static final List<Platform.ShareParams> shared = new ArrayList<>();

        @Implementation
        protected void share(Platform.ShareParams params) {
            shared.add(params);
        }
    }

    @Test
    @Config(shadows = SharedTo.class, instrumentedPackages = "cn.sharesdk.framework.")
    public void myTabSharesTheAppAsAWebPage() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("index", 3);
        MainActivity main = loggedIn.open(MainActivity.class, intent);
        TextView name = main.findViewById(R.id.portrait_name);
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(name.getText().toString())));

        main.findViewById(R.id.item_share).performClick();
        GridView platforms = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
        shadowOf(platforms).performItemClick(0);   // 微信好友
        Platform.ShareParams page = SharedTo.shared.get(0);
        // ShareParams fields are read by reflection by name, as the test has no getters for them.
        assertEquals(Platform.SHARE_WEBPAGE, (int) ReflectionHelpers.getField(page, "shareType"));
        assertEquals("https://www.platform.example/loading.html", ReflectionHelpers.getField(page, "url"));
        assertEquals("推荐一个好平台", ReflectionHelpers.getField(page, "title"));
    }

    @Test
    public void aboutOpensHelpLicenceAndFeedback() throws Exception {
        // The settings screen is built directly here, without the My tab.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        assertEquals("优管v1.0", ((TextView) about.findViewById(R.id.VerName_tv)).getText().toString());

        about.findViewById(R.id.item_about_help).performClick();
        Intent help = started(HelpActivity.class);
        // The help and licence pages are the same web app told apart by the URL fragment: #/help
        // and #/permission.
        assertTrue(help.getStringExtra("url").endsWith("#/help"));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("帮助", ((TextView) page.findViewById(R.id.head_text)).getText().toString());

        about.findViewById(R.id.tv_protocol).performClick();
        assertTrue(started(PolicyActivity.class).getStringExtra("url").endsWith("#/permission"));
        about.findViewById(R.id.item_about_feedback).performClick();
        started(FeedbackActivity.class);
    }

    @Test
    public void feedbackKeepsAtMost500Characters() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // Each round appends 10 characters ("反馈", one digit, "页面加载很慢啊"), so 60 rounds give 600,
        // which is 100 over the limit.
        for (int i = 0; i < 60; i++) {
            text.append("反馈").append(i % 10).append("页面加载很慢啊");
        }
        ((CutomerlimitEditText) activity.findViewById(R.id.limitedittext)).setText(text);

        activity.findViewById(R.id.head_right_view).performClick();
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));
        // The quotes on both sides mean the stored value must be exactly the first 500 characters,
        // with nothing after them.
        assertTrue(Stubs.dataJson().contains("\"" + text.substring(0, 500) + "\""));
    }
}
