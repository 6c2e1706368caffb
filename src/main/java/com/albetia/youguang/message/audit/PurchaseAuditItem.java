/*
 * Binds purchase request messages into a list row; isForViewType claims entries whose type is
 * "userbuyaudit". convert writes the send time and message, clears the reason, purchase type,
 * delivery date and applicant texts, and hides the title and status. It then sets views from the
 * extend pairs by key. This row sets no type label from getMessageTypeStr.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 采购申请
 */
public class PurchaseAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "userbuyaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time,DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type,item.getMessage());
        // Clearing before the loop matters because a reused row would otherwise keep the previous
        // purchase's details whenever this entry omits a key.
        holder.setText(R.id.tv_purchase_reason,"");
        holder.setText(R.id.tv_purchase_type,"");
        holder.setText(R.id.tv_delivery_date,"");
        holder.setText(R.id.tv_apply_person,"");
        holder.setVisible(R.id.audit_title,false);
        holder.setVisible(R.id.tv_auditStatus,false);
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                // Key matching is case-sensitive, so "HopeDeliveryDate" must arrive with its
                // leading capital or the delivery date stays blank. Example: {buyType:"office",
                // title:""} shows type office with the title hidden.
                switch (extendItem.getKey()){
                    case "applyTheme":
                        holder.setText(R.id.tv_purchase_reason,extendItem.getValue());
                        break;
                    case "buyType":
                        holder.setText(R.id.tv_purchase_type,extendItem.getValue());
                        break;
                    case "HopeDeliveryDate":
                        holder.setText(R.id.tv_delivery_date,extendItem.getValue());
                        break;
                    case "username":
                        holder.setText(R.id.tv_apply_person,extendItem.getValue());
                        break;
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.audit_title,false);
                        }

                        break;
                    case "auditStatus":
                        // The status shows only for a non-empty value; an empty one hides it
                        // again, even after an earlier duplicate showed it.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.tv_auditStatus,true);
                            holder.setText(R.id.tv_auditStatus,extendItem.getValue());
                        }else{
                            holder.setVisible(R.id.tv_auditStatus,false);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.purchase_audit_item_layout;
    }
}
