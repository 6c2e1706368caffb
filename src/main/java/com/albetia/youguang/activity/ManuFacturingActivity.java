/*
 * Web screen for production-management pages that reacts to pseudo-protocol messages from the page
 * and tints the status bar by page type. The no-argument launch opens the daily output page with
 * mark "outputdaily". handleProtocolEntity closes the screen on history_back and logs out on
 * login_out, while initDefaultToolBar shows the decoded title and picks a color from the mark.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ManuFacturingActivity extends BaseWebViewActivity {
    /**
     * Holds the latest protocol message; it is replaced on each call to handleProtocolEntity.
     */
    private PseudoProtocolEntity protocolEntity7 = new PseudoProtocolEntity();

    public static void launch(Context activity) {
        launch(activity, "https://api.server.example/app-https/5.4.5/#/outputdaily", "outputdaily","生产管理");
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // The ImmersionBar tied to this activity is released after the base teardown.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity mProtocolEntity) {

        protocolEntity7 = mProtocolEntity;

        Logger.log("ManuFacturingActivity", "mProtocolEntity= " + protocolEntity7);

        if (TextUtils.equals("history_back", protocolEntity7.getMark())) {
            finish();
        } else {
            // Marks other than history_back and login_out are ignored.
            if (TextUtils.equals("login_out", mProtocolEntity.getMark())) {
                LoginUtil.logout(this);
            }
        }

    }

    public static void launch(Context activity, String url, String mark, String title) {
        Intent intent = new Intent(activity, ManuFacturingActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    @Override
    public void initDefaultToolBar() {
        String titleName = "";
        // An empty title stays empty, and a decoding failure only prints the stack trace and
        // leaves the title empty.
        try {
            if (!TextUtils.isEmpty(title))
                titleName = URLDecoder.decode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        titleText.setText(titleName);

        // Seven known marks each pick their own color; any other mark, null included, keeps
        // daynews_color.
        int colorId = R.color.daynews_color;
        if (TextUtils.equals("outputdaily", mark)) {
            colorId = R.color.outputdaily_color;
        } else if (TextUtils.equals("materieldaily", mark)) {
            colorId = R.color.materieldaily_color;
        } else if (TextUtils.equals("warning", mark)) {
            colorId = R.color.warning_color;
        } else if (TextUtils.equals("qualitydaily", mark)) {
            colorId = R.color.qualitydaily_color;
        } else if (TextUtils.equals("water", mark)) {
            colorId = R.color.water_color;
        } else if (TextUtils.equals("energymonitoring", mark)) {
            colorId = R.color.energymonitoring_color;
        } else if (TextUtils.equals("trendmonitoring", mark)) {
            colorId = R.color.trendmonitoring_color;
        }
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(colorId);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();

        //标题栏先去掉
        headLayout.setVisibility(View.GONE);
        // The header is hidden, but its background is still set so its color matches the status
        // bar if it is shown again.
        headLayout.setBackgroundResource(colorId);
    }
}
