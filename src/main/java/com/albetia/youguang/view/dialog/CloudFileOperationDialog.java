/*
 * Builds a confirmation dialog for a single cloud file that either deletes it or renames it,
 * depending on the chosen TYPE. The caller sets the file id, the current name, an optional message
 * and a CloudFileHelper, then calls create, which returns a full-width CommonAlertDialog.
 * Confirming dismisses the dialog, then calls deleteFile or renameFile on the helper, and finally
 * the positive listener if one is set.
 */
package com.albetia.youguang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.util.ToastUtils;

public class CloudFileOperationDialog {
    private Context       context;
    /**
     * Defaults to DELETE in the constructor, so a dialog built without setType asks for deletion.
     */
    private TYPE type;
    private CloudFileHelper listener;
    private EditText      inputView;
    private TextView      contentView,titleView;
    private String message,fileId,originalName;
    /**
     * No setters assign these, so they stay null and their calls are skipped unless assigned
     * elsewhere in the class.
     */
    private DialogInterface.OnClickListener positiveListener,negativeListener;

    public CloudFileOperationDialog(Context context) {
        this.context = context;
        this.type = TYPE.DELETE;
    }

    public void setFileId(String id){
        this.fileId=id;
    }

    public void setOriginalName(String name){
        this.originalName=name;
    }

    public CloudFileOperationDialog setMessage(String message) {
        // Null or empty becomes "", which create treats like no message and leaves the layout's
        // text.
        if (TextUtils.isEmpty(message)) {
            this.message = "";
        } else {
            this.message = message;
        }
        return this;
    }

    public void setListener(CloudFileHelper listener) {
        this.listener = listener;
    }

    public CloudFileOperationDialog setType(TYPE type) {
        this.type = type;
        return this;
    }

    /**
     * Rebuilds the views on each call and stores them in the fields, so the listeners read the
     * input view of the latest dialog.
     */
    public CommonAlertDialog create() {
        CommonAlertDialog dialog = new CommonAlertDialog(context, R.style.Custom_Dialog_Style);
        View layout = LayoutInflater.from(context).inflate(R.layout.common_cloud_file_dialog_layout, null);
        contentView = layout.findViewById(R.id.tv_content);
        titleView=layout.findViewById(R.id.tv_title);
        inputView=layout.findViewById(R.id.edt_input);
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
        Button cancel = layout.findViewById(R.id.btn_cancel);
        Button confirm = layout.findViewById(R.id.btn_confirm);
        // DELETE shows the message with the input hidden; any other type hides the message and
        // shows the input prefilled with the current name.
        if(type==TYPE.DELETE){
            titleView.setText("提示");
            contentView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
        }else{
            titleView.setText("重命名");
            contentView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            inputView.setText(originalName);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Without a helper no file action runs, but the positive listener is still
                    // called.
                    if (listener != null) {
                        if (type == TYPE.DELETE) {
                            listener.deleteFile(fileId);
                        } else {
                            // An empty new name shows a toast and returns, so neither renameFile
                            // nor the positive listener runs for that click.
                            if(TextUtils.isEmpty(inputView.getText().toString())){
                                ToastUtils.showShortToast(context,"文件名不能为空");
                                return ;
                            }
                            listener.renameFile(fileId,inputView.getText().toString());
                        }
                    }
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Touches outside are ignored; the dialog closes through its buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        return dialog;
    }

    /**
     * Mode of the dialog: INPUT renames, DELETE removes.
     */
    public enum TYPE {
        INPUT, DELETE
    }
}
