/*
 * Binds overtime request messages, type "overtimeaudit", into a list row through the delegate's
 * three methods: isForViewType claims the entry, getItemViewLayoutId supplies the layout, and
 * convert fills it. convert writes the send time and message, hides the title and status, and
 * blanks the start, end, duration and reason texts. It then walks the extend pairs and sets only
 * the views whose keys it knows.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 加班申请
 */
public class OvertimeAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "overtimeaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time,DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type,item.getMessage());
        // The resets come first because a reused row can still show the last entry's title, status
        // or times; without them, a message lacking a key would inherit another entry's value.
        holder.setVisible(R.id.audit_title,false);
        holder.setVisible(R.id.tv_auditStatus,false);
        holder.setText(R.id.tv_start_time,"");
        holder.setText(R.id.tv_end_time,"");
        holder.setText(R.id.tv_overtime_time,"");
        holder.setText(R.id.tv_overtime_reason,"");
        // Title and auditStatus are shown only for non-empty values, while the four time and
        // reason keys are written as given, so an empty value leaves a blank. Example:
        // {beginTime:"09:00", endTime:"", title:"X"} shows title X, start 09:00 and an empty end.
        // A null key would throw NullPointerException in the switch.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,extendItem.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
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
                    case "beginTime":
                        holder.setText(R.id.tv_start_time,extendItem.getValue());
                        break;
                    case "endTime":
                        holder.setText(R.id.tv_end_time,extendItem.getValue());
                        break;
                    case "duration":
                        holder.setText(R.id.tv_overtime_time,extendItem.getValue());
                        break;
                    case "content":
                        holder.setText(R.id.tv_overtime_reason,extendItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.overtime_audit_item_layout;
    }
}
