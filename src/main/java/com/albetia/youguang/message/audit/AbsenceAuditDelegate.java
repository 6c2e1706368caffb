/*
 * Turns one absence-audit system message into a list row through the three ItemViewDelegate
 * methods. isForViewType claims the message by its type, getItemViewLayoutId names the row layout,
 * and convert fills that layout's views. convert writes three header views straight from the
 * message, then walks the extend key/value list once and sends each known key to its detail view.
 * Unknown keys are skipped, and when a key appears twice the later item wins, because each case
 * overwrites its view.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * Renders an "absenceaudit" message from its extend pairs. Detail views are reset before binding,
 * so views whose key is absent are left empty or hidden.
 */
public class AbsenceAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {

    /**
     * Claims only messages whose type equals "absenceaudit" exactly. TextUtils.equals accepts a
     * null type and then answers false instead of throwing.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity data, int position) {
        if (TextUtils.equals(data.getMessageType(), "absenceaudit")) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity absenceEntity, int position) {
        // Header views are written from the message on every bind, so unlike the detail views they
        // need no reset. The send date is shown as a relative time by DateUtil.
        holder.setText(R.id.absenceaudit_time, DateUtil.formatRelativeTime(absenceEntity.getSendDate()));
        holder.setText(R.id.absenceaudit_type, absenceEntity.getMessageTypeStr());
        holder.setText(R.id.tv_absenceaudit_type, absenceEntity.getMessage());

        // Detail fields are cleared first, so a null or empty extend list leaves them empty or
        // hidden.
        holder.setVisible(R.id.absenceaudit_title, false);
        holder.setText(R.id.absenceaudit_date, "");
        holder.setText(R.id.absenceaudit_reason, "");
        holder.setVisible(R.id.ll_absenceaudit_refuse, false);
        holder.setVisible(R.id.absenceaudit_auditStatus, false);
        holder.setText(R.id.absenceaudit_office, "");
        holder.setVisible(R.id.absenceaudit_username, false);
        // The null test guards the for-each, which would throw NullPointerException on a null
        // list. Items are applied in list order.
        if (absenceEntity.getExtend() != null && absenceEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem extendItem : absenceEntity.getExtend()) {
                // A String switch compares with equals, so keys are case-sensitive. Each item
                // needs a non-null key, since switching on a null String throws
                // NullPointerException.
                switch (extendItem.getKey()) {
                    // The title starts hidden and is shown only for a non-empty value. An empty
                    // value hides it again, which also undoes an earlier title item in the same
                    // list.
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.absenceaudit_title, true);
                            holder.setText(R.id.absenceaudit_title, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.absenceaudit_title, false);
                        }

                        break;

                    // Date and reason are written without a check, so an empty value blanks the
                    // view rather than hiding it.
                    case "absenceDate":
                        holder.setText(R.id.absenceaudit_date, extendItem.getValue());
                        break;
                    case "absenceReason":
                        holder.setText(R.id.absenceaudit_reason, extendItem.getValue());
                        break;
                    // The refusal row is a container, and hiding it hides the reason text inside.
                    // The reason text is set only while the container is made visible, so text
                    // left over from an earlier bind is never on screen.
                    case "rebackReason":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_absenceaudit_refuse, true);
                            holder.setText(R.id.absenceaudit_refuse_reason, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_absenceaudit_refuse, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.absenceaudit_auditStatus, true);
                            holder.setText(R.id.absenceaudit_auditStatus, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.absenceaudit_auditStatus, false);
                        }
                        break;
                    // Only a non-empty office name is written, so an empty value keeps the cleared
                    // text.
                    case "officeName":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setText(R.id.absenceaudit_office, extendItem.getValue());
                        }

                        break;
                    // Unlike officeName, an empty username hides its view instead of leaving it
                    // blank.
                    case "username":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.absenceaudit_username, true);
                            holder.setText(R.id.absenceaudit_username, extendItem.getValue());
                        } else {
                            holder.setVisible(R.id.absenceaudit_username, false);
                        }

                        break;
                }
            }
        }
    }

    /**
     * The layout must contain every view id that convert sets, because the holder's views come
     * from the row built from it.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_absenceaudit_item;
    }
}
