/*
 * Settings screen: builds a toolbar and six menu rows, and one shared click listener sends each
 * row to another screen, an update download or a server logout. The user info that the security
 * row needs comes from the "UserInfoBean" extra, which the handleIntent hook reads. The
 * "newversion" preference flag decides both what the version row shows and whether tapping update
 * downloads or only shows a toast. Setup runs in initContentView, which sets the layout, then
 * calls initViews, which finds the toolbar first, then the rows, wires listeners and refreshes the
 * version row.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.db.UpgradeDao;
import com.albetia.youguang.manager.AppInfo;
import com.albetia.youguang.manager.UpdateChecker;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.UpgradeEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils.DebugLog;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;

public class SettingActivity extends BaseActivity {

    private ImageButton backButton;
    //标题
    private TextView titleText;
    //右边的按钮
    private TextView rightText;
    /**
     * Filled only from the launching intent in handleIntent; stays null when the screen was opened
     * through launch(Context) or with a null bean, and the security row then shows a toast instead
     * of opening.
     */
    private UserInfoBean userInfo;

    private ViewGroup securityItem;

    private ViewGroup secretItem;

    private ViewGroup commonItem;

    private ViewGroup aboutItem;

    private ViewGroup loginoutItem;

    private ViewGroup updateItem;

    private ImageView newVersionTip;

    private TextView newVersionText;

    private static String LOG_TAG = "SettingActivity";

    /**
     * Dispatches on the clicked view's id; it keeps no state, so the separate instance given to
     * each row behaves the same. The common row has a case but does nothing.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //个人信息与安全
                case R.id.item_security :
                    // SecurityActivity needs the user info, so without it the user only gets a
                    // short notice that no profile was loaded.
                    if (userInfo != null) {
                        SecurityActivity.launch(SettingActivity.this, userInfo);
                    } else {
                        Toast.makeText(BaseApplication.getAppContext(), "未获取到个人信息", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 通用
                case R.id.item_common :
                    break;
                // 隐私保护政策
                case R.id.item_secret :
                    PolicyActivity.launch(SettingActivity.this, "https://apps.service.example/app-https/5.4.5/#/registertext", "registertext", "隐私保护政策");
                    break;
                // 关于
                case R.id.item_about :
                    AboutActivity.launch(SettingActivity.this);
                    break;
                // 更新
                case R.id.item_update :
                    checkForUpdate();
                    break;
                // 退出登录
                case R.id.item_loginout :
                    logout();
                    break;
            }
        }
    }


    // 检查新版本
    private void checkForUpdate() {
        // The flag defaults to false when never stored; when it is set, the upgrade record saved
        // in UpgradeDao is handed to UpdateChecker to download. If the flag is set but no record
        // is stored, nothing happens and no toast is shown.
        if ((Boolean) SpUtil.get(BaseApplication.getAppContext(), "newversion", false)) {
            UpgradeEntity entity = new UpgradeDao(BaseApplication.getAppContext()).queryUpgradeEntity();
            if (entity != null) {
                Logger.log(LOG_TAG, new Object[]{"UpgradeEntity version" + entity.getVersion()});
                new UpdateChecker(SettingActivity.this).startDownload(entity);
            }
        } else {
            ToastUtils.showSingleToast(SettingActivity.this, "已是最新版本");
        }
    }

    private void initViews() {
        // Must run before initListener, because the back button's click listener is attached to
        // backButton, which is assigned here.
        initToolBar();

        securityItem = findViewById(R.id.item_security);
        secretItem = findViewById(R.id.item_secret);
        commonItem = findViewById(R.id.item_common);
        aboutItem = findViewById(R.id.item_about);
        loginoutItem = findViewById(R.id.item_loginout);
        updateItem = findViewById(R.id.item_update);
        newVersionTip = findViewById(R.id.newVersion_tip);
        newVersionText = findViewById(R.id.newVersion_text);
        initListener();
        // Called last, since it writes to newVersionTip and newVersionText found just above.
        refreshVersionView();
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        securityItem.setOnClickListener(new MenuClickListener());
        secretItem.setOnClickListener(new MenuClickListener());
        commonItem.setOnClickListener(new MenuClickListener());
        aboutItem.setOnClickListener(new MenuClickListener());
        updateItem.setOnClickListener(new MenuClickListener());
        loginoutItem.setOnClickListener(new MenuClickListener());
    }

    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        titleText = findViewById(R.id.head_text);
        titleText.setText("设置");
        rightText = findViewById(R.id.head_right_view);
        // INVISIBLE rather than GONE keeps the right-hand slot's space, so the title stays where
        // the layout puts it.
        rightText.setVisibility(View.INVISIBLE);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);

        // NEW_TASK lets callers start this screen from a context that is not an activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, UserInfoBean bean) {
        Intent intent = new Intent(context, SettingActivity.class);

        // With a null bean no extra is added, so handleIntent later reads null and the security
        // row stays disabled.
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoBean", bean);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // Reads the same "UserInfoBean" key that launch(Context, UserInfoBean) writes; the
            // cast yields null when the extra is absent.
            userInfo = (UserInfoBean) intent.getSerializableExtra("UserInfoBean");
        }
    }

    @Override
    protected void handEventBus(EventBusData event) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        DebugLog.log("oncreate");
        // The layout has to be set before initViews, because every findViewById there looks views
        // up in it.
        setContentView(R.layout.activity_setting_layout);
        initViews();
    }

    // 退出登录
    private void logout() {
        String url = "https://apps.service.example/member/v3/user/logout";

        // Posts with no parameters under the request tag "LOGINOUT"; the callbacks run on the
        // activity, so toasts use it as context.
        mVolleyManager.post(url, null, "LOGINOUT", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                Toast.makeText(SettingActivity.this, "服务器未响应 请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Logger.log(LOG_TAG, new Object[]{"LOGINOUT 发送成功 response~" + response});
                // The head code arrives as a string and is parsed to an int: "200" logs out and
                // opens the login screen (second argument false), "10" only clears the login
                // through LoginUtil.logout, and any other code shows the server's message as a
                // toast.
                Smscode smscode = new Gson().fromJson(response, Smscode.class);
                switch (Integer.parseInt(smscode.getHeadEntity().getCode())) {
                    case 200:
                        LoginUtil.logoutAndLaunchLogin(SettingActivity.this, false);
                        break;
                    case 10:
                        LoginUtil.logout(SettingActivity.this);
                        break;
                    default:
                        Toast.makeText(SettingActivity.this, smscode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void refreshVersionView() {
        // Same flag and default as checkForUpdate, so the row and the button's behaviour agree
        // when the screen is built; it is read only here, at creation.
        boolean hasNewVersion = (Boolean) SpUtil.get(BaseApplication.getAppContext(), "newversion", false);
        newVersionTip.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        if (hasNewVersion) {
            newVersionText.setText("新版本可用");
        } else {
            // With version name 1.2.0 the row reads "V1.2.0   当前最新"; the red tip icon is GONE in
            // this case.
            newVersionText.setText("V" + AppInfo.getVersionName(this) + "   当前最新");
        }
    }
}
