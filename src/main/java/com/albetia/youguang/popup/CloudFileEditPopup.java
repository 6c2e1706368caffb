/*
 * Shows a full-screen action sheet for one cloud file with send, rename and delete buttons. The
 * caller sets the file bean, file name, title and action listener through the setters before the
 * user taps, and each button reads those fields at click time. Send builds a ShareContentEntity
 * from the bean and hands it to ShareHelper. Rename and delete each open a
 * CloudFileOperationDialog that receives the listener and uses fileName as the file id.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.helper.ShareHelper;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.view.dialog.CloudFileOperationDialog;

public class CloudFileEditPopup extends PopupWindow {
    private Context context;
    private View rootView;
    private Button sendButton;
    private Button renameButton;
    private Button deleteButton;
    /**
     * Passed unchanged to each operation dialog; it is still null if setActionListener was never
     * called.
     */
    private CloudFileHelper listener;
    private String fileName;
    private CloudFileBean fileBean;
    /**
     * Display title of the file, used as the share text or title and as the original name when
     * renaming.
     */
    private String title;

    public CloudFileEditPopup(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_file_edit, null);
        this.context = context;
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        renameButton = (Button) rootView.findViewById(R.id.btn_rename);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        setButtonListeners();
        initView();
    }

    private void setButtonListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the null check, so a tap with no bean set only
                // dismisses.
                dismiss();
                if (fileBean == null) { return; }
                ShareContentEntity entity = new ShareContentEntity();
                String type = fileBean.getFileType();
                // fileType "0" shares the URLs as an image with share type 2, "1" as a URL with
                // type 6, and any other value, null included, as type 8 with the title and a
                // bracketed prefix on the text.
                if (TextUtils.equals("0", type)) {
                    entity.setShareType(2);
                    entity.setImageUrl(fileBean.getFileUrls());
                    entity.setText(title);
                } else if (TextUtils.equals("1", type)) {
                    entity.setShareType(6);
                    entity.setUrl(fileBean.getFileUrls());
                    entity.setText(title);
                } else {
                    entity.setShareType(8);
                    entity.setUrl(fileBean.getFileUrls());
                    entity.setTitle(title);
                    entity.setText("[文件]" + title);
                }
                // File sizes are copied in every branch.
                entity.setFileSizes(fileBean.getFileSizes());
                ShareHelper.getInstance().openAddress(context, entity);
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showRenameDialog();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showDeleteDialog();
            }
        });
    }

    private void showDeleteDialog() {
        CloudFileOperationDialog deleteDialog = new CloudFileOperationDialog(context);
        deleteDialog.setListener(listener);
        // fileName, not a value from the bean, is what the dialog receives as the file id.
        deleteDialog.setFileId(fileName);
        deleteDialog.setMessage("删除此文件？");
        deleteDialog.setType(CloudFileOperationDialog.TYPE.DELETE);
        deleteDialog.create().show();
    }

    private void showRenameDialog() {
        CloudFileOperationDialog renameDialog = new CloudFileOperationDialog(context);
        renameDialog.setListener(listener);
        renameDialog.setFileId(fileName);
        // The current title is passed as the original name for the rename input.
        renameDialog.setOriginalName(title);
        renameDialog.setMessage("重命名");
        renameDialog.setType(CloudFileOperationDialog.TYPE.INPUT);
        renameDialog.create().show();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void initView() {
        setOutsideTouchable(true);
        // Dismiss when the user taps above the popup content
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The same rule as the other popups applies: an ACTION_UP above pop_layout's top
                // dismisses, and all touches are consumed.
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
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));
        setAnimationStyle(R.style.take_photo_anim);
    }

    public void setFileBean(CloudFileBean bean) {
        this.fileBean = bean;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public void setActionListener(CloudFileHelper helper) {
        this.listener = helper;
    }
}
