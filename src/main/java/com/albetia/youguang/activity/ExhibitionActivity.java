/*
 * Shows exhibition news in the shared web view screen and styles its header. When the page yields
 * a parsed protocol entity, it opens the news detail screen for it.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.R;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LogUtils;

/**
 * 展会资讯
 * 可直接跳转消息详情
 */
public class ExhibitionActivity extends BaseWebViewActivity {
    /**
     * 解析后的内容
     */
    private PseudoProtocolEntity mProtocolEntity = new PseudoProtocolEntity();

    public static void launch(Context context) {
        // Opens the default exhibition page with the mark "exhibition".
        launch(context, "https://apps.backend.example/app-https/5.4.5/#/exhibition", "exhibition");
    }

    public static void launch(Context context, String url, String mark) {
        Intent intent = new Intent(context, ExhibitionActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
        // Keeps the latest entity and forwards it to NewsdetailActivity on each call.
        mProtocolEntity = protocolEntity;
        LogUtils.i("ExhibitionActivity", new Object[]{"mProtocolEntity= " + mProtocolEntity});
        NewsdetailActivity.launch(ExhibitionActivity.this, mProtocolEntity);
    }

    @Override
    public void initDefaultToolBar() {
        titleText.setText("展会");
        headLayout.setBackgroundResource(R.drawable.exhibition_title_bg);
    }
}
