/*
 * Builds the app update prompt: UpdateBuilder collects message, version, size, a must-update flag
 * and button listeners, and create inflates the layout, fills it and returns a full-width
 * CheckUpdateDialog. A must-update prompt shows an extra label and cannot be cancelled with Back.
 * The buttons only forward clicks to the listeners, so closing the dialog is up to them.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.albetia.youguang.R;

public class CheckUpdateDialog extends Dialog {

    public CheckUpdateDialog(Context context, int themeResId) {
        super(context,themeResId);
    }


    public static class UpdateBuilder{
        /**
         * When true, create shows the must-update label and makes the dialog non-cancelable.
         */
        private boolean mustUpdate=false;
        private Context context;
        private String message,positiveText,versionName;
        private int appSize;
        private DialogInterface.OnClickListener  positiveListener;
        private DialogInterface.OnClickListener  negativeListener;
        private DialogInterface.OnDismissListener dismissListener;

        public UpdateBuilder(Context context){
            this.context=context;
        }

        /**
         * Null or empty input is stored as "", so the message view is set to empty text.
         */
        public UpdateBuilder setMessage(String message){
            if(TextUtils.isEmpty(message)){
                this.message="";
            }else{
                this.message=message;
            }
            return this;
        }

        public UpdateBuilder setVersionName(String versionName){
            if(TextUtils.isEmpty(versionName)){
                this.versionName="";
            }else{
                this.versionName=versionName;
            }
            return this;
        }

        /**
         * The text only replaces the layout's label when it is non-empty; the listener is kept
         * either way.
         */
        public UpdateBuilder setPositiveButton(String text,DialogInterface.OnClickListener listener){
            this.positiveListener=listener;
            this.positiveText=text;
            return this;
        }
        public UpdateBuilder setDismissListener(DialogInterface.OnDismissListener listener){
            this.dismissListener=listener;
            return  this;
        }
        public UpdateBuilder setNegativeListener(DialogInterface.OnClickListener listener){
            this.negativeListener=listener;
            return this;
        }
        /**
         * Taken as a whole number of megabytes for display, e.g. 25 shows as 25M.
         */
        public UpdateBuilder setAppSize(int size){
            this.appSize=size;
            return this;
        }

        public UpdateBuilder setMustUpdate(boolean mustUpdate){
            this.mustUpdate=mustUpdate;
            return this;
        }

        /**
         * Builds a new dialog on each call from the builder's current values; set everything
         * before calling it.
         */
        public CheckUpdateDialog create(){
            CheckUpdateDialog dialog=new CheckUpdateDialog(context,R.style.Custom_Dialog_Style);
            View contentView=LayoutInflater.from(context).inflate(R.layout.check_update_dialog_layout,null);
            TextView messageTv=contentView.findViewById(R.id.message_tv);
            // Lets a long message scroll inside its own view instead of making the dialog taller.
            messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageTv.setScrollbarFadingEnabled(true);
            TextView nameTv=contentView.findViewById(R.id.verName);
            TextView appSizeTv=contentView.findViewById(R.id.appsize);
            TextView mustUpdateTv=contentView.findViewById(R.id.isMustUpdate);
            Button cancelBtn=contentView.findViewById(R.id.cancel_btn);
            Button confirmBtn=contentView.findViewById(R.id.confirm_btn);
            messageTv.setText(message);
            // Prefixes V, e.g. 2.1 becomes V2.1; if setVersionName was never called the field is
            // null and the view shows Vnull.
            nameTv.setText(String.format("V%s",versionName));
            appSizeTv.setText(String.format("%sM",String.valueOf(appSize)));
            if(mustUpdate){
                mustUpdateTv.setVisibility(View.VISIBLE);
            }else{
                mustUpdateTv.setVisibility(View.GONE);
            }
            // Neither button dismisses the dialog; a null listener makes that button do nothing.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(negativeListener!=null){
                        negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }

                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(positiveListener!=null){
                        positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            if(!TextUtils.isEmpty(positiveText)){
                confirmBtn.setText(positiveText);
            }
            // A null listener here leaves the dialog with no dismiss callback.
            dialog.setOnDismissListener(dismissListener);
            dialog.addContentView(contentView,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(false);
            // Cancelable only when the update is optional, so a required update cannot be
            // dismissed with Back.
            dialog.setCancelable(!mustUpdate);
            Window window=dialog.getWindow();
            if(window!=null){
                WindowManager.LayoutParams params=window.getAttributes();
                if(params!=null){
                    // Width is forced to match the screen after the content is set.
                    params.width= WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }

            }
            return dialog;
        }
    }
}
