/*
 * Renders one business-trip audit message as a row in a multi-type message list. isForViewType
 * claims entities whose message type is "tripaudit", getItemViewLayoutId names the row layout, and
 * convert fills that layout. It uses the entity's send date, type label and message text, plus its
 * list of key/value extend entries. convert first resets every detail view, then walks the extend
 * entries in order and lets each recognised key fill or reveal its own view, so a recycled row
 * never keeps text from the message it showed before.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 出差申请消息详情
 */
public class BusinessTripDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Matching is exact and case-sensitive. TextUtils.equals with a literal on one side returns
     * false for a null message type, so such an entity is left to other delegates.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "tripaudit")) {
            return true;
        }
        return false;
    }

    /**
     * Binds the header fields, resets the detail block, then applies the extend entries one by
     * one. Keys outside the switch are ignored, and when a key appears twice the later entry wins,
     * because each case writes its view again.
     */
    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        holder.setText(R.id.business_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.business_type, messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_business_type, messageSystemEntity.getMessage());

        // Detail fields are cleared first, so a null or empty extend list leaves them empty or
        // hidden.
        holder.setVisible(R.id.business_title, false);
        holder.setVisible(R.id.ll_business_refuse, false);
        holder.setVisible(R.id.business_auditStatus, false);
        holder.setText(R.id.business_them, "");
        holder.setText(R.id.business_site, "");
        holder.setText(R.id.business_start_time, "");
        holder.setText(R.id.business_end_time, "");
        holder.setText(R.id.business_reason, "");
        // A null or empty list skips the loop, so the row shows only the header and the cleared
        // details.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0) {
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())) {
                            holder.setVisible(R.id.business_title, true);
                            holder.setText(R.id.business_title, item.getValue());
                        } else {
                            holder.setVisible(R.id.business_title, false);
                        }
                        break;
                    case "rebackReason"://回退原因
                        if (!TextUtils.isEmpty(item.getValue())) {
                            // The reason text itself is never cleared, but its container is hidden
                            // in the reset and is only shown in the same step that writes new
                            // text, so old text never becomes visible.
                            holder.setVisible(R.id.ll_business_refuse, true);
                            holder.setText(R.id.business_refuse_reason, item.getValue());
                        } else {
                            holder.setVisible(R.id.ll_business_refuse, false);
                        }
                        break;
                    case "auditStatus"://审批状态
                        if (!TextUtils.isEmpty(item.getValue())) {
                            holder.setVisible(R.id.business_auditStatus, true);
                            holder.setText(R.id.business_auditStatus, item.getValue());
                        } else {
                            holder.setVisible(R.id.business_auditStatus, false);
                        }
                        break;
                    // An empty theme leaves the cleared text in place, unlike the title and status
                    // keys, which hide their views.
                    case "theme":
                        if (!TextUtils.isEmpty(item.getValue())) {
                            holder.setText(R.id.business_them, item.getValue());
                        }

                        break;
                    // Unlike title and status, these plain text keys are written even when the
                    // value is empty, which simply leaves the field blank.
                    case "outsideAddress":
                        holder.setText(R.id.business_site, item.getValue());
                        break;
                    case "beginTime":
                        holder.setText(R.id.business_start_time, item.getValue());
                        break;
                    case "endTime":
                        holder.setText(R.id.business_end_time, item.getValue());
                        break;
                    case "content":
                        holder.setText(R.id.business_reason, item.getValue());
                        break;
                }
            }
        }


    }

    /**
     * The layout must contain every view id that convert writes.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_business_item;
    }
}
