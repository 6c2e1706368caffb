/*
 * Builds a full-width confirm dialog that shows a person's name and a round avatar with cancel and
 * confirm buttons. The caller sets the name, avatar URL and listeners on the builder. create then
 * inflates the layout, fills the name, loads the avatar through Glide, wires the buttons and
 * widens the window. The buttons only forward to the listeners with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE and never dismiss the dialog themselves, so a listener must close it. setName
 * and setAvatarUrl return void, so unlike the listener setters they cannot be chained.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.albetia.youguang.R;

public class ProfileAlertDialog extends Dialog {

    public ProfileAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ConfirmDialogBuilder {

        private Context context;

        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        /**
         * Overwritten on every create call, so these point at the views of the most recently built
         * dialog.
         */
        private ImageView avatarView;
        private TextView nameView;
        private String avatarUrl;
        private String name;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public void setName(String name){
            this.name= name;
        }

        public void setAvatarUrl(String avatarUrl){
            this.avatarUrl = avatarUrl;
        }

        public ConfirmDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public ProfileAlertDialog create() {
            final ProfileAlertDialog dialog =
                    new ProfileAlertDialog(context, R.style.Custom_Dialog_Style);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.instant_alert_dialog_layout, null);
            avatarView = (ImageView) dialogView.findViewById(R.id.iv_chat_head);
            nameView = (TextView) dialogView.findViewById(R.id.tv_chat_name);
            // With no name the layout's own default text stays in place.
            if(!TextUtils.isEmpty(name)){
                nameView.setText(name);
            }
            // Without a URL Glide is not called and the layout's default image remains.
            if(!TextUtils.isEmpty(avatarUrl)){
                // Crops the loaded avatar into a circle.
                com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop());
                com.bumptech.glide.RequestManager glideRequest = com.bumptech.glide.Glide.with(context);
                // The default portrait is shown while loading and also if the load fails.
                glideRequest.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.portrait_default_face)
                                .error(R.drawable.portrait_default_face).centerCrop());

                // Glide loads asynchronously, so the avatar may appear after the dialog is already
                // visible.
                com.bumptech.glide.RequestBuilder<Drawable> lr_photo_b = glideRequest.load(avatarUrl);
                lr_photo_b.apply(options);
                lr_photo_b.into(avatarView);
            }


            final Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
            final Button confirmButton = dialogView.findViewById(R.id.btn_confirm);

            // A null listener makes this button do nothing, not even close the dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            dialog.addContentView(dialogView,
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

            // setContentView replaces the content just added, leaving dialogView as the sole
            // content view.
            dialog.setContentView(dialogView);
            // Only outside touches are blocked; setCancelable is not called, so the back key can
            // still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // Only the width is forced to full screen; the height keeps the theme's value.
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }

            return dialog;
        }
    }
}
