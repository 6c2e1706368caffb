/*
 * Binds performance audit messages, type "performanceaudit", into a list row. After writing the
 * send time, type label and message, convert hides the title, return block and status, and clears
 * the cycle and count texts. It then sets views from the extend key/value pairs in one pass. Keys
 * the switch does not name are skipped.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * 绩效审核
 */
public class PerformanceAuditItem implements ItemViewDelegate<MessageSystemEntity> {
    @Override
    public boolean isForViewType(MessageSystemEntity item, int position) {
        if (TextUtils.equals(item.getMessageType(), "performanceaudit")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
        holder.setText(R.id.msg_time,DateUtil.formatTime(item.getSendDate()));
        holder.setText(R.id.msg_type,item.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,item.getMessage());
        holder.setVisible(R.id.audit_title,false);
        // The return block is hidden here and reopened only by a non-empty rebackReason.
        // tv_return_reason inside it is not cleared, so its old text stays invisible while the
        // block is hidden.
        holder.setVisible(R.id.ll_return,false);
        holder.setText(R.id.tv_cycle,"");
        holder.setText(R.id.tv_num,"");
        holder.setVisible(R.id.tv_auditStatus,false);
        // Example: the pairs [{performanceCycle:"Q1"}, {assessNum:"3"}, {auditStatus:"pending"}]
        // give cycle Q1, count 3 and a visible status. The title and return block stay hidden
        // because their keys are absent. A repeated key takes its last value.
        if (item.getExtend() != null && item.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem extendItem : item.getExtend()){
                switch (extendItem.getKey()){
                    case "title":
                        if (!TextUtils.isEmpty(extendItem.getValue())){
                            holder.setVisible(R.id.audit_title,true);
                            holder.setText(R.id.audit_title,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.audit_title,false);
                        }

                        break;
                    case "rebackReason":
                        if(!TextUtils.isEmpty(extendItem.getValue())) {
                            holder.setVisible(R.id.ll_return,true);
                            holder.setText(R.id.tv_return_reason,extendItem.getValue());
                        }else {
                            holder.setVisible(R.id.ll_return,false);
                        }

                        break;
                    // Cycle and count are written as given, so an empty value shows a blank.
                    case "performanceCycle":
                        holder.setText(R.id.tv_cycle,extendItem.getValue());
                        break;
                    case "assessNum":
                        holder.setText(R.id.tv_num,extendItem.getValue());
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
        return R.layout.performance_approval_item_layout;
    }
}
