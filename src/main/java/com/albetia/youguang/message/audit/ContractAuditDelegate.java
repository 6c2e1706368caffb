/*
 * Turns one contract-audit system message into a list row. isForViewType picks the message by
 * type, getItemViewLayoutId names the layout, and convert fills it. convert writes the header from
 * the message, resets the title, contract name, refusal row, status and applicant views, then
 * applies each extend item by key in list order. A later item with the same key overwrites an
 * earlier one, and keys with no case are ignored.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class ContractAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        // Only the exact type "contractaudit" matches. A null type gives false.
        if (TextUtils.equals(data.getMessageType(), "contractaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity recruitEntity, int position) {
        // Header views come from the message itself and are overwritten on every bind.
        holder.setText(R.id.agreement_time, DateUtil.formatRelativeTime(recruitEntity.getSendDate()));
        holder.setText(R.id.agreement_type, recruitEntity.getMessageTypeStr());
        holder.setText(R.id.tv_agreement_type, recruitEntity.getMessage());

        // Detail views are reset before the extend items are applied, so a holder bound earlier to
        // another message keeps none of its title, name, refusal, status or applicant values.
        holder.setVisible(R.id.agreement_title, false);
        holder.setText(R.id.agreement_name, "");
        holder.setVisible(R.id.ll_agreement_refuse, false);
        holder.setVisible(R.id.agreement_auditStatus, false);
        holder.setText(R.id.agreement_person, "");
        // The null test keeps the for-each from throwing on a message without extend data.
        if (recruitEntity.getExtend() != null && recruitEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : recruitEntity.getExtend()) {
                // Keys are matched case-sensitively, and a null key would throw
                // NullPointerException here.
                switch (extendItem.getKey()) {
                    // The title is shown only for a non-empty value. An empty value hides it
                    // again.
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.agreement_title, true);
                            holder.setText(R.id.agreement_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.agreement_title, false);
                        }
                        break;

                    // An empty contract name keeps the cleared text.
                    case "contractName":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.agreement_name, extendItem.getValue());
                        }
                        break;

                    // Only the refusal container is reset. The reason text is set just as the
                    // container becomes visible, so stale text is never on screen.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_agreement_refuse, true);
                            holder.setText(R.id.agreement_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_agreement_refuse, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.agreement_auditStatus, true);
                            holder.setText(R.id.agreement_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.agreement_auditStatus, false);
                        }
                        break;
                    // The applicant name is written without a check, so an empty value blanks the
                    // view.
                    case "applyUserName":
                        holder.setText(R.id.agreement_person, extendItem.getValue());
                        break;
                }
            }
        }
    }

    /**
     * Names the row layout, which must hold every view id that convert sets.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_agreement_item_layout;
    }
}
