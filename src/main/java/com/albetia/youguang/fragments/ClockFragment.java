/*
 * Shows today's clock records and how many clocks are left, and lets the user clock in or out;
 * both actions are Volley requests whose answers share one shape, which Gson parses into
 * ClockRecordBean. Each response passes through handleHead, which checks the status code and that
 * the fragment is still attached, before showRecords rebuilds the record rows, the remaining count
 * and the button. Records load when the view is created and again on lazyLoad once the view
 * exists. The rules dialog is built once and reused.
 */
package com.albetia.youguang.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.model.ClockRecordBean;
import com.albetia.youguang.model.ClockRecordEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.dialog.AttendanceDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 打卡：今天的打卡记录、剩余打卡次数，上班/下班打卡，考勤规则。
 */
public class ClockFragment extends BaseFragment {
    private static final String RECORD_URL = "https://api.example/member/v3/check/sign/record";
    private static final String CLOCK_URL = "https://api.example/member/v3/check/sign/clock";

    private TextView dateView;
    private TextView ruleView;
    private TextView leftTimesView;
    private LinearLayout recordsLayout;
    private Button clockButton;
    /**
     * Built on the first tap in showRules and kept for later taps.
     */
    private AttendanceDialog ruleDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        dateView = (TextView) view.findViewById(R.id.tv_clock_date);
        ruleView = (TextView) view.findViewById(R.id.tv_clock_rule);
        leftTimesView = (TextView) view.findViewById(R.id.tv_left_times);
        recordsLayout = (LinearLayout) view.findViewById(R.id.ll_clock_records);
        clockButton = (Button) view.findViewById(R.id.btn_clock);
        dateView.setText(DateUtil.getCurrentDate(DateUtil.DATE_FORMAT_DATE));
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clock();
            }
        });
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRules();
            }
        });
        // Loads at once so the records appear even before lazyLoad runs.
        loadRecords();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // lazyLoad can run before onCreateView; the null check holds the request back until the
        // views exist, since showRecords writes into them.
        if (recordsLayout != null) {
            loadRecords();
        }
    }

    private void showRules() {
        if (ruleDialog == null) {
            ruleDialog = new AttendanceDialog(mActivity);
            ruleDialog.setCloseListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // The dialog is shown and then asked to load its rules on every opening, so the rules are
        // fetched each time.
        ruleDialog.show();
        ruleDialog.loadRules();
    }

    private void loadRecords() {
        mVolleyManager.get(RECORD_URL, null, "GET_CLOCK_RECORD", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                ClockRecordBean bean = new Gson().fromJson(response, ClockRecordBean.class);
                // A false result means an error code, a missing header or a detached fragment, and
                // then no view is touched.
                if (handleHead(bean)) {
                    showRecords(bean.getB());
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                ToastUtils.showShortToast(mContext, "无法获取打卡记录，请检查网络");
            }
        });
    }

    private void clock() {
        // Disabling stops a second tap from sending another clock request while one is pending;
        // both callbacks enable the button again.
        clockButton.setEnabled(false);
        mVolleyManager.post(CLOCK_URL, new HashMap<String, String>(), "CLOCK", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                // Enabled before parsing; showRecords may disable it again when no clocks are
                // left.
                clockButton.setEnabled(true);
                ClockRecordBean bean = new Gson().fromJson(response, ClockRecordBean.class);
                if (handleHead(bean)) {
                    ToastUtils.showShortToast(mContext, "打卡成功");
                    showRecords(bean.getB());
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                clockButton.setEnabled(true);
                ToastUtils.showShortToast(mContext, "打卡失败，请检查网络");
            }
        });
    }

    /**
     * 200 = ok; 10 = session expired; anything else shows the server's message.
     */
    private boolean handleHead(ClockRecordBean bean) {
        // The answer arrives later, so isAdded keeps mContext and the views from being used after
        // the fragment has left its activity.
        if (bean == null || bean.getH() == null || !isAdded()) {
            return false;
        }
        // The code comes as a string; e.g. "200" passes and "10" logs the user out.
        int code = Integer.parseInt(bean.getH().getCode());
        if (code == 200) {
            return true;
        }
        if (code == 10) {
            // An expired session logs out without a toast.
            LoginUtil.logout(mContext);
        } else {
            ToastUtils.showShortToast(mContext, bean.getH().getMsg());
        }
        return false;
    }

    private void showRecords(ClockRecordBean.BodyEntity body) {
        if (body == null) {
            return;
        }
        // Rows are rebuilt from scratch, so repeated loads never stack duplicates.
        recordsLayout.removeAllViews();
        List<ClockRecordEntity> records = body.getData();
        int count = records == null ? 0 : records.size();
        for (int i = 0; i < count; i++) {
            ClockRecordEntity record = records.get(i);
            TextView row = new TextView(mContext);
            String status = TextUtils.isEmpty(record.getSignStatusStr()) ? "" : "  " + record.getSignStatusStr();
            // Sign type "1" is labelled as clock-in and any other value as clock-out; a status
            // text, if present, follows after two spaces.
            row.setText(("1".equals(record.getSignType()) ? "上班打卡 " : "下班打卡 ") + record.getSignTime() + status);
            recordsLayout.addView(row);
        }
        // An empty left-times string counts as 0, which disables the button below.
        int leftTimes = TextUtils.isEmpty(body.getLeftTimes()) ? 0 : Integer.parseInt(body.getLeftTimes());
        leftTimesView.setText("今日剩余打卡次数：" + leftTimes);
        // With no records yet the button offers clock-in, otherwise clock-out; e.g. one morning
        // record with leftTimes "1" shows clock-out and stays enabled.
        clockButton.setText(count == 0 ? "上班打卡" : "下班打卡");
        clockButton.setEnabled(leftTimes > 0);
    }
}
