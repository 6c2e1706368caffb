/*
 * Binds project approval messages, type "projectaudit", into a list row. convert writes the send
 * time and message, hides the title and status, and blanks the creation date, budget, cycle and
 * project name. It then walks the extend pairs once and fills the view each known key maps to.
 * Only the title and status are toggled by emptiness; the rest are written as given.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 立项申请
 */
public class ProjectAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "projectaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time,DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.tv_audit_type,item.getMessage());
        // These resets keep a reused row from showing another project's name, budget or dates when
        // this entry lacks those keys.
        holder.setVisible(R.id.audit_title,false);
        holder.setText(R.id.tv_create_time,"");
        holder.setText(R.id.tv_project_pay,"");
        holder.setText(R.id.tv_project_cycle,"");
        holder.setText(R.id.tv_project_name,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        // With no extend list, the row shows only the time and message. Duplicated keys resolve to
        // their last value, and a null key would throw NullPointerException from the string
        // switch.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title, extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
                    case "buildDate":
                        // Unlike the other keys here, this value goes through DateUtil.formatDate
                        // with the DATE_FORMAT_DATE pattern before display, and it is not checked
                        // for emptiness first.
                        holder.setText(R.id.tv_create_time, DateUtil.formatDate(extendItem.getValue(),DateUtil.DATE_FORMAT_DATE));
                        break;
                    case "projectBudget":
                        holder.setText(R.id.tv_project_pay,extendItem.getValue());
                        break;
                    case "projectDate":
                        holder.setText(R.id.tv_project_cycle,extendItem.getValue());
                        break;
                    case "projectName":
                        holder.setText(R.id.tv_project_name,extendItem.getValue());
                        break;
                    case "auditStatus":
                        if (!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.tv_auditStatus, true);
                            holder.setText(R.id.tv_auditStatus, extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.tv_auditStatus,false);
                        }

                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.project_audit_item_layout;
    }
}
