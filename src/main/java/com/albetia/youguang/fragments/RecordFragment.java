/*
 * Hosts a web page in BaseWebViewFragment with the header hidden, and turns the page's
 * pseudo-protocol calls into native screens opened through DailyPaperActivity. Each time the tab
 * becomes visible, the page is asked to refresh through a JavaScript call.
 */
package com.albetia.youguang.fragments;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.model.Absence;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;

public class RecordFragment extends BaseWebViewFragment {
    /**
     * Also returned as the page name.
     */
    private String TAG = "RecordFragment";

    @Override
    public void onPseudoProtocol(PseudoProtocolEntity entity) {
        LogUtils.Logger.debug(TAG, "mProtocolEntity= " + entity);
        Gson gson = new Gson();
        if (TextUtils.equals("absence", entity.getMark())) {//补卡
            Absence absence = gson.fromJson(entity.getData(), Absence.class);
            DailyPaperActivity.launch(getActivity(), "https://apps.service.example/app-https/5.4.5/#/absence?absenceTime=" + AppCommonUtil.urlEncode(absence.getAbsenceTime()), entity.getMark(), "补卡申请", "");
        }else if (TextUtils.equals("tripDetails", entity.getMark())) {
            DailyPaperActivity.launch(mActivity, "https://apps.service.example/app-https/5.4.5/#/tripDetails?tripId=" + entity.get_id() +"&goWork=0", "tripDetails","出差详情", true);
        }else if (TextUtils.equals("goOutWorkDetails", entity.getMark())) {
            DailyPaperActivity.launch(mActivity, "https://apps.service.example/app-https/5.4.5/#/goOutWorkDetails?outsideId=" + entity.get_id() +"&goWork=0", "goOutWorkDetails","公出详情", true);
        }else if (TextUtils.equals("absenceDetails", entity.getMark())) {
            DailyPaperActivity.launch(getActivity(), "https://apps.service.example/app-https/5.4.5/#/absenceDetails?absenceId=" + entity.get_id(), "absenceDetails", "补卡详情", "");
        }
    }

    @Override
    public String getUrl() {
        return "https://apps.service.example/app-https/5.4.5/#/record";
    }


    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void initHeader() {
        // headLayout comes from the base class; hiding it leaves the whole area to the web page.
        headLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Asks the page to refresh its records each time this tab becomes visible; the pager may
        // give the hint before the view (and its web view) exists.
        if (isVisibleToUser && webView != null) {
            LogUtils.Logger.debug(TAG, "onResume");
            webView.loadUrl("javascript:recordUpdate()");
        }
    }
}
