/*
 * Shows a two-tab sign-in screen in a NoScrollViewPager whose fragments come from
 * OutSideSignFragmentFactory. handleIntent reads the CURRENTPAGE extra to choose the starting tab.
 * initView selects that tab and calls the page-change listener directly, which sets the title,
 * shows the header and checks the matching radio button. Radio clicks then move the pager, and the
 * listener keeps the title and tabs in step. ImmersionBar colours the status bar on create and is
 * released in Destroy.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.BaseFragment;
import com.albetia.youguang.fragments.OutSideSignFragmentFactory;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.view.commonview.NoScrollViewPager;

public class AttendanceOutsideActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    /**
     * Intent extra key for the starting tab index; when the extra is absent the index is 0.
     */
    public static final String CURRENTPAGE = "currentpage";
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private AttendanceOutsideActivity.OutsideTabPagerAdapter pagerAdapter;
    /**
     * The starting tab, set by handleIntent. The listener handles only 0 and 1.
     */
    private int currentPage = 0;
    private ViewGroup headLayout;

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        // The header starts hidden. Both cases of onPageSelected make it visible, so it appears
        // once initView calls the listener.
        headLayout.setVisibility(View.GONE);
        titleText.setText("签到");
        // Hidden here and again in every case of onPageSelected.
        confirmButton.setVisibility(View.GONE);
    }

    private void initView() {
        initToolBar();

        viewPager = (NoScrollViewPager) findViewById(R.id.vp);
        viewPager.setNoScroll(true);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        pagerAdapter = new AttendanceOutsideActivity.OutsideTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AttendanceOutsideActivity.OutsidePageChangeListener pageChangeListener = new AttendanceOutsideActivity.OutsidePageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPage);
        // Calling the listener directly sets the title, header and radio state for the starting
        // tab, whether or not the pager reported the selection itself.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        // A limit of 3 exceeds the two pages, so both fragments stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        bindClickListeners();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AttendanceOutsideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Releases the ImmersionBar that initContentView set up.
     */
    @Override
    protected void Destroy() {
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            currentPage = intent.getIntExtra(CURRENTPAGE, 0);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attendance_outside);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        // initView uses currentPage as handleIntent left it, or its default 0.
        initView();
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
    }

    @Override
    public void onClick(View v) {
        // Here radio1 maps to index 0 and radio2 to index 1; any other view leaves -1.
        int itemIndex = -1;
        switch (v.getId()) {
            case R.id.radio1:
                itemIndex = 0;
                break;
            case R.id.radio2:
                itemIndex = 1;
                break;
        }
        viewPager.setCurrentItem(itemIndex);

    }

    private void bindClickListeners() {
        findViewById(R.id.radio1).setOnClickListener(this);
        findViewById(R.id.radio2).setOnClickListener(this);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                CreateOutsideTaskActivity.launch(AttendanceOutsideActivity.this, null);
            }
        });
    }

    private class OutsidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // id stays 0 for any position other than 0 or 1.
            int id = 0;
            switch (position) {
                case 0:  //签到
                    titleText.setText("签到");
                    confirmButton.setVisibility(View.GONE);
                    headLayout.setVisibility(View.VISIBLE);
                    id = R.id.radio1;
                    break;
                case 1:  //足迹
                    titleText.setText("足迹");
                    confirmButton.setVisibility(View.GONE);
                    headLayout.setVisibility(View.VISIBLE);
                    id = R.id.radio2;
                    break;
            }
            tabGroup.check(id);
        }

    }

    /**
     * Builds each tab's fragment through OutSideSignFragmentFactory. The page count has to match
     * the two cases in onPageSelected and the two radio buttons.
     */
    private class OutsideTabPagerAdapter extends FragmentPagerAdapter {
        private final OutSideSignFragmentFactory tabFactory;

        public OutsideTabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabFactory = new OutSideSignFragmentFactory();
        }

        @Override
        public BaseFragment getItem(int position) {
            return tabFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            // One page per tab of the factory: sign-in and footprint.
            return 2;
        }
    }
}
