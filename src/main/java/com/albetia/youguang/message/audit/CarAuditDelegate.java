/*
 * Turns one car-use audit message into a list row through the ItemViewDelegate methods. convert
 * sets the header from the message, clears the vehicle detail views, then maps each extend item by
 * key onto one view, so the last item for a key decides what is shown. Unlike the other detail
 * fields, the title and the audit status are hidden by default and are shown only for non-empty
 * values.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class CarAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Matches only the exact type "caraudit". A null type yields false.
        if (TextUtils.equals(data.getMessageType(), "caraudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageEntity, int position) {
        // Header views are rewritten on each bind, so they are not part of the reset below.
        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(messageEntity.getSendDate()));
        holder.setText(R.id.msg_type, messageEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type, messageEntity.getMessage());
        // The vehicle detail rows are cleared first, so with no extend data they stay
        // empty or hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_car_type, "");
        holder.setText(R.id.tv_car_num, "");
        holder.setText(R.id.tv_use_time, "");
        holder.setText(R.id.tv_return_time, "");
        holder.setText(R.id.tv_use_reason, "");
        holder.setVisible(R.id.tv_auditStatus, false);
        // The null test stops the for-each from throwing when there is no extend list. Items are
        // then applied in list order.
        if (messageEntity.getExtend() != null && messageEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : messageEntity.getExtend()) {
                // Each item needs a non-null key, because a String switch on null throws. Unknown
                // keys fall through and change nothing.
                switch (extendItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }

                        break;
                    // Car type and plate number are written without a check, so an empty value
                    // blanks the view rather than hiding it.
                    case "carType":
                        holder.setText(R.id.tv_car_type, extendItem.getValue());
                        break;
                    case "num":
                        holder.setText(R.id.tv_car_num, extendItem.getValue());
                        break;
                    // Begin and end times are shown exactly as received, with no date formatting.
                    case "beginTime":
                        holder.setText(R.id.tv_use_time, extendItem.getValue());
                        break;
                    case "endTime":
                        holder.setText(R.id.tv_return_time, extendItem.getValue());
                        break;
                    case "content":
                        holder.setText(R.id.tv_use_reason, extendItem.getValue());
                        break;
                    // An empty status hides the view, so a later empty item can undo an earlier
                    // one.
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.tv_auditStatus, false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The row layout must contain every view id that convert sets.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.use_car_audit_item_layout;
    }
}
