/*
 * Turns one stamp-audit system message into a list row. isForViewType selects it by type,
 * getItemViewLayoutId names the layout, and convert fills it. convert writes the header from the
 * message, resets every detail view it can set, then applies the extend items by key in list
 * order, so a later duplicate key overwrites an earlier one. Keys with no case leave their views
 * reset.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class StampAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Only the exact type "stampaudit" matches. A null type answers false.
        if (TextUtils.equals(data.getMessageType(), "stampaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity stampEntity, int position) {
        // Header views are rewritten from the message on each bind, so they need no reset.
        holder.setText(R.id.stampaudit_time, DateUtil.formatRelativeTime(stampEntity.getSendDate()));
        holder.setText(R.id.stampaudit_type, stampEntity.getMessageTypeStr());
        holder.setText(R.id.tv_stampaudit_type, stampEntity.getMessage());

        // Title, refusal row, status and file name are hidden, while seal name, file count and
        // file type are blanked, so a message without those keys shows nothing stale.
        holder.setVisible(R.id.stampaudit_title, false);
        holder.setText(R.id.stampaudit_name, "");
        holder.setVisible(R.id.ll_stampaudit_refuse, false);
        holder.setVisible(R.id.stampaudit_auditStatus, false);
        holder.setText(R.id.stampaudit_file_count, "");
        holder.setText(R.id.stampaudit_file_type, "");
        holder.setVisible(R.id.stampaudit_file_name, false);
        // The null test stops the for-each from throwing on a message with no extend list.
        if (stampEntity.getExtend() != null && stampEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : stampEntity.getExtend()) {
                // Keys are case-sensitive, and each must be non-null, because a String switch on
                // null throws NullPointerException.
                switch (extendItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.stampaudit_title, true);
                            holder.setText(R.id.stampaudit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.stampaudit_title, false);
                        }

                        break;

                    // The seal name is written without a check, so an empty value blanks it rather
                    // than hiding it.
                    case "sealName":
                        holder.setText(R.id.stampaudit_name, extendItem.getValue());
                        break;
                    // Only the refusal container is reset. Its reason text is written just as it
                    // becomes visible, so stale text never shows.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_stampaudit_refuse, true);
                            holder.setText(R.id.stampaudit_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_stampaudit_refuse, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.stampaudit_auditStatus, true);
                            holder.setText(R.id.stampaudit_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.stampaudit_auditStatus, false);
                        }
                        break;
                    // The file quantity is shown as the raw string, with no number parsing, so any
                    // text value is accepted.
                    case "fileQuantity":
                        holder.setText(R.id.stampaudit_file_count, extendItem.getValue());
                        break;
                    // An empty category leaves the cleared text, unlike sealFileName, which hides
                    // its view.
                    case "fileCategory":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.stampaudit_file_type, extendItem.getValue());
                        }

                        break;
                    // A non-empty file name shows the view. An empty one hides it, even if an
                    // earlier item showed it.
                    case "sealFileName":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.stampaudit_file_name, true);
                            holder.setText(R.id.stampaudit_file_name, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.stampaudit_file_name, false);
                        }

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
        return R.layout.message_system_stampaudit_item;
    }
}
