/*
 * Shows a full-screen sheet offering to send from a PC, pick a local file, or cancel, and each
 * choice closes the popup first. Sending from a PC launches CloudFileUploadActivity directly.
 * Picking a local file is delegated to the CloudFileHelper set through setListener and does
 * nothing if none was set.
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
import com.albetia.youguang.activity.CloudFileUploadActivity;
import com.albetia.youguang.helper.CloudFileHelper;

public class CloudFileUploadPopup extends PopupWindow {
    private Context context;
    private View rootView;
    private Button sendPcButton;
    private Button localFileButton;
    private Button cancelButton;
    /**
     * Optional; only the local-file button uses it.
     */
    private CloudFileHelper listener;

    public CloudFileUploadPopup(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_file_upload_view, null);
        this.context = context;
        sendPcButton = (Button) rootView.findViewById(R.id.btn_send_pc);
        localFileButton = (Button) rootView.findViewById(R.id.btn_local_file);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        setButtonListeners();
        initView();
    }

    private void setButtonListeners() {
        sendPcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                CloudFileUploadActivity.launch(context);
            }
        });
        localFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) { listener.startFilePick(); }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
    }

    private void initView() {
        setOutsideTouchable(true);
        // Dismiss when the user taps above the popup content
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses on an ACTION_UP above the top of pop_layout, for example a lift at y
                // 200 when the content starts at y 500; every touch is consumed.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) { dismiss(); }
                return true;
            }
        });
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Translucent black dims the screen around the sheet.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));
        setAnimationStyle(R.style.take_photo_anim);
    }

    public void setListener(CloudFileHelper helper) {
        this.listener = helper;
    }
}
