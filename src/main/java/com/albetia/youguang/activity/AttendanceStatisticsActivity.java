/*
 * Shows daily and week/month attendance statistics in a two-tab pager and lets the user choose
 * which company the figures are for. initContentView binds views through ButterKnife, builds the
 * tabs and pager, then posts the identity request. On a 200 reply the returned companies are
 * appended to companyList, and updateCompanySelection picks the first one. Every selection,
 * whether initial or from CompanySelectDialog, goes through showSelectedCompany, which sets the
 * label and posts daily and weekly refresh events carrying the company id on the default EventBus.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.BaseFragment;
import com.albetia.youguang.fragments.StatisticsFragmentFactory;
import com.albetia.youguang.model.AttendanceCompanyBean;
import com.albetia.youguang.model.AttendanceUserIdentityBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.dialog.CompanySelectDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计
 */
public class AttendanceStatisticsActivity extends BaseActivity {
    @BindView(R.id.head_back_action)
    ImageButton headBackAction;
    @BindView(R.id.head_text)
    TextView headText;
    @BindView(R.id.tv_goto_list)
    TextView tvGotoList;
    @BindView(R.id.vp_statistics)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    @BindView(R.id.iv_group_arrow)
    ImageView ivGroupArrow;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;

    /**
     * Created lazily on the first group click and reused afterwards.
     */
    private CompanySelectDialog companyDialog;

    /**
     * Filled only by the success branch of fetchUserIdentity. It starts empty from initData, which
     * runs before the request is posted.
     */
    private List<AttendanceCompanyBean> companyList;

    private AttendanceCompanyBean selectedCompany;

    private StatisticsFragmentFactory fragmentFactory;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AttendanceStatisticsActivity.class);

        context.startActivity(intent);
    }

    private String[] tabTitles = {"日统计", "周月统计"};

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);

        immersionBar.init();

        setContentView(R.layout.activity_attendance_statistics);
        // Must follow setContentView so the @BindView fields are set before headText and the tab
        // and pager setup below use them.
        ButterKnife.bind(this);

        initData();
        headText.setText("考勤统计");
        tvGotoList.setVisibility(View.GONE);
        setupTabs();
        setupViewPager();

        // Posted after the pager is built; its reply fills companyList and drives the first
        // selection.
        fetchUserIdentity();

    }

    private void initData() {
        companyList = new ArrayList<>();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }


    @OnClick({R.id.head_back_action, R.id.ll_group})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.ll_group:
                // Only reachable when updateCompanySelection enabled ll_group, that is with more
                // than one company, since a disabled view delivers no clicks.
                showCompanyDialog();

                break;

        }
    }

    /**
     * 设置Tab
     */
    private void setupTabs() {
        TabLayout.Tab mTab = mTabLayout.newTab();
        mTab.setText(tabTitles[0]);
        mTabLayout.addTab(mTab, true);

        mTab = mTabLayout.newTab();
        mTab.setText(tabTitles[1]);
        mTabLayout.addTab(mTab);

        // Tab taps move the pager; the link in the other direction comes from setupWithViewPager
        // in setupViewPager.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Its constructor assigns the activity's fragmentFactory field, which getItem then uses for
     * positions 0 and 1.
     */
    class StatisticsPagerAdapter extends FragmentPagerAdapter {

        public StatisticsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentFactory = new StatisticsFragmentFactory();
        }

        @Override
        public BaseFragment getItem(int position) {


            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    private void setupViewPager() {
        StatisticsPagerAdapter adapter = new StatisticsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the titles from setupTabs are lost and the loop below sets them again. The guard skips
        // the loop if fewer tabs than titles exist, avoiding a null from getTabAt.
        mTabLayout.setupWithViewPager(viewPager);

        if (mTabLayout.getTabCount() < tabTitles.length) {
            return;
        }

        for (int i = 0; i < tabTitles.length; i++) {
            mTabLayout.getTabAt(i).setText(tabTitles[i]);
        }



    }


    /**
     * 展示选择部门dialog
     */
    private void showCompanyDialog() {

        if (companyDialog == null) {
            companyDialog = new CompanySelectDialog(mContext);
            companyDialog.setOnCompanySelectListener(new CompanySelectDialog.OnCompanySelectListener() {
                @Override
                public void onCompanySelected(AttendanceCompanyBean companyBean) {

                }
            });
        }

        // The list is passed on every show, so the dialog sees companies added after it was first
        // built.
        companyDialog.setCompanies(companyList);
        // Set on every show. A null pick leaves the current selection, label and data untouched.
        companyDialog.setOnCompanySelectListener(new CompanySelectDialog.OnCompanySelectListener() {
            @Override
            public void onCompanySelected(AttendanceCompanyBean companyBean) {

                if (companyBean != null) {
                    selectedCompany = companyBean;
                    showSelectedCompany();
                }
            }
        });
        companyDialog.show();
    }


    /**
     * 展示选择的部门
     */
    private void showSelectedCompany() {
        if (selectedCompany != null) {
            // The label is set first, then the two refresh events follow. Both carry the same id,
            // so the daily and weekly data refer to one company.
            tvGroup.setText(selectedCompany.getName());

            // 刷新数据
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.GET_DAILY_ATTENDANCE_INFO,selectedCompany.getId()));
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.GET_WEEK_ATTENDANCE_INFO,selectedCompany.getId()));

        }
    }

    /**
     * 用户身份查询，获取所属公司列表
     */
    private void fetchUserIdentity() {


        showLoadingDialog();
        String tag = "USER_IDENTIFY";
        String url = "https://apps.service.example/member/v3/user/identify";

        // Both callbacks dismiss the loading dialog before anything else, so the dialog does not
        // stay up after either kind of reply.
        mVolleyManager.post(url, null, tag, new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                dismissLoadingDialog();

                ToastUtils.showShortToast(BaseApplication.getAppContext(), "数据获取失败，请检查网络");
            }

            @Override
            public void onSucceed(String result) {
                dismissLoadingDialog();

                Gson gson = new Gson();

                try {
                    AttendanceUserIdentityBean userIdentityBean = gson.fromJson(result, AttendanceUserIdentityBean.class);

                    // A reply without a header is dropped silently, with no toast.
                    if (userIdentityBean == null || userIdentityBean.getH() == null) {
                        return;
                    }

                    // The header code arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the catch below absorbs, so nothing further
                    // happens.
                    int code = Integer.parseInt(userIdentityBean.getH().getCode());

                    switch (code) {
                        case 200:
                            if (userIdentityBean.getB() != null) {

                                List<AttendanceCompanyBean> tmpCompanyList = userIdentityBean.getB().getCompanyInfo();

                                if (tmpCompanyList != null) {
                                    // addAll appends rather than replaces. The list holds just
                                    // this reply's entries because initContentView makes the
                                    // request once per activity.
                                    companyList.addAll(tmpCompanyList);
                                }
                                // Called even when the body lists no companies, in which case
                                // updateCompanySelection returns at once.
                                updateCompanySelection();
                            }

                            break;

                        case 10:
                            // Code 10 logs the user out through LoginUtil; any other code shows
                            // the header's message as a toast.
                            LoginUtil.logout(mContext);
                            break;

                        default:
                            ToastUtils.showShortToast(BaseApplication.getAppContext(), userIdentityBean.getH().getMsg());
                            break;
                    }


                } catch (Exception e) {
                    // Parsing or handling errors are only printed, and the screen stays as it was.
                    e.printStackTrace();
                }
            }
        });




    }

    /**
     * With no companies it returns and leaves llContent's visibility as the layout set it.
     */
    private void updateCompanySelection() {
        if (companyList==null||companyList.size()<=0){
            return;
        }

        llContent.setVisibility(View.VISIBLE);

        // For example, three companies show the arrow and enable ll_group so the dialog can open.
        // Exactly one company hides the arrow and disables the row, because there is nothing to
        // switch to.
        if (companyList.size()>1){
            ivGroupArrow.setVisibility(View.VISIBLE);
            llGroup.setEnabled(true);
        }else {
            ivGroupArrow.setVisibility(View.GONE);
            llGroup.setEnabled(false);
        }

        // The first entry becomes the default, and showSelectedCompany posts the first pair of
        // refresh events for it.
        selectedCompany = companyList.get(0);
        showSelectedCompany();
    }

}
