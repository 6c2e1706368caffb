/*
 * Shows a web page as a detail screen with a fixed toolbar title. launch passes the url and mark
 * extras and starts it in a new task, and page protocol messages cause no action.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;

import com.albetia.youguang.model.PseudoProtocolEntity;

public class OtherdetailActivity extends BaseWebViewActivity {

    public OtherdetailActivity() {
        new PseudoProtocolEntity();
    }

    /**
     * No title extra is sent, because initDefaultToolBar sets the title itself.
     */
    public static void launch(Context context, String url, String mark) {
        Intent intent = new Intent(context, OtherdetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity entity) {


    }

    @Override
    public void initDefaultToolBar() {
        titleText.setText("详情");
    }
}
