/*
 * Shows a company's attendance counts and its top-three diligence ranking for one week or one
 * calendar month, and lets the user step back through earlier periods. A companyId arrives over
 * EventBus; onEventMainThread stores it and either loads at once or marks a pending load that
 * lazyLoad runs once the fragment is visible. The radio switch and the arrow buttons change the
 * period state and then call loadAttendance. The Gson-parsed response is passed to bindStats,
 * which fills the count items and calls bindRanking. Detail screens receive an AttendanceExtraBean
 * built from the same period state.
 */
package com.albetia.youguang.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceCommonListActivity;
import com.albetia.youguang.activity.RankingListActivity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.model.AttendanceExtraBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.WeekAttendanceBean;
import com.albetia.youguang.view.commonview.WeeklyStatisticsItem;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周统计
 */
public class WeeklyStatisticsFragment extends BaseFragment {
    /**
     * Selects which period state is live: WEEK reads weekOffset, weekStart and weekEnd, while
     * MONTH reads selectedDate and the tvDate label.
     */
    private PeriodType periodType = PeriodType.WEEK;
    /**
     * 当前周与本周的偏移量（0=本周，负数=过去的周）
     */
    private int weekOffset = 0;

    /**
     * First day of the displayed week, recomputed by refreshDateRange from weekOffset and sent as
     * startDay through formatDate.
     */
    private Date weekStart;

    /**
     * Last day of the displayed week, computed with the same offset as weekStart and sent as
     * endDay.
     */
    private Date weekEnd;

    /**
     * Only its year and month matter, in month mode; set to now at start and on switching to
     * month, then replaced by the parsed label text when the arrows move it.
     */
    private Date selectedDate;

    /**
     * Set only from the GET_WEEK_ATTENDANCE_INFO event, then copied into every request and every
     * extra bean.
     */
    private String companyId;

    /**
     * companyId 事件到达时若 Fragment 不可见，记录“有待加载”，等到可见时再触发一次网络请求。
     */
    private boolean pendingLoad = false;

    @BindView(R.id.rdb_week)
    RadioButton rdbWeek;
    @BindView(R.id.rdb_month)
    RadioButton rdbMonth;
    @BindView(R.id.rdg_switch)
    RadioGroup rdgSwitch;
    @BindView(R.id.tv_attendance)
    TextView tvAttendance;
    @BindView(R.id.item_normal)
    WeeklyStatisticsItem itemNormal;
    @BindView(R.id.item_outside)
    WeeklyStatisticsItem itemOutside;
    @BindView(R.id.item_ask_leave)
    WeeklyStatisticsItem itemAskLeave;
    @BindView(R.id.item_late)
    WeeklyStatisticsItem itemLate;
    @BindView(R.id.item_leave_early)
    WeeklyStatisticsItem itemLeaveEarly;
    @BindView(R.id.tv_rank_title)
    TextView tvRankTitle;
    @BindView(R.id.tv_rank_display)
    TextView tvRankDisplay;
    @BindView(R.id.iv_top2)
    ImageView ivTop2;
    @BindView(R.id.iv_level2)
    ImageView ivLevel2;
    @BindView(R.id.tv_name_top2)
    TextView tvNameTop2;
    @BindView(R.id.tv_department_top2)
    TextView tvDepartmentTop2;
    @BindView(R.id.iv_top1)
    ImageView ivTop1;
    @BindView(R.id.iv_level1)
    ImageView ivLevel1;
    @BindView(R.id.tv_name_top1)
    TextView tvNameTop1;
    @BindView(R.id.tv_department_top1)
    TextView tvDepartmentTop1;
    @BindView(R.id.iv_top3)
    ImageView ivTop3;
    @BindView(R.id.iv_level3)
    ImageView ivLevel3;
    @BindView(R.id.tv_name_top3)
    TextView tvNameTop3;
    @BindView(R.id.tv_department_top3)
    TextView tvDepartmentTop3;
    @BindView(R.id.tv_date)
    TextView tvDate;


    @Override
    protected void lazyLoad() {
        // Loads only when the fragment is visible and an event left a pending load, so becoming
        // visible without a new companyId does not refetch.
        if (!isVisible || !pendingLoad) {
            return;
        }
        // Cleared before posting, so another visibility callback during the 500 ms delay does not
        // queue a second request.
        pendingLoad = false;
        // 延迟 500 毫秒加载
        rdgSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAttendance(true);
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_statistics, null);
        ButterKnife.bind(this, view);

        // Guarded because onCreateView can run again for the same instance when its view is
        // recreated, while unregistering happens only in onDestroy; EventBus throws on a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must follow ButterKnife.bind, because both calls use the bound tvDate, tvRankTitle and
        // rdgSwitch views.
        initData();
        initEvent();

        return view;
    }

    private void initEvent() {
        rdgSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Switching to week always returns to the current week (offset 0) instead of
                // keeping an earlier week.
                if (checkId == R.id.rdb_week) {
                    periodType = PeriodType.WEEK;
                    weekOffset = 0;
                    refreshDateRange();
                    tvRankTitle.setText("当周勤奋榜");
                } else {
                    // Switching to month likewise resets to the current month, both in
                    // selectedDate and in the label that buildExtraBean reads.
                    periodType = PeriodType.MONTH;
                    resetToToday();
                    tvDate.setText(DateUtil.formatNow(DateUtil.DATE_FORMAT_YEAR_MONTH));
                    tvRankTitle.setText("当月勤奋榜");
                }
                loadAttendance(true);
            }
        });
    }

    private void initData() {
        // Prepares both period states so either mode has a date before the first load; the label
        // shows the week range because week is the default mode.
        refreshDateRange();
        resetToToday();
        tvRankTitle.setText("当周勤奋榜");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration from onCreateView, so events are received for the whole fragment
        // lifetime, not only while its view exists.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.iv_selector_left, R.id.iv_selector_right, R.id.item_normal, R.id.item_outside, R.id.item_ask_leave, R.id.item_late, R.id.item_leave_early, R.id.tv_rank_display})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_selector_left:
                // 上一个选择期
                navigatePrevious();
                break;
            case R.id.iv_selector_right:
                // 下一个选择期
                navigateNext();
                break;
            // Normal attendance has no detail list, so the tap is accepted and ignored.
            case R.id.item_normal:
                // 正常
                break;
            case R.id.item_outside:
                // Each count item opens the shared list screen with the period filter from
                // buildExtraBean plus its own type: 2 outside, 3 leave, 4 late, 5 early leave.
                AttendanceExtraBean outsideExtraBean = buildExtraBean();
                outsideExtraBean.setAttendanceType(2);
                outsideExtraBean.setAttendanceName("外勤");
                AttendanceCommonListActivity.launch(mContext, outsideExtraBean);
                break;
            case R.id.item_ask_leave:
                AttendanceExtraBean leaveExtraBean = buildExtraBean();
                leaveExtraBean.setAttendanceType(3);
                leaveExtraBean.setAttendanceName("请假");
                // 请假
                AttendanceCommonListActivity.launch(mContext, leaveExtraBean);
                break;
            case R.id.item_late:
                AttendanceExtraBean lateExtraBean = buildExtraBean();
                lateExtraBean.setAttendanceType(4);
                lateExtraBean.setAttendanceName("迟到");
                // 晚到
                AttendanceCommonListActivity.launch(mContext, lateExtraBean);
                break;
            case R.id.item_leave_early:
                AttendanceExtraBean earlyExtraBean = buildExtraBean();
                earlyExtraBean.setAttendanceType(5);
                earlyExtraBean.setAttendanceName("早退");

                // 早退
                AttendanceCommonListActivity.launch(mContext, earlyExtraBean);
                break;
            case R.id.tv_rank_display:
                // 勤奋榜展示
                AttendanceExtraBean extraBean = buildExtraBean();
                RankingListActivity.launch(mContext, extraBean);
                break;
            default:
                break;
        }
    }

    private void navigatePrevious() {
        if (periodType == PeriodType.WEEK) {
            // There is no lower bound: the user can step back any number of weeks.
            weekOffset -= 1;
            refreshDateRange();
        } else {
            // Month steps round-trip through the label text: the new month is formatted, shown,
            // then parsed back into selectedDate, keeping the label (read by buildExtraBean) and
            // selectedDate (read by loadAttendance) in step.
            String mothStrDate = DateUtil.getPreviousMonth(DateUtil.DATE_FORMAT_YEAR_MONTH, selectedDate);
            tvDate.setText(mothStrDate);
            selectedDate = DateUtil.parseDate(mothStrDate,DateUtil.DATE_FORMAT_YEAR_MONTH);
        }
        loadAttendance(true);
    }

    private void navigateNext() {
        if (periodType == PeriodType.WEEK) {
            // Offset 0 is the current week, so stepping forward from it would reach a future week;
            // the step is refused and nothing reloads.
            if (weekOffset >= 0) {
                ToastUtils.showShortToast(mContext, "不能选择未来的日子");
                return;
            }
            weekOffset += 1;
            refreshDateRange();
        } else {
            String mothStrDate = DateUtil.getNextMonth(DateUtil.DATE_FORMAT_YEAR_MONTH, selectedDate);
            // 判断 mothStrDate 是否大于当前日期
            if (DateUtil.isMonthAfter(mothStrDate,DateUtil.formatNow(DateUtil.DATE_FORMAT_YEAR_MONTH))) {
                ToastUtils.showShortToast(mContext, "不能选择未来的日子");
                return;
            }

            // The label and selectedDate change only after the check passes, so a refused step
            // leaves both as they were.
            tvDate.setText(mothStrDate);
            selectedDate = DateUtil.parseDate(mothStrDate,DateUtil.DATE_FORMAT_YEAR_MONTH);
        }
        loadAttendance(true);
    }

    private void resetToToday() {
        selectedDate = new Date();

    }

    /**
     * Captures the current period for detail screens: type 2 with start and end days for a week,
     * type 3 with the label text as checkDate for a month.
     */
    private AttendanceExtraBean buildExtraBean() {
        AttendanceExtraBean extraBean = new AttendanceExtraBean();
        extraBean.setCompanyId(companyId);
        if (periodType == PeriodType.WEEK) {
            extraBean.setType(2);
            extraBean.setStartDay(formatDate(weekStart));
            extraBean.setEndDay(formatDate(weekEnd));
        } else {
            extraBean.setType(3);
            // Relies on tvDate holding the year-month string in month mode, which every month-mode
            // path sets before this can run.
            extraBean.setCheckDate(tvDate.getText().toString());
        }
        return extraBean;
    }

    private void refreshDateRange() {
        // Start, end and label are all derived by DateUtil from the same weekOffset, so the three
        // always describe one week.
        weekStart = DateUtil.getWeekDate(2, 2, weekOffset);
        weekEnd = DateUtil.getWeekDate(2, 1, weekOffset);
        tvDate.setText(DateUtil.weekRangeText(weekOffset));
    }

    private String formatDate(Date date) {
        // A fresh SimpleDateFormat per call avoids sharing an instance of that non-thread-safe
        // class; a null date would throw here.
        return new SimpleDateFormat(DateUtil.DATE_FORMAT_DATE).format(date);
    }

    private void bindThirdPlace(WeekAttendanceBean.AttendanceUser third) {
        // An empty third place shows the podium entry from placeholderUser; it carries no image
        // URL, so the avatar falls back to the default face.
        if (third == null) {
            third = placeholderUser();
        }
        tvNameTop3.setText(third.getUserName());
        tvDepartmentTop3.setText(third.getOfficeName());
        loadAvatar(ivTop3, third.getUserImag());
    }

    /**
     * Entry for an empty podium slot, with fixed name and department text and no avatar URL.
     */
    private WeekAttendanceBean.AttendanceUser placeholderUser() {
        WeekAttendanceBean.AttendanceUser user = new WeekAttendanceBean.AttendanceUser();
        user.setUserName("虚位以待");
        user.setOfficeName("部门");
        return user;
    }

    private void bindSecondPlace(WeekAttendanceBean.AttendanceUser second) {
        if (second == null) {
            second = placeholderUser();
        }
        tvNameTop2.setText(second.getUserName());
        tvDepartmentTop2.setText(second.getOfficeName());
        loadAvatar(ivTop2, second.getUserImag());
    }

    private void bindFirstPlace(WeekAttendanceBean.AttendanceUser top) {
        if (top == null) {
            top = placeholderUser();
        }
        tvNameTop1.setText(top.getUserName());
        tvDepartmentTop1.setText(top.getOfficeName());
        loadAvatar(ivTop1, top.getUserImag());

    }

    private void loadAvatar(ImageView imageView, String url) {
        // Circle-crop is applied per request, while the default face is set on the shared
        // RequestManager as both placeholder and error image, so that default also covers later
        // loads from that manager.
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        RequestManager glide = Glide.with(mContext);
        glide.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.portrait_default_face).error(R.drawable.portrait_default_face));
        RequestBuilder<Drawable> load = glide.load(url);
        load.apply(options);
        load.into(imageView);
    }

    private void bindRanking(WeekAttendanceBean.BodyEntity body) {
        // List order is the rank: index 0 fills first place, 1 second, 2 third; a two-person list
        // leaves third empty, and a null or empty list leaves all three slots empty.
        List<WeekAttendanceBean.AttendanceUser> hardworkingPerson = body.getHardworkingPerson();
        WeekAttendanceBean.AttendanceUser first = null;
        WeekAttendanceBean.AttendanceUser second = null;
        WeekAttendanceBean.AttendanceUser third = null;
        if (hardworkingPerson != null && hardworkingPerson.size() > 0) {
            first = hardworkingPerson.get(0);
            if (hardworkingPerson.size() > 1) {
                second = hardworkingPerson.get(1);
            }
            if (hardworkingPerson.size() > 2) {
                third = hardworkingPerson.get(2);
            }
        }
        // All three slots are rebound every time, so names from the previous period are always
        // overwritten.
        bindFirstPlace(first);
        bindSecondPlace(second);
        bindThirdPlace(third);
    }

    private void bindStats(WeekAttendanceBean.BodyEntity body) {
        // A null body comes from the parse-failure path and shows zeros everywhere.
        if (body == null) {
            body = emptyBodyEntity();
        }
        tvAttendance.setText(String.valueOf(body.getAttendanceNum()));
        // The normal item is never disabled, matching its ignored click; the other four are
        // enabled only when their count is above zero.
        itemNormal.setNumber(body.getNormalAttNum());
        itemOutside.setEnabled(body.getOutsideAttNum() > 0);
        itemOutside.setNumber(body.getOutsideAttNum());

        itemAskLeave.setEnabled(body.getLeaveAttNum() > 0);
        itemAskLeave.setNumber(body.getLeaveAttNum());

        itemLate.setEnabled(body.getLateAttNum() > 0);
        itemLate.setNumber(body.getLateAttNum());

        itemLeaveEarly.setEnabled(body.getEarlyAttNum() > 0);
        itemLeaveEarly.setNumber(body.getEarlyAttNum());

        // The ranking is bound from the same body, so the podium refreshes together with the
        // counts.
        bindRanking(body);
    }


    /**
     * 监听到 companyId 的事件
     *
     * @param eventBusData
     */
    public void onEventMainThread(EventBusData eventBusData) {
        // Only the attendance action is handled; its payload is cast to String as the companyId,
        // and any other payload type fails that cast.
        if (eventBusData.getAction() == EventBusData.EventAction.GET_WEEK_ATTENDANCE_INFO) {
            companyId = (String) eventBusData.getMsg();
            // 如果当前 Fragment 已可见则立即加载；否则只打标，等可见时再触发
            if (isVisible) {
                loadAttendance(true);
            } else {
                // lazyLoad picks this up when the fragment next becomes visible; another event
                // before then only overwrites companyId.
                pendingLoad = true;
            }

        }
    }

    /**
     * Week requests send startDay and endDay to the week endpoint; month requests send
     * selectedDate's year-month as month to the month endpoint.
     */
    private void loadAttendance(boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        Map<String, String> params = new HashMap<>();
        params.put("companyId", companyId);
        String path;
        if (periodType == PeriodType.WEEK) {
            params.put("startDay", formatDate(weekStart));
            params.put("endDay", formatDate(weekEnd));
            path = "/static/attendance/week";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_FORMAT_YEAR_MONTH);
            params.put("month", sdf.format(selectedDate));
            path = "/static/attendance/month";
        }
        mVolleyManager.get("https://service.example/member/v3" + path, params, "GET_WEEK_ATTENDANCE_INFO", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                // The dialog is dismissed on both outcomes; after a failure the previous figures
                // stay on screen.
                dismissLoadingDialog();
                ToastUtils.showShortToast(BaseApplication.getAppContext(), "数据获取失败，请检查网络");
            }

            @Override
            public void onSucceed(String response) {
                dismissLoadingDialog();
                Gson gson = new Gson();
                try {
                    WeekAttendanceBean weekAttendanceBean = gson.fromJson(response, WeekAttendanceBean.class);
                    // A null result or missing header ends quietly, leaving the current figures
                    // unchanged.
                    if (weekAttendanceBean == null || weekAttendanceBean.getH() == null) {
                        return;
                    }
                    // The header code arrives as a string: 10 logs the user out, 200 binds the
                    // body, and anything else shows the server's message; a non-numeric code
                    // throws into the catch below.
                    switch (Integer.parseInt(weekAttendanceBean.getH().getCode())) {
                        case 10:
                            LoginUtil.logout(mContext);
                            break;
                        case 200:
                            // A 200 reply with no body leaves the previous figures in place.
                            if (weekAttendanceBean.getB() != null) {
                                bindStats(weekAttendanceBean.getB());
                            }
                            break;
                        default:
                            ToastUtils.showShortToast(BaseApplication.getAppContext(), weekAttendanceBean.getH().getMsg());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or binding failure resets the screen to zero counts and empty
                    // podium slots.
                    bindStats(null);
                }
            }
        });
    }

    /**
     * Sets all six counts to zero; the hardworking list is left as the bean's default.
     */
    private WeekAttendanceBean.BodyEntity emptyBodyEntity() {
        WeekAttendanceBean.BodyEntity bodyEntity = new WeekAttendanceBean.BodyEntity();
        bodyEntity.setAttendanceNum(0);
        bodyEntity.setNormalAttNum(0);
        bodyEntity.setOutsideAttNum(0);
        bodyEntity.setLeaveAttNum(0);
        bodyEntity.setLateAttNum(0);
        bodyEntity.setEarlyAttNum(0);
        return bodyEntity;

    }

    /**
     * Every branch on this tests for WEEK and treats anything else as MONTH.
     */
    private enum PeriodType {WEEK, MONTH}

}
