/*
 * Shows a blocking alert over an otherwise empty screen; pressing its only button logs the user
 * out and opens login through LoginUtil. launch passes the message under the errormsg key,
 * handleIntent stores it, and initContentView uses it as the dialog title. The title is therefore
 * filled only if handleIntent has run before initContentView.
 */
package com.albetia.youguang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

public class GlobalDialogActivity extends BaseActivity {

    private String errorMessage;

    private void showErrorDialog(String message) {
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(this);
        builder.setTitle(message);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginUtil.logoutAndLaunchLogin(GlobalDialogActivity.this, false);
            }
        });
        builder.setType(CommonAlertDialog.TYPE.SINGLE);
        Dialog dialog = builder.create();
        // Outside touches and the back key are both disabled, so the positive button is the only
        // way to leave the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void handleIntent(Intent intent) {
        errorMessage = intent.getStringExtra("errormsg");
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // An empty LinearLayout gives the dialog a blank window to sit on.
        setContentView(new LinearLayout(this));
        showErrorDialog(errorMessage);
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    public static void launch(Context context, String errorMessage) {
        Intent intent = new Intent(context, GlobalDialogActivity.class);
        intent.putExtra("errormsg", errorMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
