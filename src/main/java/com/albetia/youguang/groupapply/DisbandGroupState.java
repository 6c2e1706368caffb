/*
 * Screen for disbanding a group. The constructor wires the request callbacks and builds the
 * confirm dialog; the red bottom button shows that dialog, and confirming it sends leaveGroup with
 * the entity's group id. The desc view is a tappable intro item that opens a text editor, and
 * setContent writes text into it. On success the screen posts the leave event and closes its
 * Activity.
 */
package com.albetia.youguang.groupapply;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.EditTextActivityNew;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.EditTextEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.view.commonview.CustomGroupItemView;

import de.greenrobot.event.EventBus;

public class DisbandGroupState extends ApplyStateBase {
  private CustomGroupItemView introItem;

  public DisbandGroupState(Context context, ApplyEntity entity) {
    super(context, entity);
    init();
  }

  private void init() {
    createLoadingDialog("");
    // Set before any request, so onPre and the results drive the loading dialog; each failure path
    // only hides it.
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
            Toast.makeText(BaseApplication.getAppContext(), "\u5df2\u89e3\u6563\u8be5\u7fa4", Toast.LENGTH_SHORT)
                .show();
            // Posted before finish(), which needs context to be an Activity or the cast fails.
            EventBus.getDefault()
                .post(new EventBusData(EventBusData.EventAction.GROUPLEAVESUCCESS, ""));
            ((Activity) context).finish();
          }
        });
    showConfirmDialog(
        "\u662f\u5426\u89e3\u6563\u8be5\u7fa4?",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            groupRequest.leaveGroup(entity.getGroupId());
          }
        });
  }

  @Override
  public String getContent() {
    // Reads introItem, which exists only after createDescView, and returns its name label.
    return introItem.getItemName();
  }

  @Override
  public View createBottomView() {
    View bottomView =
        LayoutInflater.from(context).inflate(R.layout.view_applystate_bottom_btn_layout, null);
    Button exitButton = bottomView.findViewById(R.id.submit_btn);
    exitButton.setText("\u89e3\u6563\u8be5\u7fa4");
    exitButton.setBackgroundResource(R.drawable.button_solid_red);
    exitButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // alertDialog was built in init during construction, so it exists by the time this
            // button can be tapped.
            alertDialog.show();
          }
        });
    return bottomView;
  }

  @Override
  public View createDescView() {
    introItem = new CustomGroupItemView(context);
    introItem.setImageMode(false);
    introItem.setItemName("\u7fa4\u4ecb\u7ecd");
    introItem.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // This local EditTextEntity named entity hides the ApplyEntity field inside this
            // listener.
            EditTextEntity entity =
                new EditTextEntity(introItem.getItemName(), introItem.getItemContent());
            // Accepts any text of 1 to 200 characters; in a Java regex '.' does not match line
            // breaks, so text with a line break inside fails the check.
            entity.setRegex("^.{1,200}$");
            entity.setRegexExplain("\u4e0d\u5f97\u8d85\u8fc7200\u5b57\u7b26");
            EditTextActivityNew.launch(context, entity);
          }
        });
    return introItem;
  }

  @Override
  public void setContent(String content) {
    // Ignored until createDescView has built the item.
    if (introItem != null) {
      introItem.setItemContent(content);
    }
  }

  @Override
  public boolean isEditable() {
    // Reports its content as editable, unlike the base state and ExitGroupState.
    return true;
  }
}
