/*
 * Binds payment request audit messages, type "payapplyaudit", into a list row. convert sets the
 * send time, type label and message. It then hides the refuse block, title, status and amount, and
 * clears the pay type, date and receiver texts. Finally it applies each extend pair by key. Views
 * tied to a key appear only when that key arrives with a non-empty value, so a message carrying
 * only some keys shows only those.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 付款申请
 */
public class PayApplyAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "payapplyaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.payapplyaudit_time, DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.payapplyaudit_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_payapplyaudit_type, item.getMessage());
        // These resets run before the loop so a reused row cannot keep a refuse reason, amount or
        // receiver from the entry it last showed.
        holder.setVisible(R.id.ll_payapplyaudit_refuse,false);
        holder.setVisible(R.id.payapplyaudit_title,false);
        holder.setVisible(R.id.payapplyaudit_auditStatus,false);
        holder.setText(R.id.payapplyaudit_pay_type,"");
        holder.setText(R.id.payapplyaudit_date,"");
        holder.setVisible(R.id.payapplyaudit_money,false);
        holder.setText(R.id.payapplyaudit_name,"");
        // Pairs are applied in list order, and a later duplicate overrides an earlier one. Unknown
        // keys fall through the switch untouched. A null or empty list leaves every optional view
        // as reset.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "rebackReason":
                        // Only a non-empty reason opens the refuse block and fills its text view.
                        // That text view itself is never reset; its old text stays unseen while
                        // the block is hidden.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.ll_payapplyaudit_refuse,true);
                            holder.setText(R.id.payapplyaudit_refuse_reason,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.ll_payapplyaudit_refuse,false);
                        }

                        break;
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.payapplyaudit_title,true);
                            holder.setText(R.id.payapplyaudit_title,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.payapplyaudit_title,false);
                        }

                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.payapplyaudit_auditStatus,true);
                            holder.setText(R.id.payapplyaudit_auditStatus,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.payapplyaudit_auditStatus,false);
                        }

                        break;
                    case "payType":
                        // An empty value leaves the pay type text cleared.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setText(R.id.payapplyaudit_pay_type,extendItem.getValue());
                        }
                        break;
                    case "payDate":
                        // Keeps only the date, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
                        holder.setText(R.id.payapplyaudit_date,DateUtil.formatDate(extendItem.getValue()));
                        break;
                    case "payAmount":
                        // The amount view is both shown and filled here. For example, "1200.00"
                        // makes it visible with that text, while an empty value keeps it hidden as
                        // the reset left it.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.payapplyaudit_money,true);
                            holder.setText(R.id.payapplyaudit_money,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.payapplyaudit_money,false);
                        }

                        break;
                    // There is no emptiness check, so an empty name is written as a blank,
                    // matching the reset.
                    case "receiverName":
                        holder.setText(R.id.payapplyaudit_name,extendItem.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_payapplyaudit_item;
    }
}
