/*
 * Binds onboarding audit messages into a list row; isForViewType claims entries whose type is
 * "interviewaudit". convert writes the send time, type label and message, clears the candidate,
 * department and position texts, and hides the title, return block and status. It then applies
 * each extend pair by key in one pass. Keys the switch does not name leave the row unchanged.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 入职审核
 */
public class RecruitmentAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "interviewaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time, DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.msg_type,item.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,item.getMessage());
        // The resets keep a reused row from showing a different candidate's details when this
        // entry lacks the matching keys.
        holder.setText(R.id.tv_candidate,"");
        holder.setText(R.id.tv_department,"");
        holder.setText(R.id.tv_position,"");
        holder.setVisible(R.id.audit_title,false);
        holder.setVisible(R.id.ll_return,false);
        holder.setVisible(R.id.tv_auditStatus,false);
        // Example: [{candidateName:"A"}, {rebackReason:"late"}] fills in the candidate and opens
        // the return block with the reason "late", while department and position stay blank. A
        // repeated key keeps its last value, and a null key would throw NullPointerException from
        // the string switch.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    // Candidate, department and position are written as given, so an empty value
                    // shows a blank.
                    case "candidateName":
                        holder.setText(R.id.tv_candidate,extendItem.getValue());
                        break;
                    case "department":
                        holder.setText(R.id.tv_department,extendItem.getValue());
                        break;
                    case "position":
                        holder.setText(R.id.tv_position,extendItem.getValue());
                        break;
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,extendItem.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }

                        break;
                    case "rebackReason":
                        // tv_return_reason is written only here and never reset, so its old text
                        // stays hidden until a non-empty reason reopens ll_return.
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_return, true);
                            holder.setText(R.id.tv_return_reason, extendItem.getValue());
                        }else{
                            holder.setVisible(R.id.ll_return,false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, extendItem.getValue());
                        }else{
                            holder.setVisible(R.id.tv_auditStatus,false);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.recruitment_approval_item_layout;
    }
}
