/*
 * Screen where a reviewer accepts or refuses a join request. Two bottom buttons send
 * handleApplyFeedback with the sender id and the choice. The callbacks set in init show loading,
 * and on success they toast the outcome, close the Activity and post the handled event.
 */
package com.albetia.youguang.groupapply;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.EventBusData;

import de.greenrobot.event.EventBus;

public class ReviewApplyState extends ApplyStateBase {
  /**
   * The last choice sent; onSuccess reads it to pick the toast, so it must be set before the
   * request starts.
   */
  private boolean agreed;

  public ReviewApplyState(Context context, ApplyEntity entity) {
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
            if (agreed) {
              Toast.makeText(BaseApplication.getAppContext(), "\u5df2\u540c\u610f", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(BaseApplication.getAppContext(), "\u5df2\u62d2\u7edd", Toast.LENGTH_SHORT).show();
            }
            ((Activity) context).finish();
            // Posted after finish(); finish() only schedules the close, so this line still runs.
            EventBus.getDefault()
                .post(new EventBusData(EventBusData.EventAction.HANDLAPPLY, ""));
          }
        });
  }

  @Override
  public View createBottomView() {
    View bottomView =
        LayoutInflater.from(context).inflate(R.layout.view_applystate_bottom_btn_layout, null);
    Button joinButton = bottomView.findViewById(R.id.submit_btn);
    joinButton.setText("\u540c\u610f\u52a0\u5165");
    Button refuseButton = bottomView.findViewById(R.id.refuse_btn);
    // Only this screen makes the refuse button visible; the other states leave it as the layout
    // has it.
    refuseButton.setVisibility(View.VISIBLE);
    joinButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Set before the call so the success toast matches this choice.
            agreed = true;
            groupRequest.handleApplyFeedback(entity.getSendId(), agreed);
          }
        });
    refuseButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Same request as accepting, with false sent as the decision.
            agreed = false;
            groupRequest.handleApplyFeedback(entity.getSendId(), agreed);
          }
        });
    return bottomView;
  }
}
