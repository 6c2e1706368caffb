/*
 * Renders an outsidesignnotice message into its own row layout. convert writes the time, type
 * label and message, then hides or clears all detail views and applies the extend key/value
 * entries in order. The content entry, not a title entry, fills the title view. The place, status
 * and refusal views are shown only for non-empty values.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class OutsideSignNoticeDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so a null message type is simply not matched here.
        if (TextUtils.equals(item.getMessageType(), "outsidesignnotice")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.outsignnotice_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.outsignnotice_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_outsignnotice_type, item.getMessage());

        // All four optional views start hidden, so on a reused holder they reappear only when this
        // item carries a non-empty value for them.
        holder.setVisible(R.id.outsignnotice_title, false);
        holder.setVisible(R.id.outsignnotice_auditStatus, false);
        holder.setVisible(R.id.outsignnotice_place, false);
        holder.setVisible(R.id.ll_outsignnotice_refuse, false);
        holder.setText(R.id.outsignnotice_end_time, "");
        holder.setText(R.id.outsignnotice_start_time, "");
        holder.setText(R.id.outsignnotice_person, "");
        if(item.getExtend() != null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // A null key would make the String switch throw NullPointerException. Unknown keys
                // are skipped, and a repeated key overwrites the earlier value.
                switch (subItem.getKey()) {
                    case "content":
                        // The content value goes to the title view, and an empty content hides it.
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.outsignnotice_title, true);
                            holder.setText(R.id.outsignnotice_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.outsignnotice_title, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.outsignnotice_auditStatus, true);
                            holder.setText(R.id.outsignnotice_auditStatus, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.outsignnotice_auditStatus, false);
                        }
                        break;
                    case "outsideAddress":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.outsignnotice_place, true);
                            holder.setText(R.id.outsignnotice_place, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.outsignnotice_place, false);
                        }
                        break;
                    case "rebackReason":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.ll_outsignnotice_refuse, true);
                            holder.setText(R.id.outsignnotice_refuse_reason, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_outsignnotice_refuse, false);
                        }
                        break;
                    case "endTime":
                        // The end time is written even when empty. The begin time below skips
                        // empty values and keeps the cleared text.
                        holder.setText(R.id.outsignnotice_end_time, subItem.getValue());
                        break;
                    case "beginTime":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            // With beginTime entries "A" and then an empty one, the start text
                            // stays "A". The same two endTime entries would leave the end text
                            // empty, since endTime writes unconditionally.
                            holder.setText(R.id.outsignnotice_start_time, subItem.getValue());
                        }
                        break;
                    case "peerNames":
                        // Peer names are written as received, including empty values.
                        holder.setText(R.id.outsignnotice_person, subItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        // This layout must hold the outsignnotice view ids used in convert.
        return R.layout.message_system_outsignnotice_item_layout;
    }
}
