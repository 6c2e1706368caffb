/*
 * Builds a full-width dialog with a title and a single cancel button. create inflates the layout
 * and sets the title text only when title is non-empty. It wires the button to forward the dialog
 * and BUTTON_NEGATIVE to the cancel listener, then blocks outside-touch cancellation and widens
 * the window. The button never dismisses the dialog itself, so closing it is the listener's job.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.albetia.youguang.R;

public class UserConfirmDialog extends Dialog {

    public UserConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ConfirmDialogBuilder {

        private Context context;

        private DialogInterface.OnClickListener cancelListener;

        private String title;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public UserConfirmDialog create() {
            // Each call builds a new dialog with Custom_Dialog_Style.
            final UserConfirmDialog dialog = new UserConfirmDialog(context, R.style.Custom_Dialog_Style);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.usercomfirm_dialog_layout, null);
            TextView nameTitle = dialogView.findViewById(R.id.common_ui_name_title);
            if (!TextUtils.isEmpty(title)) {
                nameTitle.setText(title);
            }
            // With no listener set, tapping cancel does nothing.
            final Button cancelButton = dialogView.findViewById(R.id.common_ui_name_cancle_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.addContentView(dialogView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            // setContentView replaces the view added just before, leaving dialogView as the only
            // content.
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            // Only the width is forced to full screen; the height keeps the theme's value.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }
            return dialog;
        }
    }
}
