/*
 * Builds a loading dialog through a small builder. create inflates the layout and either shows the
 * message or hides the text view, then applies the cancel flags. Both flags default to false. Only
 * cancelable has a setter, so outside touches never cancel a dialog built here.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.albetia.youguang.R;

public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Context context;
        private  String message;
        private boolean cancelable = false;
        /**
         * No setter exists, so this stays false.
         */
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context){
            this.context = context;
        }
        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call inflates a fresh layout and returns a new dialog instance.
         */
        public LoadingDialog2 create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.view_loading_dialog_layout, null);
            LoadingDialog2 dialog = new LoadingDialog2(context, R.style.Custom_Dialog_Style);
            TextView tipTextView = (TextView) layout
                    .findViewById(R.id.tipTextView);

            // TextUtils.isEmpty treats null and "" alike, so without a message the text view is
            // removed from layout instead of showing blank space.
            if (!TextUtils.isEmpty(message)) {
                tipTextView.setText(message);
            }else{
                tipTextView.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

}
