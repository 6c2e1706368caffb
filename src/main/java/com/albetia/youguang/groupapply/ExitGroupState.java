/*
 * Screen for leaving a group, with its texts switched to the disband wording when the entity's
 * action code is 3. The constructor wires the request callbacks and the confirm dialog; the red
 * bottom button shows that dialog, and confirming it calls leaveGroup with the group id. The desc
 * view is a read-only label and text pair that setContent fills. On success the screen toasts,
 * posts the leave event and finishes the Activity.
 */
package com.albetia.youguang.groupapply;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.ToastUtils;

import de.greenrobot.event.EventBus;

public class ExitGroupState extends ApplyStateBase {

  /**
   * Both views stay null until createDescView inflates them; getContent and setContent check for
   * that.
   */
  private TextView nameView;
  private TextView contentView;

  public ExitGroupState(Context context, ApplyEntity entity) {
    super(context, entity);
    init();
  }

  private void init() {
    createLoadingDialog("");
    groupRequest.setListener(
        new ChatGroupHelper.Listener() {
          @Override
          public void onAccesstokenError() {
            dismissLoading();
          }

          @Override
          public void onError() {
            dismissLoading();
          }

          @Override
          public void onPre() {
            showLoading();
          }

          @Override
          public void onSuccess(ChatgroupDetailBean bean) {
            dismissLoading();
            String tip = "\u5df2\u9000\u51fa\u8be5\u7fa4";
            // Code 3 picks the disband text; any other code, including 4 from ApplyStateManager,
            // keeps the leave text.
            if (entity != null && entity.getState() == 3) {
              tip = "\u5df2\u89e3\u6563\u8be5\u7fa4";
            }
            ToastUtils.showShortToast(BaseApplication.getAppContext(), tip);
            EventBus.getDefault()
                .post(new EventBusData(EventBusData.EventAction.GROUPLEAVESUCCESS, ""));
            ((Activity) context).finish();
          }
        });
    // Uses the same code-3 switch as the success toast and the button, so the prompt, button and
    // toast match.
    String tip = "\u662f\u5426\u9000\u51fa\u8be5\u7fa4?";
    if (entity != null && entity.getState() == 3) {
      tip = "\u662f\u5426\u89e3\u6563\u8be5\u7fa4?";
    }
    showConfirmDialog(
        tip,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // getGroupId returns "" rather than null when no id was set.
            groupRequest.leaveGroup(entity.getGroupId());
          }
        });
  }

  @Override
  public void setContent(String content) {
    if (contentView != null) {
      // Null or empty content shows a fixed placeholder instead of a blank line.
      if (TextUtils.isEmpty(content)) {
        contentView.setText("\u6682\u65e0\u7fa4\u4ecb\u7ecd");
      } else {
        contentView.setText(content);
      }
    }
  }

  @Override
  public String getContent() {
    // Returns the trimmed label text, or "" before createDescView has run.
    return nameView != null ? nameView.getText().toString().trim() : "";
  }

  @Override
  public View createBottomView() {
    View bottomView =
        LayoutInflater.from(context).inflate(R.layout.view_applystate_bottom_btn_layout, null);
    Button exitButton = bottomView.findViewById(R.id.submit_btn);
    String btnContent = "\u9000\u51fa\u8be5\u7fa4";
    if (entity != null && entity.getState() == 3) {
      btnContent = "\u89e3\u6563\u8be5\u7fa4";
    }
    exitButton.setText(btnContent);
    exitButton.setBackgroundResource(R.drawable.button_solid_red);
    exitButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            alertDialog.show();
          }
        });
    return bottomView;
  }

  @Override
  public View createDescView() {
    View descView =
        LayoutInflater.from(context).inflate(R.layout.view_normal_userstate_desc_layout, null);
    nameView = descView.findViewById(R.id.item_name);
    nameView.setText("\u7fa4\u4ecb\u7ecd");
    contentView = descView.findViewById(R.id.item_content);
    // Placeholder shown until setContent is called.
    contentView.setText("--");
    return descView;
  }
}
