/*
 * Renders one position-change audit message as a list row, claimed by isForViewType for the
 * message type "changepositionaudit". convert writes the send date and message text and clears the
 * applicant, transferee, before and after position and change date fields. It also hides the title
 * and status views, then fills each view from the matching extend entry. Resetting before the loop
 * keeps a recycled row from showing values of an earlier message.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 调岗申请消息详情
 */

public class ChangePositionDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match; a null message type never equals the literal.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "changepositionaudit")){
            return true;
        }
        return false;
    }

    /**
     * Extend entries are applied in list order, so for a repeated key the last entry decides what
     * is shown. Keys not listed in the switch leave the row unchanged.
     */
    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());

        holder.setVisible(R.id.audit_title,false);
        holder.setText(R.id.tv_apply_person,"");
        holder.setText(R.id.tv_change_person,"");
        holder.setText(R.id.tv_change_after,"");
        holder.setText(R.id.tv_change_before,"");
        holder.setText(R.id.tv_change_time,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        // With no extend entries the row keeps the cleared text and the hidden title and status.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
                    // Plain text keys are copied as they come, including empty values, which leave
                    // the field blank.
                    case "username"://申请人
                        holder.setText(R.id.tv_apply_person,item.getValue());
                        break;
                    case "targetName"://调入人员
                        holder.setText(R.id.tv_change_person,item.getValue());
                        break;
                    case "afterOffAndPosi"://调入岗位
                        holder.setText(R.id.tv_change_after,item.getValue());
                        break;
                    case "exOffAndPosi"://调出岗位
                        holder.setText(R.id.tv_change_before,item.getValue());
                        break;
                    case "changeDate"://调岗时间
                        holder.setText(R.id.tv_change_time,item.getValue());
                        break;
                    // The status view only appears for a non-empty value; an empty one hides it
                    // again even if an earlier entry showed it.
                    case "auditStatus":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.tv_auditStatus,true);
                            holder.setText(R.id.tv_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.tv_auditStatus,false);
                        }
                        break;
                }
            }
        }

    }

    /**
     * The inflated layout must hold every id that convert writes.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.change_position_audit_item_layout;
    }
}
