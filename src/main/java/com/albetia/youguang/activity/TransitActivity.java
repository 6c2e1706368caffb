/*
 * Full-screen activity without a layout that receives taps on push notifications and passes them
 * on. If MainActivity is not running, it starts MainActivity with the push extras and finishes;
 * otherwise it gives the intent to PushHelper. The handled flag, cleared in onNewIntent and
 * checked in onCreate and onStart, makes each delivered intent be forwarded once.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.albetia.youguang.helper.PushHelper;
import com.albetia.youguang.util.LogUtils.DebugLog;

public class TransitActivity extends Activity {

    /**
     * Whether the current intent was sent on: set in onCreate, cleared by a new push through
     * onNewIntent, which the following onStart sends on.
     */
    private boolean handled;

    /**
     * Logs the message id, command type and notify id (-1 when that extra is missing) before
     * routing on whether MainActivity is running.
     */
    private void handlePushIntent(Intent intent) {
        DebugLog.log("huawei push receive data");

        if (intent != null) {
            DebugLog.log("receive data from push, msgId = "
                    + intent.getStringExtra("_push_msgid") + ", cmd = "
                    + intent.getStringExtra("_push_cmd_type") + ", notifyId = "
                    + intent.getIntExtra("_push_notifyid", -1));

            Bundle extras = intent.getExtras();
            boolean isExsitMianActivity = PushHelper.getInstance().isActivityRunning(TransitActivity.this
                    , MainActivity.class);

            if (!isExsitMianActivity) {
                DebugLog.log("isExsitMianActivity  == false");
                MainActivity.launch(TransitActivity.this, extras);
                // Finishes only on this branch; when MainActivity already runs, this screen stays
                // open after PushHelper takes the intent.
                TransitActivity.this.finish();
            } else {
                DebugLog.log("isExsitMianActivity  == true");
                PushHelper.getInstance().handlePushIntent(this, getIntent());
            }
        } else {
            DebugLog.log("intent is null");
            // Nothing to forward, so the screen closes at once.
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("oncreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DebugLog.log(" huawei push open TransActivity");

        Intent intent = getIntent();

        // A fresh instance starts with handled false, so onCreate always forwards; setting it true
        // keeps the onStart that follows from forwarding the same intent again.
        if (!handled) {
            handlePushIntent(intent);

            handled = true;
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DebugLog.log("huawei push isExsitMianActivity  == " + "TransitActivity onNewIntent");
        setIntent(intent);    // 保存新的intent，以便在onStart()中使用
        // Clearing the flag is what lets the next onStart forward this new push; onCreate does not
        // run again for an existing instance.
        handled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.log("huawei push TransitActivity  onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        DebugLog.log("huawei push TransitActivity  onStart");

        DebugLog.log("receive data from push, msgId = "
                + getIntent().getStringExtra("_push_msgid") + ", cmd = ");

        // Acts only when onNewIntent cleared the flag, so a plain return to this screen does not
        // resend the old push.
        if (!handled) {
            handlePushIntent(getIntent());
            handled = true;
        }
    }
}
