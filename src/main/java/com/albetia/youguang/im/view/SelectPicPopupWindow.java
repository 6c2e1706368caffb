/*
 * Inflates select_pic_popup as a full-width popup as high as its content. The two send buttons
 * share the caller's listener, which tells them apart by view id; cancel only dismisses.
 */
package com.albetia.youguang.im.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.albetia.youguang.R;

/** The circle's "+": post text (btn_send_text) or pictures (btn_send_picture), or cancel. */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
        // For these two buttons, dismissing the popup is left to the caller's listener.
        view.findViewById(R.id.btn_send_text).setOnClickListener(listener);
        view.findViewById(R.id.btn_send_picture).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input and the back key closes it.
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
