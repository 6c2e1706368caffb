/*
 * Footprint web page shown without any native header. Only pseudo-protocol links with mark
 * checkmap are handled: they open DailyPaperActivity on the sign-in detail page for that record.
 * Any other mark does nothing.
 */
package com.albetia.youguang.fragments;

import android.text.TextUtils;
import android.view.View;

import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.model.PseudoProtocolEntity;

/**
 * 足迹：外勤签到记录的网页；点一条记录（mark checkmap）打开签到详情。
 */
public class FootprintFragment extends BaseWebViewFragment {
    private String TAG = "FootprintFragment";

    @Override
    public String getUrl() {
        return "https://apps.service.example/app-https/5.4.5/#/footprint";
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void initHeader() {
        // The whole header is hidden, so the page begins at the web content.
        headLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPseudoProtocol(PseudoProtocolEntity pseudoProtocolEntity) {
        if (TextUtils.equals("checkmap", pseudoProtocolEntity.getMark())) {
            // The record's _id becomes the id query parameter of the checkmap route.
            DailyPaperActivity.launch(mActivity, "https://apps.service.example/app-https/5.4.5/#/checkmap?id="
                    + pseudoProtocolEntity.get_id(), "checkmap", "签到详情", "");
        }
    }
}
