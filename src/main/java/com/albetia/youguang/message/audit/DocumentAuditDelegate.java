/*
 * Renders a document audit message as a list row for the message type "documentaudit". convert
 * writes the send date and message text, hides the title and status, and clears the number,
 * send-to and copy-to fields. It then fills these views from the extend entries in list order.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 发文审核
 */

public class DocumentAuditDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match; a null type never matches.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "documentaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());


        holder.setVisible(R.id.audit_title,false);
        holder.setText(R.id.tv_number,"");
        holder.setText(R.id.tv_submit_to,"");
        holder.setText(R.id.tv_copy_to,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        // A null or empty extend list leaves the number, send-to and copy-to fields blank and the
        // title and status hidden.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    case "title"://标题
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
                    // Text keys are written as they come, so an empty value blanks the field, and
                    // a repeated key shows its last value.
                    case "documentNo"://文号
                        holder.setText(R.id.tv_number,item.getValue());
                        break;
                    case "sendTo"://收文单位
                        holder.setText(R.id.tv_submit_to,item.getValue());
                        break;
                    case "copyTo"://抄送至：
                        holder.setText(R.id.tv_copy_to,item.getValue());
                        break;
                    // The status shows only for a non-empty value and hides again for an empty
                    // one.
                    case "auditStatus"://审批状态
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.tv_auditStatus,true);
                            holder.setText(R.id.tv_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.tv_auditStatus,false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The layout must hold every id that convert writes.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.document_audit_item_layout;
    }
}
