/*
 * Static helpers that track IM login state, held in BaseApplication as mLoginUser, mAccessToken,
 * mUserStatus and mUserStatusChecked. prepareUser reads saved preferences and the user table to
 * set the initial status and user. checkStatusForUpdate then acts on that status: it marks the
 * check done, broadcasts, or runs doIMLogin. On a parsed response, doIMLogin calls setLoginUser to
 * store the token and user; only when that returns true does it call broadcastLogin. The five
 * broadcast methods send one action each, and getLogInOutActionFilter registers all five so a
 * single receiver can handle them.
 */
package com.albetia.youguang.im.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.im.db.dao.UserDao;
import com.albetia.youguang.im.model.IMLoginBean;
import com.albetia.youguang.im.model.User;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.sp.UserSp;
import com.albetia.youguang.im.util.AppConfig;

public class LoginHelper {

    /**
     * Each action has one broadcast method below, and all five are added to the filter returned by
     * getLogInOutActionFilter.
     */
    public static final String ACTION_LOGIN = "com.albetia.youguang.action.login";

    public static final String ACTION_LOGOUT = "com.albetia.youguang.action.logout";

    public static final String ACTION_CONFLICT = "com.albetia.youguang.action.conflict";

    // 需要升级
    public static final String ACTION_NEED_UPDATE = "com.albetia.youguang.action.need_update";

    // 登录未完成
    public static final String ACTION_LOGIN_GIVE_UP = "com.albetia.youguang.action.login_give_up";


    // 无用户 需要登录注册
    public static final int STATUS_NO_USER = 0;

    // 没有填入详细信息的用户 需要填详细信息
    public static final int STATUS_USER_SIMPLE_TELPHONE = 1;

    // Token过期 需要重新登录
    public static final int STATUS_USER_TOKEN_OVERDUE = 2;

    // 不需要升级
    public static final int STATUS_USER_NO_UPDATE = 3;

    // 新版本 需要重新登录
    public static final int STATUS_USER_TOKEN_CHANGE = 4;

    // 新版本 需要重新填详细信息
    public static final int STATUS_USER_FULL = 5;

    //新版本 IM正常登陆
    public static final int STATUS_USER_VALIDATION = 6;

    private static final String TAG = "LoginHelper";

    /**
     * 发送登录的广播
     *
     * @param context
     */
    public static void broadcastLogin(Context context) {
        // Besides the broadcast, this starts CoreService, so every login path that ends here also
        // starts the IM service.
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN);
        context.sendBroadcast(intent);
        context.startService(CoreService.getIntent());
    }

    /**
     * 发送退出的广播
     *
     * @param context
     */
    public static void broadcastLogout(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGOUT);
        context.sendBroadcast(intent);
    }

    /**
     * 发送 账号冲突的广播
     *
     * @param context
     */
    public static void broadcastConflict(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CONFLICT);
        context.sendBroadcast(intent);
    }

    /**
     * 发送 需要更新
     *
     * @param context
     */
    public static void broadcastNeedUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NEED_UPDATE);
        context.sendBroadcast(intent);
    }

    /**
     * 发送 放弃登录
     *
     * @param context
     */
    public static void broadcastLoginGiveUp(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN_GIVE_UP);
        context.sendBroadcast(intent);
    }

    /**
     * 返回登录、注销等广播的过滤器
     *
     * @return 包含以上所有广播的 IntentFilter
     */
    public static IntentFilter getLogInOutActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGIN);
        intentFilter.addAction(ACTION_LOGOUT);
        intentFilter.addAction(ACTION_CONFLICT);
        intentFilter.addAction(ACTION_NEED_UPDATE);
        intentFilter.addAction(ACTION_LOGIN_GIVE_UP);
        return intentFilter;
    }

    /**
     * 检测有没有Token
     *
     * @return
     */
    public static boolean isTokenValidation() {
        // Only checks that a token is present in memory; no expiry is examined.
        if (TextUtils.isEmpty(BaseApplication.getInstance().mAccessToken)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断用户信息是否有效
     *
     * @param user
     * @return
     */
    public static boolean isUserValidation(User user) {
        // Valid means non-null with non-empty user id and telephone; the password is not checked.
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        if (TextUtils.isEmpty(user.getTelephone())) {
            return false;
        }
        return true;
    }

    /**
     * @param context
     * @return 最后的对应的状态
     */
    public static int prepareUser(Context context) {
        // isTelEmpty reflects the stored user id and isTokenEmpty the stored telephone, so a saved
        // id without a telephone gives STATUS_USER_SIMPLE_TELPHONE.
        boolean isTelEmpty = TextUtils.isEmpty(UserSp.getInstance(context).getUserId(""));
        boolean isTokenEmpty = TextUtils.isEmpty(UserSp.getInstance(context).getTelephone(null));

        int status = 0;

        if (isTelEmpty || isTokenEmpty) {

            if (isTelEmpty) {
                status = STATUS_NO_USER;
            } else {
                status = STATUS_USER_SIMPLE_TELPHONE;
            }

        } else {

            String userId = UserSp.getInstance(context).getUserId("");

            // A stored id with no matching or incomplete database row falls back to
            // STATUS_NO_USER.
            User user = UserDao.getInstance().getUserByUserId(userId);

            if (isUserValidation(user)) {
                // mLoginUser is set only on this branch, so statuses 0 and 1 leave it as it was.
                BaseApplication.getInstance().mLoginUser = user;

                if (isTokenValidation()) {
                    // The update flag defaults to true, so a missing preference yields
                    // STATUS_USER_FULL.
                    if (UserSp.getInstance(context).isUpdate(true)) {
                        status = STATUS_USER_FULL;
                    } else {
                        status = STATUS_USER_NO_UPDATE;
                    }
                } else {
                    status = STATUS_USER_TOKEN_OVERDUE;
                }

            } else {
                status = STATUS_NO_USER;
            }

        }

        // Saved on the application so checkStatusForUpdate can act on it later.
        BaseApplication.getInstance().mUserStatus = status;
        return status;
    }

    /**
     * 刷新 当前的Token 以及其相关的信息
     *
     * @param loginEntity
     * @return
     */
    public static boolean setLoginUser(IMLoginBean loginEntity) {
        // If no IM password is stored and the saved username is longer than 10 characters, the
        // password becomes the username minus its first five characters; an 11-character username
        // gives a 6-character password.
        String password = (String) SpUtil.get(BaseApplication.getAppContext(), "im_password", "");
        String username = (String) SpUtil.get(BaseApplication.getAppContext(), "username", "");

        if (TextUtils.isEmpty(password)) {
            try {
                String user = (String) SpUtil.get(BaseApplication.getAppContext(), "username", "");
                if (!TextUtils.isEmpty(user) && user.length() > 10) {
                    password = user.substring(5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // mLoginUser must already be non-null, since it is dereferenced at once.
        User loginUser = BaseApplication.getInstance().mLoginUser;
        loginUser.setTelephone(username);
        loginUser.setPassword(password);


        // With a null entity or body only telephone and password change, and the token and stored
        // id keep their old values.
        if (loginEntity != null) {
            // set login user from loginEntity;
            IMLoginBean.BodyEntity data = loginEntity.getB();
            if (data != null) {
                loginUser.setUserId(data.getImUserId());
                // An empty nickname from the server falls back to the username.
                if (TextUtils.isEmpty(data.getNickname())) {
                    loginUser.setNickName(username);
                } else {
                    loginUser.setNickName(data.getNickname());
                }


                // The token is kept both in memory, for isTokenValidation, and in preferences.
                BaseApplication.getInstance().mAccessToken = data.getImToken();

                // 保存userId
                UserSp.getInstance(BaseApplication.getInstance()).setUserId(data.getImUserId());
                UserSp.getInstance(BaseApplication.getInstance()).setTelephone(username);
                UserSp.getInstance(BaseApplication.getInstance()).setAccessToken(data.getImToken());
            }
        }
        BaseApplication.getInstance().mLoginUser = loginUser;

        // The user is saved before validation; if saving or validation fails, false is returned
        // and the checked flag and status stay unchanged.
        if (!UserDao.getInstance().saveUserLogin(loginUser)) {
            return false;
        }

        if (!isUserValidation(loginUser)) {
            return false;
        }

        // Setting the flag stops checkStatusForUpdate from running again, and status 6 records a
        // completed IM login.
        BaseApplication.getInstance().mUserStatusChecked = true;
        BaseApplication.getInstance().mUserStatus = STATUS_USER_VALIDATION;


        return true;
    }


    /**
     * 检查用户状态，必要时重新登录 IM
     *
     * @param context
     */

    public static void checkStatusForUpdate(final MainActivity context,
                                            final OnCheckedFailedListener listener) {
        // Once the flag is set, later calls do nothing, so the check runs at most once per flag
        // reset.
        if (BaseApplication.getInstance().mUserStatusChecked) {
            return;
        }

        int type = BaseApplication.getInstance().mUserStatus;

        // Statuses 0 and 1 need the user to register or fill in details, so the check is marked
        // done without any login.
        if (type == STATUS_NO_USER) {
            // 需要注册登录
            BaseApplication.getInstance().mUserStatusChecked = true;
            return;
        } else if (type == STATUS_USER_SIMPLE_TELPHONE) {
            BaseApplication.getInstance().mUserStatusChecked = true;
            return;
        }

        User user = BaseApplication.getInstance().mLoginUser;

        // The status is reset but the checked flag stays false, so a later call evaluates the new
        // status again.
        if (!isUserValidation(user)) {
            // 用户信息无效 根据有没有手机号重新设置状态
            if (TextUtils.isEmpty(UserSp.getInstance(context)
                    .getTelephone(null))) {
                BaseApplication.getInstance().mUserStatus = STATUS_NO_USER;
            } else {
                BaseApplication.getInstance().mUserStatus = STATUS_USER_SIMPLE_TELPHONE;
            }
            return;
        }

        int userStatus = BaseApplication.getInstance().mUserStatus;

        // Status 6 broadcasts login and status 4 broadcasts a needed update; every other status,
        // such as 2, 3 or 5, goes to a network IM login.
        if (userStatus == LoginHelper.STATUS_USER_VALIDATION) {
            Logger.logDebug("tag", new Object[]{"---------STATUS_USER_VALIDATION  broadcastLogin"});
            BaseApplication.getInstance().mUserStatusChecked = true; // 校验后 设置状态
            LoginHelper.broadcastLogin(context);
        } else if (userStatus == LoginHelper.STATUS_USER_TOKEN_CHANGE) {
            Logger.logDebug("tag", new Object[]{"---------STATUS_USER_TOKEN_CHANGE  需要重新登录"});
            BaseApplication.getInstance().mUserStatusChecked = true; // 校验后 设置状态
            LoginHelper.broadcastNeedUpdate(context);
        } else {
            Logger.logDebug("tag", new Object[]{"---------------IM 重新登录"});
            doIMLogin(context, listener);
        }

    }


    private static void doIMLogin(final MainActivity context,
                                  final OnCheckedFailedListener listener) {

        // A user with only a phone number is never logged in to IM here.
        if (BaseApplication.getInstance().mUserStatus == STATUS_USER_SIMPLE_TELPHONE) {
            return;
        }

        AppConfig appConfig = BaseApplication.getInstance().getConfig();
        // Without a config the method returns quietly: the flag stays false and the listener is
        // not called.
        if (appConfig == null) {
            return;
        }

        String url = appConfig.USER_LOGIN;
        // Posted with null parameters under the "IMLogin" tag.
        VolleyManager.getInstance().post(url, null, "IMLogin",
                new ResponseCallback<String>() {

                    @Override
                    public void onSucceed(String response) {
                        Log.d("yang", "------loginHelper IM Login " + "发送成功 " +
                                "response" + "~" + response);
                        Logger.logInfo("LoginHelper", new Object[]{"------loginHelper IM Login " + "发送成功 " +
                                "response" + "~" + response});
                        try {

                            Gson gson = new Gson();
                            // If parsing succeeds but setLoginUser returns false, nothing further
                            // happens and the check stays unfinished.
                            IMLoginBean baseResultEntity = gson.fromJson(
                                    response, IMLoginBean.class);

                            // A parse exception leaves the check unfinished and the listener
                            // is not told.
                            if (baseResultEntity != null && setLoginUser(baseResultEntity)) {
                                BaseApplication.getInstance().mUserStatusChecked = true; // 校验后 设置状态
                                broadcastLogin(context);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Log.d("yang", "IM Login "
                                + "onErrorResponse "
                                + "response~" + error.networkResponse);
                        Logger.logInfo("LoginHelper", new Object[]{"-------loginHelper onErrorResponse()----" +
                                "网络异常，请稍后重试"});
                        // A network error is the only outcome reported to the listener.
                        if (listener != null) {
                            listener.onCheckFailed();
                        }
                    }
                });
    }


    /**
     * Lets the caller react when the IM login request fails at the network level.
     */
    public interface OnCheckedFailedListener {
        public void onCheckFailed();
    }
}
