/*
 * Turns one schedule-notice system message into a list row through the ItemViewDelegate methods.
 * convert writes the send time and message text, hides the title, blanks the start and end time
 * rows, then fills them from the extend items by key in list order. Unlike the audit rows, there
 * is no refusal or audit status here, and the two times are reformatted before display.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class ScheduleNoticeDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Only the exact type "schedulenotice" matches. A null type gives false.
        if (TextUtils.equals(data.getMessageType(), "schedulenotice")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity scheduleEntity, int position) {
        // No message-type label is set, so the header is just the relative send time and the
        // message text.
        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(scheduleEntity.getSendDate()));
        holder.setText(R.id.tv_audit_type, scheduleEntity.getMessage());

        // The title and time rows are cleared first, so without extend data they stay
        // empty or hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_start_time, "");
        holder.setText(R.id.tv_end_time, "");
        // The null test keeps the for-each from throwing when there is no extend list.
        if (scheduleEntity.getExtend() != null && scheduleEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : scheduleEntity.getExtend()) {
                // Each item's key must be non-null, since a String switch on null throws. Unknown
                // keys are ignored.
                switch (extendItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }

                        break;
                    case "beginTime":
                        // The value goes through DateUtil.formatDateString with the minute format
                        // and gets a fixed start label. The label is added even for an empty
                        // value, so the row is never fully blank once the key is present.
                        holder.setText(R.id.tv_start_time, "开始 " + DateUtil.formatDateString(extendItem.getValue(), DateUtil.DATE_FORMAT_MINUTE));
                        break;
                    case "endTime":
                        // Same handling as beginTime, but with a fixed end label.
                        holder.setText(R.id.tv_end_time, "结束 " + DateUtil.formatDateString(extendItem.getValue(), DateUtil.DATE_FORMAT_MINUTE));
                        break;
                }
            }
        }
    }

    /**
     * Names the row layout, which must hold every view id used in convert.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.schedule_notice_item_layout;
    }}
