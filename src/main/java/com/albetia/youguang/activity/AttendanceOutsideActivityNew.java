/*
 * Hosts a two-page pager for outside sign-in that does not swipe, with a radio group and a header
 * bar kept in step with the visible page. BaseActivity.onCreate calls handleIntent before
 * initContentView, so the starting page read from the CURRENTPAGE extra is already in currentPage
 * when initView selects it. Radio clicks move the pager through onClick. PageChangeListener then
 * sets the title, hides the confirm button and checks the matching radio. The header back button
 * finishes the activity.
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
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.commonview.NoScrollViewPager;

public class AttendanceOutsideActivityNew extends BaseActivity implements View.OnClickListener {
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private OutsidePagerAdapter pagerAdapter;
    private ImageButton headBackButton;
    private ImageButton headConfirmButton;
    private TextView headTitle;
    private ViewGroup headBar;


    /**
     * Page index shown first; it stays 0 unless the launching intent carries CURRENTPAGE, and
     * launch() itself adds no extras.
     */
    private int currentPage = 0;

    public static final String CURRENTPAGE = "currentpage";

    public static void launch(Context context){
        Intent intent = new Intent(context, AttendanceOutsideActivityNew.class);

        context.startActivity(intent);
    }


    /**
     * Supplies pages from OutSideSignFragmentFactory by position, and getCount limits the pager to
     * positions 0 and 1.
     */
    private class OutsidePagerAdapter extends FragmentPagerAdapter {
        private final OutSideSignFragmentFactory fragmentFactory;

        public OutsidePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentFactory = new OutSideSignFragmentFactory();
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


    private void initToolBar() {

        headBackButton = findViewById(R.id.head_back_action);
        headConfirmButton = findViewById(R.id.head_confirm_action);
        headTitle = findViewById(R.id.head_text);
        headBar = findViewById(R.id.rl_head);


        headBar.setVisibility(View.VISIBLE);
        // Same title as the page-0 branch of onPageSelected, so the header matches the default
        // page before any page change is reported.
        headTitle.setText("签到");
        headConfirmButton.setVisibility(View.GONE);


    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Both real pages keep the confirm button hidden and the header shown, and only the
            // title and checked radio differ. For example, position 1 sets the second title and
            // checks radio2.
            switch (position) {
                case 0:
                    headTitle.setText("签到");
                    headConfirmButton.setVisibility(View.GONE);
                    headBar.setVisibility(View.VISIBLE);
                    tabGroup.check(R.id.radio1);
                    break;
                case 1:
                    headTitle.setText("足迹");
                    headConfirmButton.setVisibility(View.GONE);
                    headBar.setVisibility(View.VISIBLE);
                    tabGroup.check(R.id.radio2);
                    break;
                default:
                    tabGroup.check(0);
                    break;

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void initView() {

        initToolBar();
        viewPager = findViewById(R.id.vp);
        // setNoScroll(true) is applied to the NoScrollViewPager; page changes on this screen come
        // through onClick calling setCurrentItem.
        viewPager.setNoScroll(true);
        tabGroup = findViewById(R.id.radioGroup1);

        pagerAdapter = new OutsidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before the jump to currentPage below, so the header logic is in
        // place for that selection.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        viewPager.setCurrentItem(currentPage);


        // A limit of 3 is more than the two pages, so neither fragment is torn down when switching
        // between them.
        viewPager.setOffscreenPageLimit(3);

        bindClickListeners();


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
        Logger.log("AttendanceOutsideActivity", new Object[]{"onCreate"});
        initView();

    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // radio1 maps to page 0 and radio2 to page 1. Any other id, including radio0, which
        // bindClickListeners also registers, keeps the initial -1.
        int currentItem = -1;
        switch (v.getId()) {
            case R.id.radio1:
                currentItem = 0;
                break;

            case R.id.radio2:
                currentItem = 1;
                break;
        }
        viewPager.setCurrentItem(currentItem);
    }

    private void bindClickListeners() {
        findViewById(R.id.radio0).setOnClickListener(this);
        findViewById(R.id.radio1).setOnClickListener(this);
        findViewById(R.id.radio2).setOnClickListener(this);

        // Logs and finishes. The confirm button's listener below launches
        // CreateOutsideTaskActivity with a null second argument, though both pages keep that
        // button GONE.
        headBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("AttendanceOutsideActivity", new Object[]{"finish"});
                finish();
            }
        });

        headConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOutsideTaskActivity.launch(AttendanceOutsideActivityNew.this, null);

            }
        });
    }

    @Override
    protected void Destroy() {

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.destroy();
        Logger.log("AttendanceOutsideActivity", new Object[]{"onDestroy"});
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }
}
