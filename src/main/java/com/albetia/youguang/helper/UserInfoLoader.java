/*
 * Fetches user profiles from the backend with Volley: the current user, or one user looked up by
 * user id or by IM user id. It parses the JSON envelope into a UserInfoEntity and stores the body
 * through UserInfoDao. Every fetch branches on the header code: 200 saves the profile and passes
 * it to onInfoLoaded, 10 calls onAccesstokenError, and any other code toasts the header message
 * and calls onError. Network failures toast and call onError. The current-user fetch parses with a
 * plain Gson and also updates the login object; the others use createGson. The single callback
 * field is read when the response arrives, not when the request is sent.
 */
package com.albetia.youguang.helper;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.model.UserInfoEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息获取帮助类
 */
public class UserInfoLoader {

    /**
     * Shared by every fetch; while it is null, results show up only as toasts and log lines.
     */
    private UserInfoCallback callback;

    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * The exclusion strategy drops every field named id in any parsed class, so an id key in the
     * response leaves that field at its Java default. A new Gson is built for each parse.
     */
    private Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(new ExclusionStrategy() {
            // 不排除任何类
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            // 跳过名为id的字段
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("id");
            }
        });
        return builder.create();
    }

    //获取个人信息(/v3/user/infos)
    public void fetchCurrentUserInfo() {
        // Sends no query parameters and parses with a plain Gson, so unlike the lookups below,
        // fields named id are filled.
        VolleyManager.getInstance().get("https://apps.backend.example/member/v3/user/infos", null, "GET_USERINFO",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(BaseApplication.getAppContext(), "无法获个人信息，请检查网络", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.Logger.a("UserInfoGetHelper", "GET_USERINFO 发送成功 response~" + response);
                        // Any exception in this block is only printed, so the callback hears
                        // nothing for that response. This covers malformed JSON, a missing header,
                        // a non-numeric code, or an exception thrown from the callback itself.
                        try {
                            UserInfoEntity result = new Gson().fromJson(response, UserInfoEntity.class);
                            LogUtils.Logger.a("UserInfoGetHelper", "infoEntity~" + result);
                            // The header code arrives as a string: "200" parses to 200 and takes
                            // the success branch, while "abc" throws and falls to the catch.
                            int code = Integer.parseInt(result.getH().getCode());
                            switch (code) {
                                case 200: {
                                    UserInfoBean userInfo = result.getB();
                                    // The login object is updated before saving and notifying, so
                                    // by the time onInfoLoaded runs, getLogin() already carries
                                    // the new bean. The step is skipped when getLogin() returns
                                    // null.
                                    if (BaseApplication.getLogin() != null) {
                                        BaseApplication.getLogin().setInfoBean(userInfo);
                                    }
                                    saveUserInfo(userInfo);
                                    if (callback != null) {
                                        callback.onInfoLoaded(userInfo);
                                    }
                                    break;
                                }
                                // Code 10 goes to onAccesstokenError with no toast, leaving the
                                // reaction to the callback.
                                case 10:
                                    if (callback != null) {
                                        callback.onAccesstokenError();
                                    }
                                    break;
                                // Any other code, e.g. 500, shows the header's msg text as a toast
                                // before onError.
                                default:
                                    Toast.makeText(BaseApplication.getAppContext(), result.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取个人信息(/v3/user/info/byId，根据Id查看)
    public void fetchUserInfo(String id, String accid, String name) {
        // Sends id as the userId query value. Unlike fetchCurrentUserInfo, it leaves the login
        // object alone.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        VolleyManager.getInstance().get("https://apps.backend.example/member/v3/user/info/byId", map, "GET_USERINFO_BYID",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(BaseApplication.getAppContext(), "无法获个人信息，请检查网络", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.Logger.a("UserInfoGetHelper", "GET_USERINFO_BYID 发送成功 response~" + response);
                        try {
                            UserInfoEntity result = createGson().fromJson(response, UserInfoEntity.class);
                            int code = Integer.parseInt(result.getH().getCode());
                            switch (code) {
                                case 200: {
                                    UserInfoBean userInfo = result.getB();
                                    // The fetched profile goes through the same saveUserInfo as
                                    // the current user's.
                                    saveUserInfo(userInfo);
                                    if (callback != null) {
                                        callback.onInfoLoaded(userInfo);
                                    }
                                    break;
                                }
                                case 10:
                                    if (callback != null) {
                                        callback.onAccesstokenError();
                                    }
                                    break;
                                default:
                                    Toast.makeText(BaseApplication.getAppContext(), result.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //根据id获取用户信息(/v3/user/info/byId)
    public void fetchUserInfoById(String id) {
        // Same endpoint, query key, tag, parsing and branches as fetchUserInfo, with only the id
        // as input.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        VolleyManager.getInstance().get("https://apps.backend.example/member/v3/user/info/byId", map, "GET_USERINFO_BYID",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(BaseApplication.getAppContext(), "无法获个人信息，请检查网络", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.Logger.a("UserInfoGetHelper", "GET_USERINFO_BYID 发送成功 response~" + response);
                        try {
                            UserInfoEntity result = createGson().fromJson(response, UserInfoEntity.class);
                            int code = Integer.parseInt(result.getH().getCode());
                            switch (code) {
                                case 200: {
                                    UserInfoBean userInfo = result.getB();
                                    saveUserInfo(userInfo);
                                    if (callback != null) {
                                        callback.onInfoLoaded(userInfo);
                                    }
                                    break;
                                }
                                case 10:
                                    if (callback != null) {
                                        callback.onAccesstokenError();
                                    }
                                    break;
                                default:
                                    Toast.makeText(BaseApplication.getAppContext(), result.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //根据IM用户id获取用户信息(v3/user/info/byImUserId)
    public void fetchUserInfoByImId(String cloudId) {
        // Looks the user up by IM user id, sent as imUserId. Its network-failure toast goes
        // through ToastUtils, and its log line uses the by-id label.
        Map<String, String> map = new HashMap<>();
        map.put("imUserId", cloudId);
        VolleyManager.getInstance().get("https://apps.backend.example/member/v3/user/info/byImUserId", map, "GET_USER_INFO_BY_IM_ID",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        ToastUtils.showShortToast(BaseApplication.getAppContext(), "无法获个人信息，请检查网络");
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.Logger.a("UserInfoGetHelper", "GET_USERINFO_BYID 发送成功 response~" + response);
                        try {
                            UserInfoEntity result = createGson().fromJson(response, UserInfoEntity.class);
                            int code = Integer.parseInt(result.getH().getCode());
                            switch (code) {
                                case 200: {
                                    UserInfoBean userInfo = result.getB();
                                    saveUserInfo(userInfo);
                                    if (callback != null) {
                                        callback.onInfoLoaded(userInfo);
                                    }
                                    break;
                                }
                                case 10:
                                    if (callback != null) {
                                        callback.onAccesstokenError();
                                    }
                                    break;
                                default:
                                    Toast.makeText(BaseApplication.getAppContext(), result.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null bean, e.g. from a 200 response with no body, is ignored; otherwise a new UserInfoDao
     * is created for each call on the application context.
     */
    public void saveUserInfo(UserInfoBean user) {
        if (user == null) {
            return;
        }
        UserInfoDao dao = new UserInfoDao(BaseApplication.getAppContext());
        dao.saveUserInfo(user);
    }

    /**
     * For each request, one method is called on failure or on a parsed header code; none is called
     * when parsing throws.
     */
    public interface UserInfoCallback {
        void onInfoLoaded(UserInfoBean user);

        void onAccesstokenError();

        void onError();
    }
}
