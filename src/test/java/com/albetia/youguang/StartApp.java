/*
 * Runs the app from its launcher entry twice and checks the chain of screens each start opens.
 * follow builds each activity, lets network answers arrive, screenshots it (once per ViewPager
 * page when there is one), then takes the next started intent of the app's own package, moving the
 * looper clock a second at a time for up to eight seconds. shown and shots persist across both
 * runs, so file numbers continue and the final assertion checks the whole sequence.
 */
package com.albetia.youguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.stubserver.Stubs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (mvn -B test -Dtest=StartApp): with the stand-ins of stubs/ running (the back end and prosody),
 * opens the manifest's launcher activity under Robolectric, follows every screen it opens and saves a screenshot of
 * each to target/screens/ (MainActivity once per tab). It starts the app twice, as a user would: the first start
 * fetches the splash ad and goes to MainActivity, the next one shows that ad (ADShowActivity) before MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Simple class names of every screen opened, in order, across both starts.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Running count used as the two-digit prefix of each screenshot file.
     */
    private int shots;
    /**
     * Emptied at the end of each follow, so the second start begins with no screens alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Test
    public void startFollowsLauncherToMainWithFourTabs() throws Exception {
        // Seeded once for the test; nothing resets Stubs between the two starts.
        Stubs.reset();
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, and the assertion requires exactly one matching
        // activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals("one launcher activity in the manifest", 1, found.size());
        // The component is set explicitly, so follow can read the class name from it.
        launcher.setClassName(app, found.get(0).activityInfo.name);

        follow(app, new Intent(launcher));
        // The second start runs on whatever the first run left on the server and in the app.
        follow(app, new Intent(launcher));

        System.out.println("screens shown: " + shown + ", " + shots + " screenshots in " + SCREENS.getAbsolutePath());
        assertEquals("[SplashActivity, MainActivity, SplashActivity, ADShowActivity, MainActivity]", shown.toString());
    }

    /** Opens the screen of the intent, then each screen it opens in turn, until one opens nothing more. */
    private void follow(Application app, Intent intent) throws Exception {
        while (intent != null) {
            // Every intent reaching here has a component in this app's package, set above or
            // checked by the filter below.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            Activity activity = controller.get();
            shown.add(type.getSimpleName());
            // Settling before the isFinishing check means a screen that finishes after its answer
            // gets no screenshot.
            settle();
            if (!activity.isFinishing()) {
                ViewPager tabs = activity.findViewById(R.id.main_viewpager);
                // The count is 0 when there is no pager or no adapter, which gives the single-shot
                // path below.
                int count = tabs == null || tabs.getAdapter() == null ? 0 : tabs.getAdapter().getCount();
                if (count == 0) {
                    shoot(activity, type.getSimpleName());
                }
                for (int i = 0; i < count; i++) {
                    // Switches without smooth scrolling, then settles so that page's own requests
                    // can answer before the shot.
                    tabs.setCurrentItem(i, false);
                    settle();
                    shoot(activity, type.getSimpleName() + "-tab" + i);
                }
                if (count > 0) {
                    // Any screen that has a pager must have exactly four pages.
                    assertEquals("MainActivity's tabs", 4, count);
                }
            }
            // Cleared so the loop below looks only for a newly started intent.
            intent = null;
            // screens that move on by themselves (the ad's countdown) do so within a few seconds of their clock;
            // intents for other apps (system settings, browser) are not followed
            for (int waited = 0; intent == null && waited < 8; waited++) {
                intent = shadowOf(app).getNextStartedActivity();
                // An intent with no component, or one for another package, is logged and skipped.
                if (intent != null && (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))) {
                    System.out.println("not followed: " + intent);
                    intent = null;
                    // The decrement cancels the loop's increment, so a skipped intent costs no
                    // round: for a settings intent followed by one of the app's own, both are read
                    // with waited still at 0.
                    waited--;
                } else if (intent == null) {
                    // Runs only when nothing was started: advances the looper clock by one second,
                    // firing timers due by then, such as a countdown.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
        }
        // Destroyed in opening order once the chain ends.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        // Runs what the destroy calls posted before the next start begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network answers (Volley delivers on the main looper) arrive, without moving the screen's clock. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 50 ms give about 1.5 s of real time for answers. idle() runs only tasks
        // already due, so delayed posts wait.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 720×1280 when the decor view has no size. That is the configured 360×640
        // dp at xhdpi, where 1 dp is 2 px.
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        // Measures and lays out the view only when it has no width yet, so an already laid-out
        // screen is drawn as it is.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot, taken on MainActivity's second page, is named
        // "03-MainActivity-tab1.png".
        File out = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream os = new FileOutputStream(out)) {
            // A false result from compress fails the test instead of leaving an empty file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
