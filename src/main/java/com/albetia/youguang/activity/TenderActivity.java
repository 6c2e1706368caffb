/*
 * Web page screen for the tender section. The web view base class loads the page given by the
 * "url" and "mark" extras, and this class only sets the toolbar title and background. When the
 * page sends a protocol entity, it is stored, logged and handed to NewsdetailActivity.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LogUtils.Logger;

/**
 * 招投标
 */
public class TenderActivity extends BaseWebViewActivity{


    /**
     * Holds the last entity the page sent, so it can be logged and passed on.
     */
    private PseudoProtocolEntity protocolEntity12 = new PseudoProtocolEntity();

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity entity) {
        protocolEntity12 = entity;
        Logger.log("TenderActivity", new Object[] { "mProtocolEntity= " + protocolEntity12 });
        NewsdetailActivity.launch(this, protocolEntity12);
    }

    @Override
    public void initDefaultToolBar() {
        this.titleText.setText("招投标");
        headLayout.setBackgroundResource(R.drawable.tender_title_bg);
    }

    public static void launch(Context context) {

        // Default entry: opens the tender page with mark "tender"; other pages can use the
        // three-argument form.
        launch(context, "https://apps.service.example/app-https/5.4.5/#/tender", "tender");
    }

    public static void launch(Context context, String url, String mark) {
        Intent intent = new Intent(context, TenderActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
