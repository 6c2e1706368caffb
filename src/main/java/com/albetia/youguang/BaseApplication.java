/*
 * Sets up process-wide state once at start and exposes it through static getters: the application
 * instance and context, the device facts used in the "ua" header, the current member login, and
 * the IM fields that other screens read and write. onCreate fills these in a fixed order, so the
 * statics only hold meaningful values after it has run; before that, getInstance and getAppContext
 * return null. The nested BdLocationHelper reads the last known position from Android's
 * LocationManager. EngineConfig only carries a channel name between screens.
 */
package com.albetia.youguang;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.albetia.youguang.diagnostic.CrashHandler;
import com.albetia.youguang.im.model.User;
import com.albetia.youguang.im.util.AppConfig;
import com.albetia.youguang.manager.AppInfo;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LoginUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: keeps the app context, the current login and the IM session state, and restores
 * the saved login into VolleyManager's auth token at start.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Context appContext;

    /** The member login body of the current session, null when logged out. */
    private static Login.BodyEntity login;

    /** Parts of the "ua" header. */
    public static String APPVERSION = "";
    /**
     * Screen size in pixels, read once by initDeviceInfo at start and not updated afterwards.
     */
    public static int WIDTH;
    public static int HEIGHT;
    public static String MOBIEL_TYPE = Build.MODEL;
    public static String OS = Build.VERSION.RELEASE;
    /**
     * Holds the device's ANDROID_ID, not a hardware IMEI, and is an empty string when the system
     * returns none.
     */
    public static String IMEI = "";

    /**
     * These options are also installed as the ImageLoader default, so every image load without its
     * own options caches in memory and on disk.
     */
    public static DisplayImageOptions mAvatarRoundImageOptions;

    /** The IM user; the IM login fills it in place, so it exists from the start. */
    public User mLoginUser = new User();
    public int mUserStatus;
    public boolean mUserStatusChecked;
    public String mAccessToken;
    public String userName;
    public String mAppDir;
    public String roomName;

    private AppConfig mConfig;
    private BdLocationHelper bdLocationHelper;
    private EngineConfig engineConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        CrashHandler.getInstance(this);
        ARouter.init(this);
        initDeviceInfo();
        File dir = getExternalFilesDir(null);
        // The external app files directory is null when shared storage is unavailable, so internal
        // storage is used instead; the trailing separator lets callers append a file name
        // directly.
        mAppDir = (dir != null ? dir : getFilesDir()).getAbsolutePath() + File.separator;
        mConfig = new AppConfig();
        bdLocationHelper = new BdLocationHelper(this);
        engineConfig = new EngineConfig();

        // The network singleton is created before the saved login is restored, because the restore
        // puts the token into it.
        VolleyManager.getInstance(this);
        LoginUtil.restoreSavedLogin();

        mAvatarRoundImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // ImageLoader has to be initialised before any screen loads an image; it takes the options
        // built just above as its default.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(mAvatarRoundImageOptions)
                .build());
    }

    private void initDeviceInfo() {
        APPVERSION = AppInfo.getVersionName(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        IMEI = androidId == null ? "" : androidId;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Login.BodyEntity getLogin() {
        return login;
    }

    public static void setLogin(Login.BodyEntity body) {
        login = body;
    }

    /**
     * "4"/"6" member of an organisation, "1" applying to join one, other values applying to create one.
     */
    public static String getApplyOrgType() {
        // Null both when logged out and when the login carries no value, so callers should compare
        // with "4".equals(...) rather than dereference the result.
        return login == null ? null : login.getApplyOrgType();
    }

    /** "0" while the application is waiting for approval. */
    public static String getApplyAuditStatus() {
        return login == null ? null : login.getAuditStatus();
    }

    public static String getApplyCompanyName() {
        return login == null ? null : login.getCompanyName();
    }

    public AppConfig getConfig() {
        return mConfig;
    }

    public BdLocationHelper getBdLocationHelper() {
        return bdLocationHelper;
    }

    public EngineConfig engineConfig() {
        return engineConfig;
    }

    /**
     * The last position the device knows, from the system location providers.
     */
    public static class BdLocationHelper {

        private final Context context;

        BdLocationHelper(Context context) {
            this.context = context;
        }

        /**
         * Walks the enabled providers in the order LocationManager lists them and returns the
         * first one with a cached fix; no new fix is requested. A missing location permission
         * raises SecurityException, which is treated the same as having no fix.
         */
        private Location lastLocation() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return null;
        }

        public double getLatitude() {
            Location location = lastLocation();
            // Returns 0 when no fix is cached, the same value a real position at 0 degrees would
            // give.
            return location == null ? 0 : location.getLatitude();
        }

        public double getLongitude() {
            Location location = lastLocation();
            return location == null ? 0 : location.getLongitude();
        }

        public String getAddress() {
            Location location = lastLocation();
            // Gives "lat,lng" in decimal degrees, so 31.2 and 121.5 give "31.2,121.5", or an empty
            // string with no fix. Each getter queries the providers anew, so separate calls may
            // reflect different fixes.
            return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
        }
    }

    /**
     * Settings of the live/meeting engine: the channel (room) to join.
     */
    public static class EngineConfig {

        /**
         * Null until a screen sets it; the object lives as long as the application, so the last
         * value stays until it is overwritten.
         */
        private String channelName;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }
    }
}
