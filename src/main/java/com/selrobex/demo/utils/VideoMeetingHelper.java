package com.selrobex.demo.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.PopupWindow;

public class VideoMeetingHelper {


    private static Context mContext;
    private static VideoMeetingHelper mInstance = null;

    private String commentContent;// 评论的内容
    private EditText et_msg;
    private PopupWindow mPopupWindow;
    /**
     * The first caller's context is kept for the lifetime of the process; later calls ignore their
     * argument.
     */
    public static VideoMeetingHelper getInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new VideoMeetingHelper();
        }
        return (mInstance);
    }

    /**
     * Treats a hidden strip of more than 300 pixels below the visible frame as the soft keyboard
     * being shown; otherwise any open popup is dismissed.
     */
    public ViewTreeObserver.OnGlobalLayoutListener getLisener(final View mainView){
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mainInvisibleHeight = mainView.getRootView()
                        .getHeight() - mainView.getHeight();
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                mainView.getWindowVisibleDisplayFrame(r);

                // get screen height and calculate the difference with the
                // usable area from the r
                int height = mainView.getRootView().getHeight() - r.bottom;


                // if the hidden part of the screen is taller than 300px
                if (height > 300) {
                    // if keyboard is visible
                    if (et_msg != null) {
                        et_msg.setHint("说点什么");
                    }
                } else {
                    if(mPopupWindow != null && mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                }

            }
        };
    }
}
