/*
 * Hosts the four main tabs in a ViewPager kept in step with a RadioGroup in both directions. After
 * building the pager it selects the tab from the "index" extra and passes any push intent (one
 * with a "type" extra) to PushHelper. It then starts the update check, and only when a saved login
 * is restored does it refresh push state, prepare and check the IM user, and load the organisation
 * state. Event bus messages record a newer version or ask for the organisation state again, and
 * onNewIntent repeats tab selection and push handling for an instance that is already running.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.MainTabFragmentFactory;
import com.albetia.youguang.helper.PushHelper;
import com.albetia.youguang.im.helper.LoginHelper;
import com.albetia.youguang.manager.UpdateChecker;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.model.UserOrganizationBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * The app's shell: the four tabs 首页, 工作台, 发现 and 我的 of MainTabFragmentFactory. The int extra
 * "index" selects the tab to show.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * The order of these ids is the tab order: pager position i belongs to TAB_IDS[i].
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_work, R.id.main_tab_find, R.id.main_tab_mine};

    /**
     * Built once per activity instance; the pager adapter asks it for the fragment at each
     * position.
     */
    private final MainTabFragmentFactory tabFactory = new MainTabFragmentFactory();
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private int index;

    public static void launch(Context context) {
        launch(context, null);
    }

    public static void launch(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        index = intent.getIntExtra("index", 0);
        // Any out-of-range index, such as 7 or -1, falls back to the first tab, so TAB_IDS[index]
        // in selectTab stays in range.
        if (index < 0 || index >= TAB_IDS.length) {
            index = 0;
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_viewpager);
        tabGroup = findViewById(R.id.main_tab_group);
        // setUserVisibleHint is how the tabs learn they are shown (BaseFragment's lazy load)
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabFactory.getFragment(position);
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking a radio triggers the checked-change listener below, which finds the
                // pager already on that page and does nothing, so the two listeners do not loop.
                tabGroup.check(TAB_IDS[position]);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId && viewPager.getCurrentItem() != i) {
                        // Passing false skips the slide animation, so a tab tap switches at once.
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
        selectTab(index);

        if (getIntent().hasExtra("type")) {
            PushHelper.getInstance().handlePushIntent(this, getIntent());
        }
        new UpdateChecker(this).checkUpdate();
        // The remaining setup needs a member login, so it runs only when a saved one is restored.
        if (LoginUtil.restoreSavedLogin()) {
            PushHelper.getInstance().refreshPushState();
            LoginHelper.prepareUser(this);
            LoginHelper.checkStatusForUpdate(this, new LoginHelper.OnCheckedFailedListener() {
                @Override
                public void onCheckFailed() {
                    Logger.log(TAG, "IM status check failed");
                }
            });
            loadOrganization();
        }
    }

    private void selectTab(int position) {
        // Sets both the pager and the radio directly, because onPageSelected is not called when
        // the page does not change.
        viewPager.setCurrentItem(position, false);
        tabGroup.check(TAB_IDS[position]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then reuses handleIntent to read
        // and clamp its index.
        setIntent(intent);
        handleIntent(intent);
        selectTab(index);
        if (intent.hasExtra("type")) {
            PushHelper.getInstance().handlePushIntent(this, intent);
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        if (eventBusData.getAction() == EventBusData.EventAction.FINDNEWVERSION) {
            // Records the newer version as the saved key "newversion".
            SpUtil.put(this, "newversion", true);
        } else if (eventBusData.getAction() == EventBusData.EventAction.UPDATE_ORGANIZATION_REQUEST) {
            loadOrganization();
        }
    }

    /**
     * Reads the user's organisation state again, keeps it in the saved login and hands it to the
     * home tab (UPDATE_HOME_ORGANIZATION).
     */
    private void loadOrganization() {
        mVolleyManager.get("https://apps.example/member/v3/organ/user/organ", null, "USER_ORGANIZATION",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Logger.log(TAG, "organisation state not read");
                    }

                    @Override
                    public void onSucceed(String response) {
                        UserOrganizationBean bean = new Gson().fromJson(response, UserOrganizationBean.class);
                        Login.BodyEntity body = BaseApplication.getLogin();
                        // Nothing changes unless a login exists and the response has a header with
                        // code "200" and a body; a failure or any other code leaves the saved
                        // login as it was.
                        if (body == null || bean == null || bean.getH() == null
                                || !"200".equals(bean.getH().getCode()) || bean.getB() == null) {
                            return;
                        }
                        // The body is the same object BaseApplication.getLogin returns, so
                        // getApplyOrgType and the other getters see the new values at once. It is
                        // wrapped in a fresh Login because saveLogin takes the whole object.
                        body.setApplyOrgType(bean.getB().getApplyOrgType());
                        body.setAuditStatus(bean.getB().getAuditStatus());
                        body.setCompanyName(bean.getB().getCompanyName());
                        Login login = new Login();
                        login.setBody(body);
                        LoginUtil.saveLogin(login);
                        // The home tab receives the whole response bean, not only the three copied
                        // fields.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_HOME_ORGANIZATION, bean));
                    }
                });
    }
}
