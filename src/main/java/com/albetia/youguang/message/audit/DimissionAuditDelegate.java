/*
 * Renders a dimission audit message as a list row for the message type "dimissionaudit". convert
 * writes the send date, type label and message text, hides the title, return-reason block, status
 * and position views, and clears the three date fields before applying the extend entries. Title,
 * return reason, status and position each become visible only for a non-empty value. The three
 * date keys pass their values through DateUtil.formatDate, the same helper used for the send date.
 * Because everything is reset first, a recycled row shows nothing from a previous message.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 离职审核消息详情
 */

public class DimissionAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Case-sensitive exact match against "dimissionaudit"; a null type returns false.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "dimissionaudit")){
            return true;
        }
        return false;
    }

    /**
     * Entries are applied in list order, so a later entry with the same key overwrites the effect
     * of an earlier one. Unknown keys are ignored.
     */
    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {

        holder.setText(R.id. dimissionaudit_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.dimissionaudit_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_dimissionaudit_type,messageSystemEntity.getMessage());

        holder.setVisible(R.id.dimissionaudit_title,false);
        holder.setVisible(R.id.ll_dimissionaudit_refuse,false);
        holder.setVisible(R.id.dimissionaudit_auditStatus,false);
        holder.setVisible(R.id.dimissionaudit_position,false);
        holder.setText(R.id.dimissionaudit_hire_date,"");
        holder.setText(R.id.dimissionaudit_end_date,"");
        holder.setText(R.id.dimissionaudit_last_data,"");
        // If the list is null or empty, only the header is filled and every detail stays hidden or
        // blank.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.dimissionaudit_title,true);
                            holder.setText(R.id.dimissionaudit_title,item.getValue());
                        }else{
                            holder.setVisible(R.id.dimissionaudit_title,false);
                        }
                        break;
                    case "rebackReason"://回退原因：
                        if (!TextUtils.isEmpty(item.getValue())){
                            // dimissionaudit_refuse_reason is not cleared in the reset, but its
                            // container is hidden there and is only shown in the same step that
                            // writes new text.
                            holder.setVisible(R.id.ll_dimissionaudit_refuse,true);
                            holder.setText(R.id.dimissionaudit_refuse_reason,item.getValue());
                        }else{
                            holder.setVisible(R.id.ll_dimissionaudit_refuse,false);
                        }
                        break;
                    case "auditStatus"://审批状态
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.dimissionaudit_auditStatus,true);
                            holder.setText(R.id.dimissionaudit_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.dimissionaudit_auditStatus,false);
                        }
                        break;
                    // The position view is reset by visibility, not by clearing its text, so an
                    // empty value hides any position shown by an earlier entry.
                    case "position":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.dimissionaudit_position,true);
                            holder.setText(R.id.dimissionaudit_position,item.getValue());
                        }else{
                            holder.setVisible(R.id.dimissionaudit_position,false);
                        }
                        break;
                    // Keeps the date, e.g. "2020-01-05 08:00:00" becomes "2020-01-05". A value
                    // that is no date is shown as it is.
                    case "hireDate":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setText(R.id.dimissionaudit_hire_date,DateUtil.formatDate(item.getValue()));
                        }

                        break;
                    // Same date as hireDate.
                    case "contractEndDate":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setText(R.id.dimissionaudit_end_date,DateUtil.formatDate(item.getValue()));
                        }
                        break;
                    // Same date. An empty value leaves the cleared text.
                    case "dimissionDate":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setText(R.id.dimissionaudit_last_data,DateUtil.formatDate(item.getValue()));
                        }
                        break;
                }
            }
        }
    }

    /**
     * The layout must contain every id written by convert.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_dimissionaudit_item;
    }
}
