/*
 * Screen for asking to join a group. Its bottom button sends applyToGroup with the group id, and
 * the request callbacks attached in createBottomView drive the loading dialog. On success it opens
 * the group chat only when no admin review is needed, then posts the apply event and closes the
 * Activity.
 */
package com.albetia.youguang.groupapply;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.NoticeTipEntity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.EventBusData;

import de.greenrobot.event.EventBus;

public class JoinGroupApplyState extends ApplyStateBase {

  public JoinGroupApplyState(Context context, ApplyEntity entity) {
    super(context, entity);
    // No confirm dialog here: the join button sends the request directly.
    createLoadingDialog("");
  }

  @Override
  public View createBottomView() {
    View bottomView =
        LayoutInflater.from(context).inflate(R.layout.view_applystate_bottom_btn_layout, null);
    // Unlike the other states, no button text is set here, so the label comes from the layout.
    Button joinButton = bottomView.findViewById(R.id.submit_btn);
    // The listener is set here rather than in the constructor, so createBottomView must run before
    // any request; building the view again replaces the listener.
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
            // Reads the field: the local ChatParamEntity named entity declared just below hides
            // it, which is why the following lines use JoinGroupApplyState.this.entity.
            if (!entity.getAdminAuditFlag()) {
              // 跳到聊天页面
              ChatParamEntity entity =
                  new ChatParamEntity(
                      JoinGroupApplyState.this.entity.getGroupId(),
                      JoinGroupApplyState.this.entity.getGroupName(),
                      2);
              // The chat screen gets the entity's jId as its IM user id, plus a notice tip.
              entity.setImUserId(JoinGroupApplyState.this.entity.getjId());
              entity.setGroupNotice(new NoticeTipEntity("\u4f60\u5df2\u7ecf\u52a0\u5165\u8be5\u7fa4!", "", "1"));
              ChatActivity.launch(context, entity);
            }
            // 广播入群申请事件
            EventBus.getDefault()
                .post(new EventBusData(EventBusData.EventAction.APPLYGROUP, ""));
            ((Activity) context).finish();
          }
        });
    joinButton.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            groupRequest.applyToGroup(entity.getGroupId());
          }
        });
    return bottomView;
  }
}
