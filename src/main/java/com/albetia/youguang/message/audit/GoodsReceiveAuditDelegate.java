/*
 * Renders a material receive audit message into a list row. isForViewType picks items by message
 * type, and convert writes the send time and message text, resets the detail views, and then maps
 * each extend key/value entry onto its view. getItemViewLayoutId names the row layout these view
 * ids belong to.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

public class GoodsReceiveAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        // TextUtils.equals is null-safe, so an item with no message type is simply not claimed
        // here.
        if (TextUtils.equals(item.getMessageType(),"materialreceiveaudit")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {

        holder.setText(R.id.msg_time, DateUtil.formatRelativeTime(item.getSendDate()));
        // Unlike the employee audit row, no message type label is written here, so only the time
        // and the message form the header.
        holder.setText(R.id.tv_audit_type, item.getMessage());

        // The title, applicant, purpose, goods, count and status views are cleared first, so with
        // no extend entries they stay empty or hidden.
        holder.setVisible(R.id.audit_title, false);
        holder.setText(R.id.tv_apply_person, "");
        holder.setText(R.id.tv_goods_purpose, "");
        holder.setText(R.id.tv_goods_name, "");
        holder.setText(R.id.tv_goods_num, "");
        holder.setVisible(R.id.tv_auditStatus, false);
        // The size check skips the loop for an empty list. The reset above already leaves that
        // case blank, and it also keeps a reused holder from showing the previous item's values.
        if(item.getExtend() != null && item.getExtend().size()>0){
            for (MessageSystemEntity.ExtendItem subItem : item.getExtend()) {
                // A null key would make the String switch throw NullPointerException. Unknown keys
                // are skipped, and a repeated key lets the last value win.
                switch (subItem.getKey()) {
                    case "title":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.audit_title, true);
                            holder.setText(R.id.audit_title, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.audit_title, false);
                        }
                        break;
                    case "username":
                        holder.setText(R.id.tv_apply_person, subItem.getValue());
                        break;
                    case "applyTheme":
                        holder.setText(R.id.tv_goods_purpose, subItem.getValue());
                        break;
                    case "materialName":
                        holder.setText(R.id.tv_goods_name, subItem.getValue());
                        break;
                    case "num":
                        holder.setText(R.id.tv_goods_num, subItem.getValue());
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(subItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, subItem.getValue());
                        } else {
                            holder.setVisible(R.id.tv_auditStatus, false);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.goods_receive_audit_item_layout;
    }
}
