/*
 * Turns one leave-audit system message into a list row through the ItemViewDelegate methods.
 * convert logs the entity, writes the header from the message, resets the status, title, leave
 * type, time and refusal views, then walks the extend items in order and routes each known key to
 * its view. A repeated key overwrites the earlier value, and unknown keys leave the reset state
 * untouched.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class LeaveAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Only the exact type "leaveaudit" is claimed. A null type answers false.
        if (TextUtils.equals(data.getMessageType(), "leaveaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity leaveEntity, int position) {
      // Logs the entity under this class's name each time a row is bound, before any view is
      // changed.
      Logger.debug( LeaveAuditDelegate.class.getName(),leaveEntity);
        // Header views are overwritten on every bind, so they are not reset.
        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(leaveEntity.getSendDate()));
        holder.setText(R.id.msg_type, leaveEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type, leaveEntity.getMessage());

        // The audit status starts hidden, and only a non-empty auditStatus item shows it.
        holder.setVisible(R.id.audit_auditStatus, false);
        // The other detail fields are cleared too, so a null or empty extend list leaves them
        // empty or hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.audit_leaveType, "");
        holder.setText(R.id.audit_beginTime, "");
        holder.setText(R.id.audit_endTime, "");
        holder.setVisible(R.id.ll_leave_refuse, false);
        // The null test stops the for-each from throwing when the message has no extend list.
        if (leaveEntity.getExtend() != null && leaveEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : leaveEntity.getExtend()) {
                // Keys compare case-sensitively, and each item's key must be non-null, since a
                // String switch on null throws.
                switch (extendItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }

                        break;
                    // Leave type and times are written as received, without formatting. An empty
                    // value blanks the view rather than hiding it.
                    case "leaveType":
                        holder.setText(R.id.audit_leaveType, extendItem.getValue());
                        break;
                    case "beginTime":
                        holder.setText(R.id.audit_beginTime, extendItem.getValue());
                        break;
                    case "endTime":
                        holder.setText(R.id.audit_endTime, extendItem.getValue());
                        break;
                    // Hiding the refusal container also hides its reason text. The text is written
                    // only when the container is shown, so no stale reason appears.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_leave_refuse, true);
                            holder.setText(R.id.leave_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_leave_refuse, false);
                        }

                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.audit_auditStatus, true);
                            holder.setText(R.id.audit_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_auditStatus, false);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Names the row layout, which must contain every view id used in convert.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_audit_item_layout;
    }
}
