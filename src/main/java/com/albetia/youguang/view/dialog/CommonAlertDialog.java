/*
 * Provides a full-width alert dialog and its AlertBuilder. The builder takes an optional title,
 * two click listeners and a TYPE: NORMAL wires both buttons, SINGLE hides the cancel button and
 * wires only confirm. Buttons forward BUTTON_POSITIVE or BUTTON_NEGATIVE to the listeners and do
 * not dismiss the dialog themselves.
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

public class CommonAlertDialog extends Dialog {

    public CommonAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class AlertBuilder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String          title;
        /**
         * Filled in by create from the inflated layout; it holds the title view of the dialog
         * built last.
         */
        private TextView        titleView;
        private TYPE            type;

        public AlertBuilder(Context context) {
            this.context = context;
            // NORMAL is the default, so both buttons are shown unless setType(SINGLE) is called.
            this.type = TYPE.NORMAL;
        }

        public AlertBuilder setTitle(String title) {
            // Null or empty becomes "", and create then leaves the layout's own title text.
            if (TextUtils.isEmpty(title)) {
                this.title = "";
            } else {
                this.title = title;
            }
            return this;
        }

        public AlertBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public AlertBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public AlertBuilder setType(TYPE t) {
            this.type = t;
            return this;
        }

        /**
         * Builds a new dialog on each call from the builder's current values.
         */
        public CommonAlertDialog create() {
            CommonAlertDialog dialog = new CommonAlertDialog(context, R.style.Custom_Dialog_Style);
            View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
            titleView = layout.findViewById(R.id.common_ui_name_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            Button cancel = layout.findViewById(R.id.common_ui_name_cancle_btn);
            Button confirm = layout.findViewById(R.id.common_ui_name_confirm_btn);
            // In SINGLE mode only confirm gets a click handler, and its background changes to the
            // single-button drawable to fill the space the hidden cancel button leaves.
            if (type == TYPE.SINGLE) {
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener makes the button do nothing, and the dialog stays open
                        // either way.
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                cancel.setVisibility(View.GONE);
                confirm.setBackgroundResource(R.drawable.single_bottom_button_bg);
            } else {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            // Touches outside do not close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // Width is forced to match the screen after the content is set.
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }
            return dialog;
        }


    }

    /**
     * NORMAL shows cancel and confirm; SINGLE shows confirm only.
     */
    public enum TYPE {
        NORMAL, SINGLE
    }

}
