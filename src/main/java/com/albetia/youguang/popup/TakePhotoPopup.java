/*
 * Bottom sheet offering take photo, pick photo, save photo, select file and select cloud buttons,
 * all routed to one click listener from the caller, plus a cancel button. The cancel button and
 * taps above the panel both call notifyCancel before dismissing, so the CancelListener hears only
 * those two paths. Action buttons do not dismiss or notify. The hide methods and setCloudVisible
 * remove options with GONE, so the remaining buttons close up.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.albetia.youguang.R;

public class TakePhotoPopup extends PopupWindow{
    private View rootView;
    private Button takePhotoButton,selectFileButton,pickPhotoButton,savePhotoButton,cancelButton,selectCloudButton;
    private View divider2,divider3;
    /**
     * Null until setCancelListener is called; notifyCancel checks for that.
     */
    private CancelListener cancelListener;
    public TakePhotoPopup(Context context,View.OnClickListener clickListener){
        rootView = LayoutInflater.from(context).inflate(R.layout.take_photo_pop,null);
        takePhotoButton = (Button) rootView.findViewById(R.id.btn_take_photo);
        selectFileButton = (Button) rootView.findViewById(R.id.btn_select_file);
        pickPhotoButton = (Button) rootView.findViewById(R.id.btn_pick_photo);
        savePhotoButton = (Button) rootView.findViewById(R.id.btn_save_photo);
        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        selectCloudButton = (Button) rootView.findViewById(R.id.btn_select_cloud);
        divider2 = rootView.findViewById(R.id.divider_line2);
        divider3 = rootView.findViewById(R.id.divider_line3);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies before dismissing, so the listener runs while the popup is still
                // showing.
                notifyCancel();
                dismiss();
            }
        });
        // All five action buttons share one listener, which must tell them apart by view id and
        // dismiss the popup itself if needed.
        pickPhotoButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
        savePhotoButton.setOnClickListener(clickListener);
        selectFileButton.setOnClickListener(clickListener);
        selectCloudButton.setOnClickListener(clickListener);
        setupWindow();
    }

    private void notifyCancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Called by the constructor; calling it again applies the same settings and replaces the touch
     * handler.
     */
    public void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int popLayoutTop = rootView.findViewById(R.id.pop_layout).getTop();
                int eventY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < popLayoutTop) {
                        // A tap above the panel counts as a cancel, matching the cancel button.
                        notifyCancel();
                        dismiss();
                    }
                }
                return true;
            }
        });

        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * 隐藏保存照片按钮
     */
    public void hideSavePhoto(){
        savePhotoButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏选取文件按钮
     */
    public void hideSelectFile(){
        selectFileButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏拍照按钮
     */
    public void hideTakePhoto(){
        takePhotoButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏分割线
     */
    public void hideDividers() {
        // Only the second and third dividers are held, so any other divider in the layout stays
        // visible.
        divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
    }

    /**
     * 隐藏选取照片按钮
     */
    public void hidePickPhoto(){
        pickPhotoButton.setVisibility(View.GONE);
    }

    public void setCloudVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hiding the cloud option also frees its space.
        selectCloudButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
