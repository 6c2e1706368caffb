/*
 * Opens a policy web page: launch passes url, mark and title as extras, protocol entities are
 * ignored, and the toolbar shows only the passed title.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.model.PseudoProtocolEntity;

public class PolicyActivity extends BaseWebViewActivity {

    public static void launch(Context context, String url, String mark, String title) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {

    }

    @Override
    public void initDefaultToolBar() {
        titleText.setText(title);
    }
}
