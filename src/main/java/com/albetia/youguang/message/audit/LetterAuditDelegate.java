/*
 * Renders a letter audit message into its own row layout, whose view ids differ from the other
 * audit rows. convert writes the header and resets the status, title, theme, type, content and
 * refusal views. It then applies the extend key/value entries in list order. The title, status and
 * refusal row are shown only for non-empty values, while the other texts are written as received.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class LetterAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so a null message type is simply not matched here.
        if (TextUtils.equals(item.getMessageType(), "letteraudit")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.letter_time, DateUtil.formatRelativeTime(item.getSendDate()));
        holder.setText(R.id.letter_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_letter_type, item.getMessage());
        // Status is hidden before the loop so a reused row does not keep an earlier item's status.
        // It reappears only for a non-empty auditStatus entry.
        holder.setVisible(R.id.letter_auditStatus, false);

        // The other detail views are cleared first too, so missing keys leave them empty or
        // hidden.
        holder.setVisible(R.id.letter_title, false);
        holder.setText(R.id.letter_theme, "");
        holder.setText(R.id.letter_detail_type, "");
        holder.setText(R.id.letter_content, "");
        holder.setVisible(R.id.ll_letter_refuse, false);
        if(item.getExtend() != null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // A null key would make the String switch throw NullPointerException. Unknown keys
                // are skipped, and a repeated key overwrites the earlier value.
                switch (subItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.letter_title, true);
                            holder.setText(R.id.letter_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.letter_title, false);
                        }
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.letter_auditStatus, true);
                            holder.setText(R.id.letter_auditStatus, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.letter_auditStatus, false);
                        }
                        break;
                    case "theme":
                        // An empty theme leaves the cleared theme text, unlike the title, which
                        // hides its view instead.
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            // If the list holds theme "A" and then an empty theme, the row keeps
                            // "A", because the empty entry writes nothing.
                            holder.setText(R.id.letter_theme, subItem.getValue());
                        }
                        break;
                    case "letterTypeName":
                        // Type name and content are written even when empty, replacing the cleared
                        // text.
                        holder.setText(R.id.letter_detail_type, subItem.getValue());
                        break;
                    case "content":
                        holder.setText(R.id.letter_content, subItem.getValue());
                        break;
                    case "rebackReason":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.ll_letter_refuse, true);
                            holder.setText(R.id.letter_refuse_reason, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.ll_letter_refuse, false);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_letter_item_layout;
    }
}
