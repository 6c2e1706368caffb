/*
 * Renders an ERP permission-change audit message as a list row for the message type
 * "erpprimoveapplyaudit". convert writes the send date, type label and message text. It then
 * resets the title, return block, department, name, change reason, change type and status before
 * applying each extend entry to its own view. Title, return reason, name and status appear only
 * for non-empty values, while department, reason and type are copied as they come.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module ERP权限变更申请
 */

public class PermissionMoveDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match; a null type returns false.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "erpprimoveapplyaudit")){
            return true;
        }
        return false;
    }

    /**
     * Later entries with the same key override earlier ones, and keys outside the switch are
     * ignored.
     */
    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {

        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.msg_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());

        holder.setVisible(R.id.audit_title,false);
        holder.setVisible(R.id.ll_return,false);
        holder.setText(R.id.tv_department,"");
        // The name is reset by hiding its view rather than clearing its text; it is only shown
        // again together with a new value.
        holder.setVisible(R.id.tv_name,false);
        holder.setText(R.id.tv_change_reason,"");
        holder.setText(R.id.tv_change_type,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
                    case "rebackReason"://回退原因：
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.ll_return,true);
                            // tv_return_reason keeps old text while hidden, and ll_return is shown
                            // only in the step that replaces that text.
                            holder.setText(R.id.tv_return_reason,item.getValue());
                        }else{
                            holder.setVisible(R.id.ll_return,false);
                        }
                        break;
                    case "applyDept":
                        holder.setText(R.id.tv_department,item.getValue());
                        break;
                    case "username":

                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.tv_name,true);
                            holder.setText(R.id.tv_name,item.getValue());
                        }else{
                            holder.setVisible(R.id.tv_name,false);
                        }
                        break;
                    // Reason and type are written even when empty, which leaves the field blank.
                    case "moveReason":
                        holder.setText(R.id.tv_change_reason,item.getValue());
                        break;
                    case "moveType":
                        holder.setText(R.id.tv_change_type,item.getValue());
                        break;
                    case "auditStatus":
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
     * The layout must hold every id written by convert.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.erp_permission_item_layout;
    }
}
