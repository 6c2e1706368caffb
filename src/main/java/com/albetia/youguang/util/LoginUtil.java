/*
 * Keeps the member session in three places that must agree: the Gson-serialised login body and
 * loose keys in SpUtil preferences, BaseApplication's login, and VolleyManager's auth token.
 * saveLogin writes all three, records the IM user and starts KeepLiveManager. restoreSavedLogin
 * reads the preferences back and is what isLogin and setLoginState(true) run. setLoginState(false)
 * stops keep-alive and push, clears the keys and posts LOGIN_OUT. logout and logoutAndLaunchLogin
 * both end the session first, then either broadcast to ForceReceiver or open LoginActivity.
 */
package com.albetia.youguang.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.helper.PushHelper;
import com.albetia.youguang.im.db.dao.UserDao;
import com.albetia.youguang.im.model.User;
import com.albetia.youguang.im.sp.UserSp;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.receiver.ForceReceiver;
import com.google.gson.Gson;

import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * The member session: saves the login body in the preferences, restores it into BaseApplication and
 * VolleyManager's auth token, and ends it.
 */
public class LoginUtil {

    /**
     * restoreSavedLogin reads only this key. The separate token, username and IM keys written
     * beside it are never read back here.
     */
    private static final String KEY_LOGIN = "login_body";
    private static final String KEY_PASSWORD = "password";

    /**
     * Eleven digits starting with 1: "13800000000" matches, while "+8613800000000" and ten digits
     * do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Passwords are 6 to 20 ASCII letters or digits with no symbols. Usernames below also allow
     * underscore and run from 6 to 24 characters.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]{6,24}$");

    /**
     * Puts the saved login, if any, back into the session; true when a user is logged in.
     */
    public static boolean restoreSavedLogin() {
        Context context = BaseApplication.getAppContext();
        // With no application context it reports logged out, but leaves BaseApplication's login
        // untouched.
        if (context == null) {
            return false;
        }
        String json = (String) SpUtil.get(context, KEY_LOGIN, "");
        Login.BodyEntity body = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Unparseable JSON is treated like no saved login instead of failing.
                body = new Gson().fromJson(json, Login.BodyEntity.class);
            } catch (Exception e) {
                body = null;
            }
        }
        // A body without a token also counts as logged out. The in-memory login and the auth token
        // are cleared so they match the preferences.
        if (body == null || TextUtils.isEmpty(body.getToken())) {
            BaseApplication.setLogin(null);
            VolleyManager.getInstance(context).setAuthToken("");
            return false;
        }
        // BaseApplication's login is replaced only when the token differs; an in-memory body with
        // the same token is kept as it is.
        if (BaseApplication.getLogin() == null || !body.getToken().equals(BaseApplication.getLogin().getToken())) {
            BaseApplication.setLogin(body);
        }
        // The auth token is set on every call, even when the in-memory login was kept.
        VolleyManager.getInstance(context).setAuthToken(body.getToken());
        return true;
    }

    /**
     * This is not a pure query: each call re-reads the preferences and may set or clear
     * BaseApplication's login and the auth token.
     */
    public static boolean isLogin() {
        return restoreSavedLogin();
    }

    public static void saveLogin(Login login) {
        Context context = BaseApplication.getAppContext();
        Login.BodyEntity body = login == null ? null : login.getBody();
        // A null login, a null body or no application context leaves everything as it was.
        if (context == null || body == null) {
            return;
        }
        SpUtil.put(context, KEY_LOGIN, new Gson().toJson(body));
        // nonNull stores "" for missing fields, so SpUtil is always given a String.
        SpUtil.put(context, "token", nonNull(body.getToken()));
        SpUtil.put(context, "username", nonNull(body.getUsername()));
        SpUtil.put(context, "imUserName", nonNull(body.getImUserName()));
        SpUtil.put(context, "im_password", nonNull(body.getImPassword()));
        String userId = body.getUserId();
        UserInfoBean info = body.getInfoBean();
        // Falls back to the user info's id when the body has none; for example, info id 42 is
        // stored as "42".
        if (TextUtils.isEmpty(userId) && info != null && info.getId() != null) {
            userId = String.valueOf(info.getId());
        }
        SpUtil.put(context, "app_user_id", nonNull(userId));
        // The IM user of this login, which LoginHelper.prepareUser looks up before MainActivity's IM login.
        User imUser = new User();
        imUser.setUserId(body.getImUserId());
        imUser.setTelephone(body.getUsername());
        imUser.setPassword(body.getImPassword());
        // The UserSp ids are set only when UserDao reports the IM user was saved.
        if (UserDao.getInstance().saveUserLogin(imUser)) {
            UserSp.getInstance(context).setUserId(body.getImUserId());
            UserSp.getInstance(context).setTelephone(body.getUsername());
        }
        // The in-memory login and the auth token are set after the preferences, and keep-alive
        // starts last.
        BaseApplication.setLogin(body);
        VolleyManager.getInstance(context).setAuthToken(body.getToken());
        KeepLiveManager.getInstance(context).start();
    }

    /**
     * Saves the login and the account it was made with, which the login screen fills in next time.
     */
    public static void saveLoginWithCredentials(String account, String password, Login login) {
        // saveLogin may return early on a null body, but the credentials are still written
        // whenever a context exists.
        saveLogin(login);
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        SpUtil.put(context, "last_login_username", nonNull(account));
        SpUtil.put(context, KEY_PASSWORD, nonNull(password));
    }

    /**
     * Forgets the password saved with the account (after the password or the mobile changed).
     */
    public static void clearSavedCredentials() {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            SpUtil.remove(context, KEY_PASSWORD);
        }
    }

    /**
     * Logged in (true) or out (false); logging out ends the session here, stops the push and tells the screens.
     */
    public static void setLoginState(Context context, boolean login) {
        if (login) {
            restoreSavedLogin();
            return;
        }
        // Background work stops before the keys are cleared, and LOGIN_OUT is posted last, so
        // subscribers see a logged-out state.
        KeepLiveManager.getInstance(context).stop();
        PushHelper.getInstance().stopPush(context);
        clearLogin();
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_OUT, null));
    }

    /**
     * The token was refused (code 10): the session ends and the running app shows why
     * (ForceReceiver -> GlobalDialogActivity).
     */
    public static void logout(Context context) {
        setLoginState(context, false);
        // Prefers the application context for the broadcast and falls back to the caller's.
        Context app = BaseApplication.getAppContext() != null ? BaseApplication.getAppContext() : context;
        Intent intent = new Intent("user_login_error");
        // The explicit class makes ForceReceiver the only receiver of this intent.
        intent.setClass(app, ForceReceiver.class);
        intent.putExtra("errormsg", "登录已失效，请重新登录");
        app.sendBroadcast(intent);
    }

    public static void logoutAndLaunchLogin(Context context, boolean loginOut) {
        setLoginState(context, false);
        // The loginOut flag is passed straight to LoginActivity.launch.
        LoginActivity.launch(context, loginOut);
    }

    public static void toLogin(Context context) {
        logoutAndLaunchLogin(context, false);
    }

    /**
     * Does exactly what toLogin does.
     */
    public static void reLogin(Context context) {
        logoutAndLaunchLogin(context, false);
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    /**
     * Removes only the body, token, IM password and app user id. The username, imUserName,
     * last_login_username and saved password stay, and BaseApplication's login is cleared even
     * without a context.
     */
    private static void clearLogin() {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            SpUtil.remove(context, KEY_LOGIN);
            SpUtil.remove(context, "token");
            SpUtil.remove(context, "im_password");
            SpUtil.remove(context, "app_user_id");
            VolleyManager.getInstance(context).setAuthToken("");
        }
        BaseApplication.setLogin(null);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
