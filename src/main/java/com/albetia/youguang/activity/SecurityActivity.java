/*
 * Shows the account-and-security screen: the stored username, plus the phone number and email from
 * a UserInfoBean passed in the launching intent, with rows that open the phone-change and
 * password-reset screens or log out. handleIntent pulls the bean from the intent, and
 * initContentView then builds and fills the views, so the shown values rely on that bean having
 * been read first. A later EDITMOBILE EventBus event updates both the displayed number and the
 * held bean. Logout sends two independent POSTs, one to the IM logout URL from AppConfig when a
 * config exists and one to the account logout endpoint. Only the second one's 200 reply clears
 * local login state.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.helper.LoginHelper;
import com.albetia.youguang.im.sp.UserSp;
import com.albetia.youguang.im.util.AppConfig;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;

public class SecurityActivity extends BaseActivity {
    private static String TAG = "SecurityActivity";
    private ViewGroup usernameItem;
    private ViewGroup userPhoneItem;
    private ViewGroup userEmailItem;
    private ViewGroup resetPwdItem;
    private TextView titleText;
    private TextView rightTitleView;
    private ImageButton backButton;
    /**
     * Null when the screen is started through launch(Context) or without the extra; the email and
     * phone display and the phone-row click all check for this.
     */
    private UserInfoBean userInfo;
    private TextView usernameText;
    private TextView userPhoneText;
    private TextView userEmailText;
    private ViewGroup logoutItem;

    private void initViews() {
        // Toolbar views are looked up first because initListener, called at the end, attaches a
        // click handler to backButton.
        initToolBar();
        usernameItem = (ViewGroup) findViewById(R.id.item_security_username);
        userPhoneItem = (ViewGroup) findViewById(R.id.item_security_userphone);
        userEmailItem = (ViewGroup) findViewById(R.id.item_security_useremail);
        resetPwdItem = (ViewGroup) findViewById(R.id.item_security_resetpwd);
        logoutItem = (ViewGroup) findViewById(R.id.item_loginout);
        usernameText = (TextView) findViewById(R.id.username);
        userPhoneText = (TextView) findViewById(R.id.userphone);
        userEmailText = (TextView) findViewById(R.id.useremail);
        initListener();
    }

    private void initData() {
        // The username comes from SpUtil preferences with an empty-string default, not from
        // userInfo, so it shows even when no bean was passed.
        usernameText.setText((String) SpUtil.get(BaseApplication.getAppContext(), "username", ""));
        if (null != userInfo) {
            userEmailText.setText(userInfo.getEmail());
            String mobile = userInfo.getMobile();
            // An empty or null mobile shows the "未绑定" placeholder instead of a blank field.
            if (TextUtils.isEmpty(mobile)) {
                userPhoneText.setText("未绑定");
            } else {
                userPhoneText.setText(userInfo.getMobile());
            }
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One shared listener serves four rows and dispatches on view id; usernameItem gets no
        // listener.
        SecurityClickListener securityClickListener = new SecurityClickListener();
        userPhoneItem.setOnClickListener(securityClickListener);
        userEmailItem.setOnClickListener(securityClickListener);
        resetPwdItem.setOnClickListener(securityClickListener);
        logoutItem.setOnClickListener(securityClickListener);
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("账号与安全");
        rightTitleView = (TextView) findViewById(R.id.head_right_view);
        // INVISIBLE rather than GONE keeps the right header slot's space in the layout.
        rightTitleView.setVisibility(View.INVISIBLE);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, UserInfoBean userInfoEntity) {
        Intent intent = new Intent(context, SecurityActivity.class);
        // The bundle is added only for a non-null bean; otherwise handleIntent reads null and
        // userInfo stays null.
        if (null != userInfoEntity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoEntity", userInfoEntity);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData event) {
        // Only EDITMOBILE is handled, and its payload is cast to String. The number is shown even
        // when userInfo is null, but the bean is updated only if it exists, so a later phone-row
        // tap passes the new number.
        if(event.getAction() == EventBusData.EventAction.EDITMOBILE) {
            String mobile = (String) event.getMsg();
            userPhoneText.setText(mobile);
            if(this.userInfo != null) {
                userInfo.setMobile(mobile);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            // getSerializableExtra returns null when the extra was never put, leaving userInfo
            // null.
            userInfo = (UserInfoBean) intent.getSerializableExtra("UserInfoEntity");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_security_layout);
        initViews();
        // initData must come after initViews because it writes into the TextViews that initViews
        // looks up.
        initData();
    }

    private class SecurityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.item_security_userphone:
                    // Without a bean there is no current number to pass on, so the tap does
                    // nothing.
                    if (null != userInfo) {
                        MobileActivity.launch(SecurityActivity.this, userInfo.getMobile());
                    }
                    break;
                case R.id.item_security_resetpwd:
                    ResetPwdActivity.launch(SecurityActivity.this);
                    break;
                case R.id.item_loginout:
                    logout();
                    break;
                default:
                    break;
            }
        }
    }

    private void logout() {
        // The IM logout is attempted only when the application has a config; its outcome is only
        // logged and does not gate the account logout below.
        AppConfig config = BaseApplication.getInstance().getConfig();
        if (null != config) {
            mVolleyManager.post(config.USER_LOGOUT, null, "IM_LOGIN_OUT", new ResponseCallback<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    LogUtils.Logger.log(TAG, "--------im login out fail");
                }

                @Override
                public void onSucceed(String json) {
                    LogUtils.Logger.log(TAG, "--------im login out success=" + json);
                }
            });
        }

        String url = "https://apps.server.example/member/v3/user/logout";
        // Neither request waits for the other, so their replies can arrive in either order.
        mVolleyManager.post(url, null, "LOGINOUT", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(SecurityActivity.this, "服务器未响应 请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String json) {
                LogUtils.Logger.log(TAG, "LOGINOUT 发送成功 response~" + json);
                Gson gson = new Gson();
                Smscode smscode = gson.fromJson(json, Smscode.class);
                // The header code arrives as a string and is parsed to an int before the switch.
                int code = Integer.parseInt(smscode.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        // On 200 the login flag is cleared, the UserSp user info is wiped and a
                        // logout broadcast goes out through LoginHelper; this screen does not
                        // finish itself here.
                        LoginUtil.setLoginState(SecurityActivity.this, false);
                        UserSp.getInstance(mActivity).clearUserInfo();
                        LoginHelper.broadcastLogout(mActivity);
                        break;
                    case 10:
                        // Code 10 hands over to LoginUtil.toLogin without clearing any local
                        // state.
                        LoginUtil.toLogin(SecurityActivity.this);
                        break;
                    default:
                        Toast.makeText(SecurityActivity.this, smscode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
