/*
 * Renders an employee audit message into a list row of a multi-type RecyclerView adapter. The
 * adapter asks isForViewType whether an entity belongs here, inflates the layout from
 * getItemViewLayoutId, and then calls convert to bind it. convert writes the common header fields
 * and resets every detail view. It then walks the entity's extend list of key/value pairs and
 * writes each known key to its view.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class EmployeeAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so an item with a null message type simply matches no
        // delegate here instead of throwing.
        if (TextUtils.equals(item.getMessageType(), "employeeaudit")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        // The header is written for every item. The reset below matters because view holders are
        // reused, and without it a row could show the previous item's title or status.
        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.msg_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type, item.getMessage());

        // Detail fields are cleared first, so a null or empty extend list leaves them empty or
        // hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_recruiting_position, "");
        holder.setText(R.id.tv_num, "");
        holder.setText(R.id.tv_arrival_time, "");
        holder.setText(R.id.tv_apply_reason, "");
        holder.setVisible(R.id.tv_auditStatus, false);
        if(item.getExtend() != null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // Each key must be non-null, because a switch on a null String throws
                // NullPointerException. Unknown keys fall through with no effect, and a repeated
                // key overwrites the earlier value, so the last one wins.
                switch (subItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }
                        break;
                    case "position":
                        holder.setText(R.id.tv_recruiting_position, subItem.getValue());
                        break;
                    case "num":
                        holder.setText(R.id.tv_num, subItem.getValue());
                        break;
                    case "hireDate":
                        // Only the hire date is reformatted, through DateUtil with the date-only
                        // pattern; the other values are shown as sent.
                        holder.setText(R.id.tv_arrival_time, DateUtil.formatDateString(subItem.getValue(), DateUtil.DATE_FORMAT_DATE));
                        break;
                    case "content":
                        holder.setText(R.id.tv_apply_reason, subItem.getValue());
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.tv_auditStatus, false);
                        }

                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.employee_audit_item_layout;
    }
}
