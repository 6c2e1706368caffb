/*
 * Shared base for the group action screens, and also the do-nothing screen for unknown action
 * codes. The constructor keeps the context and entity and makes one ChatGroupHelper per screen.
 * Subclasses attach a listener to that helper, build the loading and confirm dialogs once, and
 * show them from their buttons and request callbacks.
 */
package com.albetia.youguang.groupapply;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.dialog.LoadingDialog2;

public class ApplyStateBase implements ApplyState {
    protected ApplyEntity entity = null;
    protected Context context;
    protected LoadingDialog2 loadingDialog;
    protected CommonAlertDialog alertDialog;
    protected ChatGroupHelper groupRequest;

    public ApplyStateBase(Context context, ApplyEntity entity) {
        this.context = context;
        this.entity = entity;
        groupRequest = new ChatGroupHelper();
    }

    // 只创建确认对话框，由调用方在需要时显示
    public void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        // Only builds the dialog into alertDialog, so this must run before any button that calls
        // alertDialog.show() is tapped. The negative button just closes the dialog; the positive
        // one runs the given listener.
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(context);
        builder.setNegativeListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveListener(listener);
        builder.setTitle(msg);
        alertDialog = builder.create();
    }

    public void createLoadingDialog(String msg) {
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(context);
        builder.setMessage(msg);
        // Cancelable, so the user can close the spinner while a request is still running.
        builder.setCancelable(true);
        loadingDialog = builder.create();
    }

    public void dismissLoading() {
        // Does nothing when no dialog was built or it is already hidden, so every request callback
        // can call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        // Skips a second show when the dialog is already up.
        if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public View createBottomView() {
        // Defaults used for unknown action codes: no views, empty content, not editable.
        return null;
    }

    @Override
    public View createDescView() {
        return null;
    }

    @Override
    public void setContent(String content) {}

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
