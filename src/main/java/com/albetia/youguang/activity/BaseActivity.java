/*
 * Common base for the app's activities: it fixes the onCreate order, holds the shared network
 * manager and loading dialog, and routes EventBus events. onCreate registers on the default
 * EventBus and takes the VolleyManager instance. It then passes the intent to handleIntent and
 * builds the screen with initContentView, and only after that does it create the loading dialog.
 * onDestroy unregisters from the bus and calls the Destroy hook.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    private static String TAG = "BaseActivity";

    protected Context mContext;
    protected Activity mActivity;
    protected VolleyManager mVolleyManager;
    protected LoadingDialog mLoadDialog;

    /**
     * Runs after initContentView, so mLoadDialog is still null while a subclass builds its views.
     */
    private void initLoadingDialog() {
        this.mLoadDialog = new LoadingDialog(this);
        this.mLoadDialog.setTip("请求中，请稍后...");
    }

    public void dismissLoadingDialog() {
        if (this.mLoadDialog != null && this.mLoadDialog.isShowing()) {
            this.mLoadDialog.dismiss();
        }

    }

    protected abstract void handEventBus(EventBusData eventBusData);

    protected abstract void handleIntent(Intent intent);

    protected abstract void initContentView(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        this.mContext = this;
        Logger.log(TAG, new Object[]{"BaseActivity.onCreate()"});
        // Registration happens before initContentView, so events posted during setup can reach
        // this instance; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        this.mVolleyManager = VolleyManager.getInstance();
        if (this.getIntent() != null) {
            this.handleIntent(this.getIntent());
        }

        this.initContentView(savedInstanceState);
        this.initLoadingDialog();
    }

    protected void Destroy() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.Destroy();
    }

    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     * FINISHACTIVITY finishes every registered activity, and any other action goes to the
     * subclass's handEventBus.
     */
    public void onEventMainThread(EventBusData eventBusData) {
        Log.e("tester", "base callingHangupVideo 333");
        if (eventBusData.getAction() == EventBusData.EventAction.FINISHACTIVITY) {
            Logger.log(TAG, new Object[]{"EventBusData FINISHACTIVITY~" + this.getClass().getSimpleName()});
            this.finish();
        } else {
            Log.e("tester", "base callingHangupVideo 444");
            this.handEventBus(eventBusData);
        }

    }

    public void setLoadingDialogTip(String tip) {
        // A null or empty tip is ignored, keeping the previous text.
        if (!TextUtils.isEmpty(tip)) {
            this.mLoadDialog.setTip(tip);
        }

    }

    public void showLoadingDialog() {
        // The isShowing checks turn a repeated show, or a dismiss of a hidden dialog, into a
        // no-op.
        if (this.mLoadDialog != null && !this.mLoadDialog.isShowing()) {
            this.mLoadDialog.show();
        }

    }
}
