/*
 * Turns one borrow-audit system message into a list row. isForViewType selects the message by its
 * type, getItemViewLayoutId gives the row layout, and convert fills it. convert first writes the
 * header from the message, then hides or blanks each detail view, and then applies the extend
 * key/value items in list order, so a later duplicate key overwrites an earlier one. Unknown keys
 * change nothing, so any view without a matching key stays in its reset state.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * Holds no fields, so one instance can bind any number of rows.
 */
public class BorrowAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Only the exact type "borrowaudit" matches. A null type gives false rather than an
        // exception.
        if (TextUtils.equals(data.getMessageType(), "borrowaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity borrowEntity, int position) {
        // Header views are overwritten on every bind and therefore need no reset.
        holder.setText(R.id.borrowaudit_time, DateUtil.formatRelativeTime(borrowEntity.getSendDate()));
        holder.setText(R.id.borrowaudit_type, borrowEntity.getMessageTypeStr());
        holder.setText(R.id.tv_borrowaudit_type, borrowEntity.getMessage());

        // Detail fields are cleared first, so a null or empty extend list leaves them empty or
        // hidden.
        holder.setVisible(R.id.borrowaudit_title, false);
        // The amount and the audit status start hidden. They appear only when their items carry a
        // non-empty value.
        holder.setVisible(R.id.borrowaudit_borrowAmount, false);
        holder.setVisible(R.id.ll_borrowaudit_refuse, false);
        holder.setVisible(R.id.borrowaudit_auditStatus, false);
        holder.setText(R.id.borrowaudit_useDate, "");
        holder.setText(R.id.borrowaudit_returnDate, "");
        holder.setText(R.id.borrowaudit_content, "");
        // Without the null test, the for-each would throw on a message that has no extend list.
        if (borrowEntity.getExtend() != null && borrowEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : borrowEntity.getExtend()) {
                // Keys compare case-sensitively. Each item's key must be non-null, because a
                // String switch on null throws NullPointerException.
                switch (extendItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.borrowaudit_title, true);
                            holder.setText(R.id.borrowaudit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.borrowaudit_title, false);
                        }

                        break;

                    // Shown only for a non-empty value. An empty value hides the amount even if an
                    // earlier item had shown it.
                    case "borrowAmount":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.borrowaudit_borrowAmount, true);
                            holder.setText(R.id.borrowaudit_borrowAmount, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.borrowaudit_borrowAmount, false);
                        }

                        break;
                    // Only the refusal container is reset. Its reason text is written only when
                    // the container is made visible, so stale text is never shown.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_borrowaudit_refuse, true);
                            holder.setText(R.id.borrowaudit_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_borrowaudit_refuse, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.borrowaudit_auditStatus, true);
                            holder.setText(R.id.borrowaudit_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.borrowaudit_auditStatus, false);
                        }
                        break;
                    // DateUtil.formatDate keeps the date, for example "2020-01-02 08:00:00"
                    // becomes "2020-01-02". A value that is no date is shown as it is.
                    case "useDate":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.borrowaudit_useDate, DateUtil.formatDate(extendItem.getValue()));
                        }

                        break;
                    // Same date as useDate.
                    // An empty value keeps the cleared date.
                    case "returnDate":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.borrowaudit_returnDate, DateUtil.formatDate(extendItem.getValue()));
                        }
                        break;
                    // Content is written without a check, so an empty or repeated item replaces
                    // whatever was set before.
                    case "content":
                        holder.setText(R.id.borrowaudit_content, extendItem.getValue());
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
        return R.layout.message_system_borrowaudit_item;
    }
}
