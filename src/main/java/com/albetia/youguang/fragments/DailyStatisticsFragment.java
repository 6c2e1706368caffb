/*
 * Shows one day's attendance summary for a company: four counts, a progress ring that compares the
 * sign count with the check count, and the first three entries of a ranking list. The date label
 * starts at today and is the only place the query date is kept. Loads, and the detail screens
 * opened from the counters, read that date back from the label. A load runs when an EventBus event
 * supplies the company id, or later through lazyLoad if the event came while the fragment was
 * hidden; picking a date reloads at once. Responses arrive through the shared Volley manager, are
 * parsed with Gson and passed to showSummary, which fills the counts, the ring and the ranking.
 */
package com.albetia.youguang.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AttendanceCommonListActivity;
import com.albetia.youguang.activity.RankingListActivity;
import com.albetia.youguang.model.AttendanceExtraBean;
import com.albetia.youguang.model.DailyAttendanceBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.commonview.CircleProgressBar;
import com.albetia.youguang.view.datePickDialog.DatePickCallback;
import com.albetia.youguang.view.datePickDialog.DatePickDialog2;
import com.albetia.youguang.view.datePickDialog.DatePickListener;
import com.albetia.youguang.view.datePickDialog.bean.DateType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyStatisticsFragment extends BaseFragment {
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_late)
    TextView tvLate;
    @BindView(R.id.tv_leave_early)
    TextView tvLeaveEarly;
    @BindView(R.id.tv_overtime)
    TextView tvOvertime;
    @BindView(R.id.tv_card_shortage)
    TextView tvCardShortage;
    @BindView(R.id.color_progress_view)
    CircleProgressBar colorProgressView;
    @BindView(R.id.tv_rank_title)
    TextView tvRankTitle;
    @BindView(R.id.iv_top2)
    ImageView ivTop2;
    @BindView(R.id.tv_name_top2)
    TextView tvNameTop2;
    @BindView(R.id.tv_department_top2)
    TextView tvDepartmentTop2;
    @BindView(R.id.iv_top1)
    ImageView ivTop1;
    @BindView(R.id.tv_name_top1)
    TextView tvNameTop1;
    @BindView(R.id.tv_department_top1)
    TextView tvDepartmentTop1;
    @BindView(R.id.iv_top3)
    ImageView ivTop3;
    @BindView(R.id.tv_name_top3)
    TextView tvNameTop3;
    @BindView(R.id.tv_department_top3)
    TextView tvDepartmentTop3;

    /**
     * Built on the first date click and reused afterwards, so its sure listener is attached only
     * once.
     */
    private DatePickDialog2 datePickDialog;
    /**
     * Set only by the daily-attendance event and null until then; in that case buildUrl leaves
     * companyId out of the query string and buildQueryBean passes null on.
     */
    private String companyId;
    /**
     * Records a load owed while the fragment was hidden; lazyLoad clears it and runs that load, so
     * several events arriving while hidden still cause only one load.
     */
    private boolean pendingRefresh = false;

    /**
     * startTime is applied through setStartDate after show on every call, not only when the dialog
     * is first built.
     */
    private void showDatePicker(String startTime) {
        if (datePickDialog == null) {
            datePickDialog = new DatePickDialog2(mContext);
            datePickDialog.setYearLimit(50);
            datePickDialog.setTitle("选择时间");
            datePickDialog.setType(DateType.TYPE_YMD);
            datePickDialog.setMessageFormat("yyyy-MM-dd");
            datePickDialog.setOnChangeListener((DatePickCallback) null);
            // On confirm, the date is formatted with the same yyyy-MM-dd pattern as setTodayDate,
            // written into tvDate and loaded; later loads and detail screens take the date from
            // tvDate.
            datePickDialog.setOnSureListener(new DatePickListener() {
                @Override
                public void onSure(Date date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String selectDate = sdf.format(date);
                    tvDate.setText(selectDate);
                    loadDailyData(selectDate);
                }
            });

        }

        datePickDialog.show();
        datePickDialog.setStartDate(DateUtil.parseDate(startTime));
    }

    /**
     * 第三行的名次
     */
    private void showTop3(DailyAttendanceBean.AttendanceUser top3) {
        // A missing third entry is replaced by the placeholder user, so the slot is overwritten
        // instead of keeping earlier text and no null is dereferenced.
        if (top3 == null) {
            top3 = createPlaceholderUser();
        }
        tvNameTop3.setText(top3.getUserName());
        tvDepartmentTop3.setText(top3.getOfficeName());
        loadAvatar(ivTop3, top3.getImage());
    }

    /**
     * Builds the user shown in an empty ranking slot: fixed name and department texts and no
     * image, so loadAvatar shows the default face drawable.
     */
    private DailyAttendanceBean.AttendanceUser createPlaceholderUser() {
        DailyAttendanceBean.AttendanceUser top3;
        top3 = new DailyAttendanceBean.AttendanceUser();
        top3.setUserName("虚位以待");
        top3.setOfficeName("部门");
        return top3;
    }

    /**
     * The label text is the date state: loadDailyData callers and buildQueryBean read it back, so
     * it must keep the yyyy-MM-dd shape.
     */
    private void setTodayDate() {
        tvDate.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
    }




    /**
     * Runs a load deferred by onEventMainThread once the fragment is visible; without the pending
     * flag it does nothing, so becoming visible alone never reloads.
     */
    @Override
    protected void lazyLoad() {
        if (isVisible) {
            if (pendingRefresh) {
                pendingRefresh = false;
                loadDailyData(tvDate.getText().toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_statistics, null);
        // Binding must come before setTodayDate, which writes to the bound tvDate.
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroy; a recreated view keeps the existing
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        setTodayDate();
        return view;
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name; only the
     * daily-attendance action is handled, and its message must be a String company id or the cast
     * throws.
     */
    public void onEventMainThread(EventBusData data) {
        if (data.getAction() == EventBusData.EventAction.GET_DAILY_ATTENDANCE_INFO) {
            companyId = (String) data.getMsg();

            // A visible fragment loads now and clears any earlier pending flag; a hidden one only
            // records that a load is owed.
            if (isVisible) {
                pendingRefresh = false;
                loadDailyData(tvDate.getText().toString());
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each counter opens the shared list screen with a bean for the current date and company,
     * differing only in the attendance type number and title; the ranking link opens the ranking
     * screen with the same bean but no type.
     */
    @OnClick({R.id.tv_date, R.id.ll_late, R.id.ll_leave_early, R.id.ll_overtime, R.id.ll_card_shortage, R.id.tv_rank_display})
    public void onViewClicked(View view) {
        AttendanceExtraBean queryBean;
        switch (view.getId()) {
            case R.id.tv_date:
                showDatePicker("");
                break;
            case R.id.ll_late:
                queryBean = buildQueryBean();
                queryBean.setAttendanceType(4);
                queryBean.setAttendanceName("迟到");
                AttendanceCommonListActivity.launch(mContext, queryBean);

                break;
            case R.id.ll_leave_early:
                queryBean = buildQueryBean();
                queryBean.setAttendanceType(5);
                queryBean.setAttendanceName("早退");

                AttendanceCommonListActivity.launch(mContext, queryBean);
                break;
            case R.id.ll_overtime:
                queryBean = buildQueryBean();
                queryBean.setAttendanceType(6);
                queryBean.setAttendanceName("加班");
                AttendanceCommonListActivity.launch(mContext, queryBean);
                break;
            case R.id.ll_card_shortage:
                queryBean = buildQueryBean();
                queryBean.setAttendanceType(7);
                queryBean.setAttendanceName("缺卡");
                AttendanceCommonListActivity.launch(mContext, queryBean);

                break;
            case R.id.tv_rank_display:
                queryBean = buildQueryBean();
                RankingListActivity.launch(mContext, queryBean);
                break;
        }
    }

    /**
     * 获取每日考勤数据
     */
    private void loadDailyData(String checkDate) {
        showLoadingDialog();

        Map<String, String> mParams = new HashMap<>();

        mParams.put("checkDate", checkDate);
        mParams.put("companyId", companyId);

        // The tag lets cancelRequests find this request; Volley delivers both callbacks on the
        // main thread, so views are updated directly.
        mVolleyManager.get("https://apps.service.example/member/v3/static/report/daily", mParams, "GET_DAILY_ATTENDANCE_INFO", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String result) {
                // If the hosting activity is finishing, the response is dropped before any view is
                // touched.
                if (mActivity.isFinishing()) return;
                dismissLoadingDialog();
                Gson gson = new Gson();
                try {
                    DailyAttendanceBean dailyAttendance = gson.fromJson(result, DailyAttendanceBean.class);
                    // A body that parses to null or has no header is ignored without a message.
                    if (dailyAttendance == null || dailyAttendance.getH() == null) return;
                    // The header code arrives as a string; a non-numeric value throws
                    // NumberFormatException, which is caught below together with JSON errors.
                    int code = Integer.parseInt(dailyAttendance.getH().getCode());
                    // Code 200 fills the screen, code 10 logs the user out, and any other code
                    // shows the server message as a toast.
                    switch (code) {
                        case 200:
                            //数据出来
                            if (dailyAttendance.getB() != null) {
                                showSummary(dailyAttendance.getB());
                            }
                            break;
                        case 10:
                            LoginUtil.logout(mContext);
                            break;
                        default:
                            ToastUtils.showShortToast(BaseApplication.getAppContext(), dailyAttendance.getH().getMsg());
                            break;
                    }

                } catch (Exception e) {
                    // Parse and display errors are only printed, so the screen keeps its earlier
                    // values.
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Volley routes both network errors and non-success HTTP statuses here.
                dismissLoadingDialog();
                ToastUtils.showShortToast(BaseApplication.getAppContext(), "数据获取失败，请检查网络");
            }
        });
    }

    /**
     * Takes a snapshot of the current query: the date is read from tvDate at click time, and
     * companyId may still be null if no event has arrived.
     */
    private AttendanceExtraBean buildQueryBean() {
        AttendanceExtraBean queryBean;
        queryBean = new AttendanceExtraBean();
        queryBean.setCheckDate(tvDate.getText().toString());
        queryBean.setType(1);
        queryBean.setCompanyId(companyId);

        return queryBean;
    }

    /**
     * 显示总的统计
     */
    private void showSummary(DailyAttendanceBean.BodyEntity b) {
        if (b == null) return;
        // String.valueOf turns each count into text, so setText never takes a number as a string
        // resource id.
        tvLate.setText(String.valueOf(b.getLateCount()));
        tvLeaveEarly.setText(String.valueOf(b.getEarlyCount()));
        tvOvertime.setText(String.valueOf(b.getOvertimeCount()));
        tvCardShortage.setText(String.valueOf(b.getNoSignCount()));

        //总进度条
        animateProgress(b.getCheckCount(), b.getSignCount());

        //排行
        showRanking(b);
    }

    /**
     * 显示排名榜
     */
    private void showRanking(DailyAttendanceBean.BodyEntity b) {
        // Slots follow list order: entry 0 is first place, 1 second and 2 third. A list of two
        // leaves top3 null, so the third slot gets the placeholder; entries after the third are
        // not shown.
        DailyAttendanceBean.AttendanceUser top1 = null;
        DailyAttendanceBean.AttendanceUser top2 = null;
        DailyAttendanceBean.AttendanceUser top3 = null;
        List<DailyAttendanceBean.AttendanceUser> data = b.getData();
        if (data != null && data.size() > 0) {
            top1 = data.get(0);
            if (data.size() > 1) {
                top2 = data.get(1);
            }
            if (data.size() > 2) {
                top3 = data.get(2);
            }
        }

        //名字、头像、部门，需要占位符处理
        showTop1(top1);
        showTop2(top2);
        showTop3(top3);
    }


    /**
     * 第一行的名次
     */
    private void showTop1(DailyAttendanceBean.AttendanceUser user) {
        // An empty first slot shows the placeholder user, as the other two slots do.
        if (user == null) {
            user = createPlaceholderUser();
        }
        tvNameTop1.setText(user.getUserName());
        tvDepartmentTop1.setText(user.getOfficeName());
        loadAvatar(ivTop1, user.getImage());
    }

    /**
     * 加载头像
     */
    private void loadAvatar(ImageView ivTop1, String image) {
        // Every avatar is circle-cropped; all three slots call this with their own image view.
        RequestOptions options = RequestOptions.bitmapTransform(
                new com.bumptech.glide.load.resource.bitmap.CircleCrop());

        RequestManager requestManager = Glide.with(mContext);
        // The placeholder and error drawables are set as defaults on the request manager for
        // mContext at each call, so a slow, failed or missing image shows the default face.
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face)
                .error(R.drawable.portrait_default_face));

        // apply layers the circle crop over those defaults before into starts the load.
        RequestBuilder<Drawable> requestBuilder = requestManager.load(image);
        requestBuilder.apply(options);
        requestBuilder.into(ivTop1);
    }

    /**
     * 第二行的名次
     */
    private void showTop2(DailyAttendanceBean.AttendanceUser top2) {
        // An empty second slot shows the placeholder user.
        if (top2 == null) {
            top2 = createPlaceholderUser();
        }
        tvNameTop2.setText(top2.getUserName());
        tvDepartmentTop2.setText(top2.getOfficeName());
        loadAvatar(ivTop2, top2.getImage());
    }

    /**
     * 进度条设置进度
     */
    private void animateProgress(final int num, final int checkCount) {
        // The first argument becomes the ring's maximum and the second is the value animated to
        // over 1500 ms. showSummary passes the check count, then the sign count, so with 40 and 30
        // the ring fills to 30 of 40. The 600 ms delay is posted on the view, so the update runs
        // on the main thread.
        colorProgressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                colorProgressView.setMaxStepNum(num);
                colorProgressView.animateProgress(checkCount, 1500);
            }
        }, 600);
    }


    /**
     * 初始化数据
     */
    private void initData() {


    }


}
