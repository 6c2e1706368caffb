/*
 * Shows three attendance tabs in a NoScrollViewPager with no-scroll mode on, whose fragments come
 * from CategoryFragmentFactory. A radio-button click moves the pager. The page-change listener
 * then sets the title, records currentPage and checks the matching radio button, which keeps the
 * tab bar and title in step with the pager. The mark extra passed to launch decides whether the
 * third tab opens first. The toolbar link opens a web list labelled with today's month, day and
 * weekday, and the hardware back key posts a work-bench update event before the activity closes.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.R;
import com.albetia.youguang.fragments.BaseFragment;
import com.albetia.youguang.fragments.CategoryFragmentFactory;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.view.commonview.NoScrollViewPager;

import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageButton backButton;
    private TextView titleText;
    private AttendanceTabPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab, 0 to 2. Only the page-change listener writes it, and nothing in
     * this class reads it back.
     */
    private int currentPage;
    private TextView gotoListView;

    /**
     * total：统计，其他：考勤
     */
    private String pageType;
    /**
     * Set once in initContentView. The list link takes its month and day from it, so they reflect
     * when the screen opened, while the weekday comes from a new Date at click time.
     */
    private Calendar calendar = null;

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
     * Sunday-first name table. For a Wednesday the field is 4, so index 3 picks the fourth name.
     */
    public static String getWeekOfDate(java.util.Date date) {
        String[] weekDaysName = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The clamp keeps the index at 0 or above; with the field's 1 to 7 range the result is
        // already 0 to 6.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (intWeek < 0) {
            intWeek = 0;
        }
        return weekDaysName[intWeek];
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        titleText = (TextView) findViewById(R.id.head_text);
        gotoListView = (TextView) findViewById(R.id.tv_goto_list);
        // This starting title matches the one onPageSelected gives page 0.
        titleText.setText("考勤");
    }

    private void initView() {
        initToolBar();
        viewPager = (NoScrollViewPager) findViewById(R.id.vp);
        viewPager.setNoScroll(true);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        pagerAdapter = new AttendanceTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AttendancePageChangeListener pageChangeListener = new AttendancePageChangeListener();
        // The listener is attached before the page jump below, so opening on tab 2 also updates
        // the title and the checked radio button.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // A limit of 3 covers all three pages, so each tab fragment stays alive once created
        // instead of being torn down when it is far from the current page.
        viewPager.setOffscreenPageLimit(3);
        bindClickListeners();

        /*跳转到总览页面*/
        if (TextUtils.equals("total", pageType)) {
            // TextUtils.equals accepts a null pageType, so a launch without a mark stays on page
            // 0. Only the exact "total" mark jumps to the statistics tab at index 2.
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Sends no mark, so pageType is null and the first tab opens. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AttendanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attendance);
        // EXTRA_MARK is the key the two-argument launch writes. It reads as null after the plain
        // launch.
        pageType = getIntent().getStringExtra(EXTRA_MARK);
        calendar = Calendar.getInstance();
        initView();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Stays -1 only for a view other than the three radio buttons registered in
        // bindClickListeners.
        int itemIndex = -1;
        switch (v.getId()) {
            case R.id.radio0:
                itemIndex = 0;
                break;
            case R.id.radio1:
                itemIndex = 1;
                break;
            case R.id.radio2:
                itemIndex = 2;
                break;
        }
        // When the page actually changes, the pager calls onPageSelected, which sets the title and
        // re-checks the radio button.
        viewPager.setCurrentItem(itemIndex);

    }

    class AttendancePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // id stays 0 only for a position outside 0 to 2, which the three-page adapter does not
            // produce.
            int id = 0;
            switch (position) {
                case 0:  //考勤
                    currentPage = 0;
                    titleText.setText("考勤");
                    id = R.id.radio0;
                    break;
                case 1:  //记录
                    currentPage = 1;
                    titleText.setText("考勤记录");
                    id = R.id.radio1;
                    break;
                case 2:  //统计
                    titleText.setText("考勤统计");
                    id = R.id.radio2;
                    currentPage = 2;
                    break;
            }
            tabGroup.check(id);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key posts the work-bench update; the toolbar back button calls
        // finish directly without posting. Returning the super result lets normal back handling
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postUpdateWorkBench();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void postUpdateWorkBench() {
        // The event carries the UPDATE_WORK_BENCH action with a null payload and goes to the
        // default bus.
        EventBusData eventBusData = new EventBusData(EventBusData.EventAction.UPDATE_WORK_BENCH, null);
        EventBus.getDefault().post(eventBusData);
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
    }

    /**
     * Delegates each position to CategoryFragmentFactory. The count of 3 has to match the three
     * cases in onPageSelected and the three radio buttons.
     */
    class AttendanceTabPagerAdapter extends FragmentPagerAdapter {
        private final CategoryFragmentFactory tabFactory;

        public AttendanceTabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabFactory = new CategoryFragmentFactory();
        }

        @Override
        public com.albetia.youguang.fragments.BaseFragment getItem(int position) {
            return tabFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    private void bindClickListeners() {
        findViewById(R.id.radio0).setOnClickListener(this);
        findViewById(R.id.radio1).setOnClickListener(this);
        findViewById(R.id.radio2).setOnClickListener(this);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        gotoListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.MONTH is zero-based, hence the +1: a MONTH of 2 with day 7 gives "3月7日"
                // followed by the weekday name. The current time in milliseconds is appended as
                // the ms parameter, so each click builds a different address.
                String url = "https://apps.company.example/app-https/5.4.5/#/earlyList?date="
                        + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH)
                        + "日 " + getWeekOfDate(new Date()) + "&ms=" + System.currentTimeMillis();
                DailyPaperActivity.launch(AttendanceActivity.this, url, "earlyList", "请假", "");
            }
        });
    }

    /**
     * A static key that is not final, shared by the two-argument launch, which writes it, and
     * initContentView, which reads it.
     */
    private static String EXTRA_MARK = "mark";

    /**
     * @param mark    total:打开统计页面
     */
    public static void launch(Context context, String mark) {
        Intent intent = new Intent(context, AttendanceActivity.class);
        intent.putExtra(EXTRA_MARK, mark);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
