/*
 * Shows one attendance list, either a daily report or a weekly or monthly ranking, chosen by the
 * AttendanceExtraBean passed to launch. handleIntent stores that bean. initContentView then
 * derives queryType and rankType, binds the views, attaches the adapter to the shared rankingList
 * and sends one GET request. queryType chooses the endpoint path, the parameters and how the JSON
 * reply is parsed. Daily replies are appended as flat rows; other replies are flattened into group
 * header rows, each followed by its people. Without a bean no request is made and the list stays
 * empty.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.AttendanceAdapter;
import com.albetia.youguang.model.AttendanceCommonBaseBean;
import com.albetia.youguang.model.AttendanceDailyCommonBaseBean;
import com.albetia.youguang.model.AttendanceExtraBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.RankingListBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.commonview.PinnedHeaderDecoration;
import com.albetia.youguang.view.commonview.PinnedHeaderRecyclerView;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 出勤、统计，排行榜共享页面
 */
public class AttendanceCommonListActivity extends BaseActivity {
    @BindView(R.id.head_back_action)
    ImageButton headBackAction;
    @BindView(R.id.head_text)
    TextView headText;
    @BindView(R.id.tv_goto_list)
    TextView tvGotoList;
    @BindView(R.id.pull_refresh_view)
    PullToPinnedHeaderRefreshRecyclerView pullToRefreshView;
    @BindView(R.id.ll_empty_view)
    LinearLayout llEmptyView;
    /**
     * Not bound by ButterKnife; initView takes it from pullToRefreshView.
     */
    PinnedHeaderRecyclerView recyclerView;
    private AttendanceAdapter adapter;
    private AttendanceExtraBean extraBean;
    /**
     * Created once in initData and handed to the adapter. The parse methods change this same list
     * and then notify the adapter, so replacing the reference would leave the adapter showing a
     * different list.
     */
    private List<RankingListBean> rankingList;
    /**
     * 1 means daily and 2 weekly; any other value, including the default 0, is treated as monthly
     * by buildUrlPath, buildParams and parseResponse.
     */
    private int queryType;
    /**
     * For daily queries, values 4 to 7 choose the path; for weekly and monthly queries, values 2
     * to 5 choose the rankType parameter.
     */
    private int rankType;

    @Override
    protected void handEventBus(EventBusData eventBusData) {
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra leaves extraBean null. The title then stays unset, queryType and
            // rankType stay 0, and requestRanking returns early.
            extraBean = (AttendanceExtraBean) intent.getSerializableExtra("AttendanceExtraBean");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
                      // The status bar colour and window fitting are applied first.
                      // ButterKnife.bind has to follow setContentView so the bound views already
                      // exist.
                      ImmersionBar immersionBar = ImmersionBar.with(this);
                      immersionBar.statusBarColor(R.color.text_link);
                      immersionBar.fitsSystemWindows(true);
                      immersionBar.init();
                      setContentView(R.layout.activity_attendance_common_list);
            ButterKnife.bind(this);
        // The order matters. initData creates rankingList and reads the types, initView obtains
        // recyclerView, initAdapter needs both, and requestRanking uses the types.
        initData();
        initView();
        initAdapter();
        requestRanking();
    }

    private void initView() {
        if (extraBean != null) {
            headText.setText(extraBean.getAttendanceName());
        }
        tvGotoList.setVisibility(View.GONE);
        llEmptyView.setVisibility(View.GONE);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new PinnedHeaderDecoration());
    }

    private void initAdapter() {
        // The adapter receives the live rankingList together with the rankType read from the
        // extra.
        adapter = new AttendanceAdapter(mContext, rankingList, rankType);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        rankingList = new ArrayList<>();
        if (extraBean != null) {
            queryType = extraBean.getType();
            rankType = extraBean.getAttendanceType();
        }
    }

    @OnClick(R.id.head_back_action)
    public void onViewClicked() {
        finish();
    }

    private void requestRanking() {
        if (extraBean == null) {
            return;
        }
        // Both callbacks dismiss the loading dialog before doing anything else.
        showLoadingDialog();
        // The path from buildUrlPath is appended to the base address, buildParams supplies the
        // query values, and the string is the request tag.
        mVolleyManager.get("https://apps.company.example/member/v3" + buildUrlPath(), buildParams(), "GET_DAILY_ATTENDANCE_RANKING_LIST", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                dismissLoadingDialog();
                ToastUtils.showShortToast(BaseApplication.getAppContext(), "数据获取失败，请检查网络");
            }

            @Override
            public void onSucceed(String response) {
                dismissLoadingDialog();
                parseResponse(response);
            }

        });
    }

    /**
     * The bean type follows queryType, and both beans expose a header with a code and a message. A
     * null header or a code that is not numeric throws; the catch only prints the trace, so the
     * list stays unchanged.
     */
    private void parseResponse(String response) {
        Gson gson = new Gson();
        try {
            AttendanceCommonBaseBean attendanceCommonBaseBean = null;
            AttendanceDailyCommonBaseBean attendanceDailyCommonBaseBean = null;
            String code;
            String msg;
            if (queryType == 1) {
                attendanceDailyCommonBaseBean = gson.fromJson(response, AttendanceDailyCommonBaseBean.class);
                if (attendanceDailyCommonBaseBean == null) {
                    return;
                }
                code = attendanceDailyCommonBaseBean.getH().getCode();
                msg = attendanceDailyCommonBaseBean.getH().getMsg();
            } else {
                attendanceCommonBaseBean = gson.fromJson(response, AttendanceCommonBaseBean.class);
                if (attendanceCommonBaseBean == null) {
                    return;
                }
                code = attendanceCommonBaseBean.getH().getCode();
                msg = attendanceCommonBaseBean.getH().getMsg();
            }
            // For example, a code of "10" parses to 10 and logs the user out, while "200" loads
            // the body into the list.
            int codeNum = Integer.parseInt(code);
            switch (codeNum) {
                case 200:
                    if (queryType == 1) {
                        // queryType is tested again so that the bean parsed above, the only one
                        // that is not null, is the one read.
                        appendRanking(attendanceDailyCommonBaseBean.getB());
                    } else {
                        fillGroupedRanking(attendanceCommonBaseBean.getB());
                    }
                    break;
                case 10:
                    LoginUtil.logout(mContext);
                    break;
                default:
                    ToastUtils.showShortToast(BaseApplication.getAppContext(), msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds rows to the existing list without clearing it. A null or empty body only shows the
     * empty view, and nothing in this class hides it again.
     */
    private void appendRanking(List<RankingListBean> rankingList) {
        if (rankingList != null && rankingList.size() > 0) {
            this.rankingList.addAll(rankingList);
            adapter.notifyDataSetChanged();
        } else {
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flattens the groups into one list: each group adds a header row with its label flag, date,
     * title and count, followed by that group's people. Two groups with 3 and 0 people give 5
     * rows: a header, 3 people, then a header. The list is cleared first, so an empty payload
     * leaves it empty and shows the empty view.
     */
    private void fillGroupedRanking(List<AttendanceCommonBaseBean.BodyEntity> payload) {
        rankingList.clear();
        if (payload != null && payload.size() > 0) {
            for (AttendanceCommonBaseBean.BodyEntity date : payload) {
                RankingListBean rankingListBean = new RankingListBean();
                rankingListBean.setGroupLabel(date.isGlobalLabel());
                String extra = date.getDate();
                // A value longer than 10 characters keeps only its first 10, so a 19-character
                // date-time is cut to 10. Null, empty or shorter values pass through unchanged.
                if (!TextUtils.isEmpty(extra) && extra.length() > 10) {
                    extra = extra.substring(0, 10);
                }
                rankingListBean.setLabelDate(extra);
                rankingListBean.setLabelTitle(date.getTitle());
                // The count gets the 人 suffix, so 12 becomes "12人".
                rankingListBean.setLabelNum(date.getNum() + "人");
                rankingList.add(rankingListBean);
                List<RankingListBean> person = date.getPerson();
                if (person != null) {
                    rankingList.addAll(person);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Daily queries map rankType 4 to 7 to report paths; any other rankType leaves the path empty,
     * so the request goes to the base address alone. queryType 2 gives the weekly ranking, and
     * every other value gives the monthly one.
     */
    private String buildUrlPath() {
        String extra = "";
        if (queryType == 1) {  //每日
            switch (rankType) {
                case 4://迟到
                    extra = "/static/report/late/list";
                    break;
                case 5://早退
                    extra = "/static/report/earlySign/list";
                    break;
                case 6://加班
                    extra = "/static/report/overtime/list";
                    break;
                case 7://未签到
                    extra = "/static/report/nosign/list";
                    break;
            }
        } else if (queryType == 2) {  //周排行榜
            extra = "/static/attendance/week/rank";
        } else {//月排行榜
            extra = "/static/attendance/month/rank";
        }
        return extra;
    }

    /**
     * Called only after the null check in requestRanking, so extraBean is set. companyId is always
     * sent. Daily sends checkDate, weekly sends startDay and endDay, and monthly sends checkDate
     * under the name month. For weekly and monthly, rankType 2 to 5 adds a rankType value; any
     * other rankType leaves it out.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("companyId", extraBean.getCompanyId());
        if (queryType == 1) {  //每日
            params.put("checkDate", extraBean.getCheckDate());
        } else if (queryType == 2) { //周排行
            params.put("startDay", extraBean.getStartDay());
            params.put("endDay", extraBean.getEndDay());
            switch (rankType) {
                case 2://外出
                    params.put("rankType", "outside");
                    break;
                case 3://请假
                    params.put("rankType", "leavy");
                    break;
                case 4://迟到
                    params.put("rankType", "late");
                    break;
                case 5://早退
                    params.put("rankType", "early");
                    break;
            }
        } else {// 月排行
            params.put("month", extraBean.getCheckDate());
            switch (rankType) {
                case 2://外出
                    params.put("rankType", "outside");
                    break;
                case 3://请假
                    params.put("rankType", "leavy");
                    break;
                case 4://迟到
                    params.put("rankType", "late");
                    break;
                case 5://早退
                    params.put("rankType", "early");
                    break;
            }
        }
        return params;
    }

    /**
     * The extra key has to match the one handleIntent reads. No FLAG_ACTIVITY_NEW_TASK is set
     * here, so callers pass an Activity context.
     */
    public static void launch(Context context, AttendanceExtraBean extraBean) {
        Intent intent = new Intent(context, AttendanceCommonListActivity.class);
        intent.putExtra("AttendanceExtraBean", extraBean);
        context.startActivity(intent);
    }
}
