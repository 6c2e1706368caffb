// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves. Written from the
// app's calls: it sets the status bar colour, the status bar font, the navigation bar colour and
// fitsSystemWindows on the activity's Window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private int statusBarColor = Color.BLACK;
    private int navigationBarColor = -1;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean fitsSystemWindows;
    private boolean transparentStatusBar;

    ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /** The colour is a colour resource id. */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        transparentStatusBar = false;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        transparentStatusBar = true;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        navigationBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        return statusBarDarkFont(dark, 0f);
    }

    /**
     * Where the system cannot draw a dark status bar font (before API 23), the bar colour is
     * darkened by alpha instead, so light text stays readable on it.
     */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkFontAlpha = alpha;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = statusBarColor;
        if (darkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = blend(color, Color.BLACK, darkFontAlpha);
        }
        window.setStatusBarColor(color);
        if (navigationBarColor != -1) {
            window.setNavigationBarColor(navigationBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getDecorView(); // installs the decor when called before setContentView
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
                controller.setSystemBarsAppearance(darkFont ? light : 0, light);
            }
            window.setDecorFitsSystemWindows(!transparentStatusBar);
        } else {
            int flags = transparentStatusBar
                    ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
            if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
        applyFitsSystemWindows(true);
    }

    /** Forgets this activity's settings. */
    public void destroy() {
        BARS.remove(activity);
    }

    // Callers may run init before setContentView; then the content view is set on the next pass
    // of the main loop.
    private void applyFitsSystemWindows(boolean retry) {
        View decor = activity.getWindow().peekDecorView();
        ViewGroup content = decor == null ? null : (ViewGroup) decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(fitsSystemWindows);
            root.requestApplyInsets();
        } else if (retry) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    applyFitsSystemWindows(false);
                }
            });
        }
    }

    private static int blend(int color, int with, float ratio) {
        float keep = 1f - ratio;
        int r = (int) (Color.red(color) * keep + Color.red(with) * ratio);
        int g = (int) (Color.green(color) * keep + Color.green(with) * ratio);
        int b = (int) (Color.blue(color) * keep + Color.blue(with) * ratio);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
