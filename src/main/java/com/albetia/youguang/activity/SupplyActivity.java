/*
 * Web page screen for the supply and demand section. The web view base class loads the page given
 * by the "url" and "mark" extras, and this class only sets the toolbar title and background. When
 * the page sends a protocol entity, it is stored, logged and handed to NewsdetailActivity.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LogUtils.Logger;

/**
 * 供需
 */
public class SupplyActivity extends BaseWebViewActivity{

    /**
     * Holds the last entity the page sent, so it can be logged and passed on.
     */
    private PseudoProtocolEntity protocolEntity11 = new PseudoProtocolEntity();

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity entity) {
        protocolEntity11 = entity;
        Logger.log("SupplyActivity", new Object[] { "mProtocolEntity= " + protocolEntity11 });
        NewsdetailActivity.launch(this, protocolEntity11);
    }


    @Override
    public void initDefaultToolBar() {
        this.titleText.setText("供需");
        headLayout.setBackgroundResource(R.drawable.supply_title_bg);
    }

    public static void launch(Context context) {

        // Default entry: opens the supply page with mark "supply"; other pages can use the
        // three-argument form.
        launch(context, "https://apps.service.example/app-https/5.4.5/#/supply", "supply");
    }


    public static void launch(Context context, String url, String mark) {
        Intent intent = new Intent(context, SupplyActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
