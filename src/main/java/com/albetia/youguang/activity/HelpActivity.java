/*
 * Opens a web page through BaseWebViewActivity, with url, mark and title passed as intent extras
 * by launch. The toolbar shows the inherited title field, and protocol entities are ignored.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.model.PseudoProtocolEntity;

public class HelpActivity extends BaseWebViewActivity {


    @Override
    public void initDefaultToolBar() {
        titleText.setText(title);

    }

    public static void launch(Context context, String url, String mark, String title) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {

    }
}
