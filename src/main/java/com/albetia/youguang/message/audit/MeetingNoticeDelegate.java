/*
 * Renders a meeting notice into a list row. The send time and message head the row, and the extend
 * entries supply the title, begin and end time, and address. Unlike the audit rows, it has no
 * status or message type label.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class MeetingNoticeDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so a null message type is simply not matched here.
        if (TextUtils.equals(item.getMessageType(), "meetingnotice")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type, item.getMessage());

        // The title is hidden and the other texts cleared so that a reused holder shows nothing
        // from an earlier item when keys are missing.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_start_time, "");
        holder.setText(R.id.tv_end_time, "");
        holder.setText(R.id.tv_meeting_address, "");
        if(item.getExtend() != null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                switch (subItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }
                        break;
                    case "beginTime":
                        // Begin and end values are reformatted to minute precision through
                        // DateUtil and prefixed with the start and end labels. A missing beginTime
                        // therefore leaves the text fully empty rather than showing a bare label.
                        holder.setText(R.id.tv_start_time, "开始 " + DateUtil.formatDateString(subItem.getValue(), DateUtil.DATE_FORMAT_MINUTE));
                        break;
                    case "endTime":
                        holder.setText(R.id.tv_end_time, "结束 " + DateUtil.formatDateString(subItem.getValue(), DateUtil.DATE_FORMAT_MINUTE));
                        break;
                    case "address":
                        holder.setText(R.id.tv_meeting_address, subItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.meeting_notice_item_layout;
    }
}
