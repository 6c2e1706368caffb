/*
 * Row delegate for a multi-type list that takes the system messages whose type is exactly
 * "regularaudit". convert fills regular_audit_item_layout with the send time and message text,
 * then reads the message's key/value extend list. Each known key goes to its own field: title,
 * position, hire date, start date, end date and audit status. getItemViewLayoutId gives the layout
 * the list inflates for these rows.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 转正审核
 */

public class RegularAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is true for null and null, but a null type never equals "regularaudit",
        // so a null type is never claimed.
        if (TextUtils.equals(item.getMessageType(), "regularaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type,item.getMessage());
        // The other fields are cleared first, so with no extend items they stay empty or hidden.
        holder.setVisible(R.id.audit_title,false);
        holder.setText(R.id.tv_position,"");
        holder.setText(R.id.tv_entry_time,"");
        holder.setText(R.id.tv_start_time,"");
        holder.setText(R.id.tv_end_time,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        // With a null or empty extend list, the row keeps the cleared fields and shows only the
        // time and message.
        if (item.getExtend() == null || item.getExtend().size() <= 0){return;}
        // Entries are applied in list order, so a repeated key ends with its last value shown;
        // keys not listed in the switch are ignored.
        for (MessageSystemEntity.ExtendItem extendItem:item.getExtend()){
            switch (extendItem.getKey()) {
                case "title":
                    if (TextUtils.isEmpty(extendItem.getValue())){
                        holder.setVisible(R.id.audit_title,false);
                    }else {
                        holder.setVisible(R.id.audit_title,true);
                        holder.setText(R.id.audit_title,extendItem.getValue());
                    }
                    break;
                case "position":
                    holder.setText(R.id.tv_position,extendItem.getValue());
                    break;
                case "hireDate":
                    // The hire, start and end date values are reformatted through DateUtil with
                    // DATE_FORMAT_DATE before they are shown.
                    holder.setText(R.id.tv_entry_time,DateUtil.formatDateString(extendItem.getValue(),DateUtil.DATE_FORMAT_DATE));
                    break;
                case "beginTime":
                    holder.setText(R.id.tv_start_time,DateUtil.formatDateString(extendItem.getValue(),DateUtil.DATE_FORMAT_DATE));
                    break;
                case "endTime":
                    holder.setText(R.id.tv_end_time,DateUtil.formatDateString(extendItem.getValue(),DateUtil.DATE_FORMAT_DATE));
                    break;
                // The status view is shown only for a non-empty value; an empty value hides it
                // again.
                case "auditStatus":
                    if (!TextUtils.isEmpty(extendItem.getValue())){
                        holder.setVisible(R.id.tv_auditStatus,true);
                        holder.setText(R.id.tv_auditStatus,extendItem.getValue());
                    }else{
                        holder.setVisible(R.id.tv_auditStatus,false);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.regular_audit_item_layout;
    }
}
