/*
 * Base fragment that tracks whether the page is shown to the user and calls the subclass's
 * lazyLoad each time it becomes visible. It also supplies a loading dialog and the VolleyManager
 * instance. setUserVisibleHint sets isVisible before calling onVisible or onInvisible. The dialog
 * helpers skip a null dialog, so they do nothing until onCreate has built it.
 */
package com.albetia.youguang.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.LoadingDialog;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /**
     * Written only in setUserVisibleHint; subclasses read it to skip work while hidden.
     */
    protected boolean isVisible; //fragment是否被用户看到
    protected LoadingDialog mLoadDialog;
    protected Context mContext; //上下文的context
    protected Activity mActivity;
    protected VolleyManager mVolleyManager;

    private void initLoadingDialog() {
        mLoadDialog = new LoadingDialog(mActivity);
        // Default tip; setLoadingDialogTip replaces it only with a non-empty string.
        mLoadDialog.setTip("请求中，请稍后...");
    }

    public void dismissLoadingDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 数据懒加载
     */
    protected abstract void lazyLoad();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getContext();
        mVolleyManager = VolleyManager.getInstance();
        initLoadingDialog();
    }

    /**
     * 当Fragment不可见时调用
     */
    protected void onInvisible() {
        Logger.log(TAG, "onInvisible");
    }

    /**
     * 当Fragment被用户看到时回调
     */
    protected void onVisible() {
        Logger.log(TAG, "onVisible");
        // Runs on every change to visible, not just the first; each subclass decides whether to
        // load again.
        lazyLoad();
    }

    public void setLoadingDialogCancelable(boolean isCancelable) {
        if (mLoadDialog != null) {
            mLoadDialog.setCancelable(isCancelable);
        }
    }

    public void setLoadingDialogTip(String tip) {
        if (!TextUtils.isEmpty(tip) && mLoadDialog != null) {
            mLoadDialog.setTip(tip);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the superclass after it has been stored, and decides which
        // branch runs.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public void showLoadingDialog() {
        // Shows the dialog only when it exists, is not already showing and the activity is not
        // finishing.
        if (mLoadDialog != null && !mLoadDialog.isShowing() && !mActivity.isFinishing()) {
            mLoadDialog.show();
        }
    }
}
