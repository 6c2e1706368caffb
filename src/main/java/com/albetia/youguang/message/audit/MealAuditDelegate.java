/*
 * Renders a meal audit message into a list row. convert writes the send time and message, resets
 * the count, time, type, title and status views, and then fills them from the extend key/value
 * list. The adapter chooses this delegate through isForViewType and inflates the layout named by
 * getItemViewLayoutId.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class MealAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so a null message type is simply not matched here.
        if (TextUtils.equals(item.getMessageType(), "mealaudit")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type, item.getMessage());
        // The status is hidden first because holders are reused; only a non-empty auditStatus
        // entry shows it again.
        holder.setVisible(R.id.tv_auditStatus, false);

        // The title, count, time and type views are cleared first, so a null or empty extend list
        // leaves them empty or hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_num, "");
        holder.setText(R.id.tv_start_time, "");
        holder.setText(R.id.tv_end_time, "");
        holder.setText(R.id.tv_type, "");
        if(item.getExtend() !=null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // A null key would make the String switch throw NullPointerException. Unknown keys
                // are skipped, and a repeated key overwrites the earlier value.
                switch (subItem.getKey()) {
                    case "title":
                        // An empty title hides the view, so a later empty title entry hides a
                        // title shown by an earlier one.
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }
                        break;
                    case "num":
                        holder.setText(R.id.tv_num, subItem.getValue());
                        break;
                    case "beginTime":
                        // Begin and end times are shown exactly as sent, with no DateUtil
                        // formatting, unlike the meeting notice row.
                        holder.setText(R.id.tv_start_time, subItem.getValue());
                        break;
                    case "endTime":
                        holder.setText(R.id.tv_end_time, subItem.getValue());
                        break;
                    case "mealType":
                        holder.setText(R.id.tv_type, subItem.getValue());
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
        return R.layout.meal_audit_item_layout;
    }
}
