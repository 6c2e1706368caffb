/*
 * Loads a fixed page through BaseWebViewFragment with the header hidden; every pseudo-protocol
 * call from the page is ignored.
 */
package com.albetia.youguang.fragments;

import android.view.View;

import com.albetia.youguang.model.PseudoProtocolEntity;

public class StatisticsFragment extends BaseWebViewFragment{
    private String TAG = "StatisticsFragment";
    @Override
    public String getUrl() {
        return "https://apps.service.example/app-https/5.4.5/#/total";
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void initHeader() {
        headLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPseudoProtocol(PseudoProtocolEntity pseudoProtocolEntity) {

    }

}
