/*
 * Small wrap-content popup holding two buttons whose text and click listeners callers set through
 * setEditAction and setDeleteAction. Neither action dismisses the popup, so a caller's listener
 * must call dismiss itself. It uses a transparent background and sets no animation style.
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

public class SpinnerEditDeletePopup extends PopupWindow{
    private View rootView;
    private Button editButton,deleteButton;
    public SpinnerEditDeletePopup(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.spinner_pop,null);
        editButton = (Button) rootView.findViewById(R.id.btn_edit);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        setupWindow();
    }

    /**
     * The title replaces the layout's text, and the listener replaces any earlier one on this
     * button.
     */
    public void setEditAction(String title,View.OnClickListener listener) {
        editButton.setText(title);
        editButton.setOnClickListener(listener);
    }

    public void setDeleteAction(String title,View.OnClickListener listener) {
        deleteButton.setText(title);
        deleteButton.setOnClickListener(listener);
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Inside the wrapped window, only touches above the panel dismiss. Taps beyond the
                // window rely on the outside-touch setting.
                int popLayoutTop = rootView.findViewById(R.id.pop_layout).getTop();
                int eventY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < popLayoutTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        setContentView(rootView);
        // Wrap-content sizing keeps the window the size of the two buttons, unlike the full-screen
        // popups.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // PopupWindow needs a background drawable to dismiss on outside touches on older Android
        // versions, so a fully transparent one is set.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
    }
}
