/*
 * Find tab: a web page whose pseudo-protocol links open native screens. Mark newsdetail opens the
 * news detail, and any other link opens a general web view at its own URL or, when it has none, at
 * a page route built from its mark. The header is kept as a title on the primary color.
 */
package com.albetia.youguang.fragments;

import android.text.TextUtils;
import android.view.View;

import com.albetia.youguang.R;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.model.PseudoProtocolEntity;

/**
 * Tab 发现: the find page; its links open the news page or a web page.
 */
public class FindFragment extends BaseWebViewFragment {

    private static final String TAG = "FindFragment";

    @Override
    public void onPseudoProtocol(PseudoProtocolEntity entity) {
        // A newsdetail mark always opens the news screen, even when the link also carries a URL.
        if (TextUtils.equals("newsdetail", entity.getMark())) {
            NewsdetailActivity.launch(getActivity(), entity);
        } else if (!TextUtils.isEmpty(entity.getUrl())) {
            CommonWebViewActivity.launch(getActivity(), entity.getUrl(), entity.getMark());
        } else {
            // With no URL the mark is appended after "#/" as the route of the web page and is also
            // passed on as the launch's last argument.
            CommonWebViewActivity.launch(getActivity(), "https://apps.sample.example/app-https/5.4.5/#/" + entity.getMark(), entity.getMark());
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void initHeader() {
        // Home, back and right-hand controls are hidden, leaving only the white title on the
        // primary color.
        homeHead.setVisibility(View.GONE);
        headBackButton.setVisibility(View.GONE);
        headLayout.setBackgroundResource(R.color.colorPrimary);
        headTitle.setText("发现");
        headTitle.setTextColor(getResources().getColor(R.color.white));
        headRightView.setVisibility(View.GONE);
    }

    @Override
    public String getUrl() {
        return "https://wiki.sample.example/app/#/find?type=app";
    }
}
