/*
 * Binds reception request audit messages, type "receptionaudit", into a list row. convert writes
 * the send time, type label and message. It then hides the refuse block, title, status and visitor
 * company, and clears the level, budget and visit date. Finally it applies the extend key/value
 * pairs in order. Views that can be hidden follow the emptiness of their value, and the plain text
 * views take the value as given, except the visit date, which is reformatted; keys the switch does
 * not name are ignored.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 接待申请审核
 */
public class ReceptionAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "receptionaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.receptionaudit_time, DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.receptionaudit_type, item.getMessageTypeStr());
        holder.setText(R.id.tv_receptionaudit_type, item.getMessage());
        // All resets precede the loop; otherwise a reused row would keep the previous visit's
        // company, budget or refuse reason.
        holder.setVisible(R.id.ll_receptionaudit_refuse,false);
        holder.setVisible(R.id.receptionaudit_title,false);
        holder.setVisible(R.id.receptionaudit_auditStatus,false);
        holder.setText(R.id.receptionaudit_receptionLevel,"");
        holder.setText(R.id.receptionaudit_totalBudget,"");
        holder.setText(R.id.receptionaudit_visitDate,"");
        holder.setVisible(R.id.receptionaudit_visitorCompany,false);
        // A null or empty extend list leaves the row at its reset state. A later duplicate key
        // overrides an earlier one, and a null key would throw NullPointerException from the
        // string switch.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "rebackReason":
                        // Only a non-empty reason opens the refuse block and sets its text.
                        // receptionaudit_refuse_reason is never reset, but its old text goes
                        // unseen while the block is hidden.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.ll_receptionaudit_refuse,true);
                            holder.setText(R.id.receptionaudit_refuse_reason,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.ll_receptionaudit_refuse,false);
                        }


                        break;
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.receptionaudit_title,true);
                            holder.setText(R.id.receptionaudit_title,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.receptionaudit_title,false);
                        }

                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.receptionaudit_auditStatus,true);
                            holder.setText(R.id.receptionaudit_auditStatus,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.receptionaudit_auditStatus,false);
                        }

                        break;
                    case "receptionLevel":
                        // Level and budget are written without an emptiness check, so an empty
                        // value shows a blank.
                        holder.setText(R.id.receptionaudit_receptionLevel,extendItem.getValue());
                        break;
                    case "totalBudget":
                        holder.setText(R.id.receptionaudit_totalBudget,extendItem.getValue());
                        break;
                    case "visitDate":
                        // An empty value leaves the visit date cleared. Otherwise only the date
                        // is kept, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setText(R.id.receptionaudit_visitDate,DateUtil.formatDate(extendItem.getValue()));
                        }
                        break;
                    case "visitorCompany":
                        // Example: the value "East Branch" shows the company view with that text,
                        // while an empty or null value keeps it hidden as the reset left it.
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.receptionaudit_visitorCompany,true);
                            holder.setText(R.id.receptionaudit_visitorCompany,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.receptionaudit_visitorCompany,false);
                        }

                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_receptionaudit_item;
    }
}
