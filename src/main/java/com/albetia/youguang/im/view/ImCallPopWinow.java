/*
 * A full-width popup inflated from im_call_popup whose three buttons all report to one click
 * listener, which tells them apart by view id.
 */
package com.albetia.youguang.im.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.albetia.youguang.R;

/** A single chat's call choice: voice call (btn_pick_photo), video call (btn_save_photo), cancel (btn_take_photo). */
public class ImCallPopWinow extends PopupWindow {

    public ImCallPopWinow(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_call_popup, null);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_save_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so Back or a touch outside dismisses the popup; the background drawable set
        // below is what lets older Android versions dismiss it on an outside touch.
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
