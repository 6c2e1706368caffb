/*
 * Turns one reimbursement-audit system message into a list row. isForViewType picks it by type,
 * getItemViewLayoutId names the layout, and convert fills it. convert writes the header from the
 * message, resets the detail views, then applies each extend item by key in list order, so a later
 * duplicate overwrites an earlier one. Keys with no case are ignored and leave their views in the
 * reset state.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class ReimburseAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Matches only the exact type "reimburseaudit". A null type gives false.
        if (TextUtils.equals(data.getMessageType(), "reimburseaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageEntity, int position) {
        // Header views come straight from the message and are rewritten on every bind.
        holder.setText(R.id.reimburse_time, DateUtil.formatRelativeTime(messageEntity.getSendDate()));
        holder.setText(R.id.reimburse_type, messageEntity.getMessageTypeStr());
        holder.setText(R.id.tv_reimburse_type, messageEntity.getMessage());

        // Detail fields are cleared first, so a null or empty extend list leaves them empty or
        // hidden.
        holder.setVisible(R.id.reimburse_title, false);
        holder.setText(R.id.reimburse_money, "");
        holder.setVisible(R.id.ll_reimburse_refuse, false);
        holder.setText(R.id.reimburse_type1, "");
        holder.setVisible(R.id.reimburse_auditStatus, false);
        holder.setText(R.id.reimburse_office, "");
        holder.setVisible(R.id.reimburse_people, false);
        // The null test guards the for-each against a message that has no extend list.
        if (messageEntity.getExtend() != null && messageEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : messageEntity.getExtend()) {
                // Each item needs a non-null key, because a String switch on null throws
                // NullPointerException. Keys are case-sensitive.
                switch (extendItem.getKey()) {
                    // The title is shown only for a non-empty value. An empty value hides it,
                    // undoing an earlier title item.
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.reimburse_title, true);
                            holder.setText(R.id.reimburse_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.reimburse_title, false);
                        }

                        break;

                    // The amount is written without a check, so an empty value blanks the view.
                    case "reimburseAmount":
                        holder.setText(R.id.reimburse_money, extendItem.getValue());
                        break;
                    // Only the refusal container is reset. The reason text is set only while the
                    // container is being shown, so stale text never appears.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_reimburse_refuse, true);
                            holder.setText(R.id.reimburse_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_reimburse_refuse, false);
                        }
                        break;
                    // The reimbursement type goes to reimburse_type1, which is separate from the
                    // header view reimburse_type that shows the message type string.
                    case "reimburseType":
                        holder.setText(R.id.reimburse_type1, extendItem.getValue());

                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.reimburse_auditStatus, true);
                            holder.setText(R.id.reimburse_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.reimburse_auditStatus, false);
                        }
                        break;
                    // An empty office name leaves the cleared text in place instead of hiding the
                    // view.
                    case "officeName":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.reimburse_office, extendItem.getValue());
                        }

                        break;
                    // Unlike officeName, an empty username hides the view instead of leaving it
                    // blank.
                    case "username":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.reimburse_people, true);
                            holder.setText(R.id.reimburse_people, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.reimburse_people, false);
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
        return R.layout.message_system_reimburseaudit_item;
    }
}
