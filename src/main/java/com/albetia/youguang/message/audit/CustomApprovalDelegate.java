/*
 * Renders a custom approval-form message as a list row for the message type "myapplyaudit".
 * convert sets the send date, type label and message text, then resets the return block,
 * department, applicant, title and status. It then walks the extend entries, each of which fills
 * or reveals one view. The reset keeps a recycled row from carrying over details of another
 * message.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 自定义审批单详情
 */

public class CustomApprovalDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Comparison is exact and case-sensitive, and a null type does not match.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "myapplyaudit")){
            return true;
        }
        return false;
    }

    /**
     * Only the five keys in the switch change the row. Others are skipped, and a repeated key is
     * decided by its last entry.
     */
    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.msg_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());

        holder.setVisible(R.id.ll_return,false);
        holder.setText(R.id.tv_department,"");
        holder.setText(R.id.tv_user,"");
        holder.setVisible(R.id.audit_title,false);
        holder.setVisible(R.id.tv_auditStatus,false);
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    // The return reason text is not reset, but ll_return is hidden first and only
                    // shown together with a fresh reason, so stale text stays out of sight.
                    case "rebackReason"://回退原因：
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.ll_return,true);
                            holder.setText(R.id.tv_return_reason,item.getValue());
                        }else{
                            holder.setVisible(R.id.ll_return,false);
                        }
                        break;
                    // Department and applicant are copied even when empty, which leaves the field
                    // blank.
                    case "office"://部门
                        holder.setText(R.id.tv_department,item.getValue());
                        break;
                    case "user"://申请人
                        holder.setText(R.id.tv_user,item.getValue());
                        break;
                    case "title"://标题
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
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
     * The layout must provide every id used in convert, including ll_return and tv_return_reason.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.custom_approval_item_layout;
    }
}
