/*
 * Renders a plan audit message for the message type "wpadata_plan", in the layout shared with the
 * KPI and week-report delegates. convert logs the entity and writes the send date, type label and
 * message text. It then hides the status, content and time row, and reveals them from the "title",
 * "wpaStatus" and "wpaTime" extend entries.
 */
package com.albetia.youguang.message.audit;

import android.text.TextUtils;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LogUtils;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

/**
 * @module 计划审核
 */

public class PlanReportDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match; a null type does not match.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "wpadata_plan")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        // Passes the whole entity to the debug logger on every bind.
        LogUtils.Logger.debug(PlanReportDelegate.class.getName(),messageSystemEntity);
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.msg_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());
        // Reset here so a recycled row does not show a stale status, title or time.
        holder.setVisible(R.id.audit_auditStatus,false);
        holder.setVisible(R.id.content,false);
        holder.setVisible(R.id.time_tag,false);
        holder.setVisible(R.id.audit_beginTime,false);
        // A null or empty list leaves only the header visible.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){

            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    // When the title is empty, "audit_title" is hidden rather than "content", so
                    // "content" stays hidden from the reset above.
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.content,true);
                            holder.setText(R.id.content,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_title,false);
                        }
                        break;
                    // An empty status hides the view again, so with repeated keys the last entry
                    // decides.
                    case "wpaStatus":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_auditStatus,true);
                            holder.setText(R.id.audit_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_auditStatus,false);
                        }
                        break;
                    // The label text is written here together with the value, so the shared time
                    // row carries this delegate's own label, while WeekReportDelegate writes a
                    // different one. An empty value leaves both views hidden from the reset.
                    case "wpaTime":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.time_tag,true);
                            holder.setVisible(R.id.audit_beginTime,true);
                            holder.setText(R.id.time_tag,"分配时间");
                            holder.setText(R.id.audit_beginTime,item.getValue());
                        }
                        break;
                }
            }
        }

    }

    /**
     * Same layout id as KpiReportDelegate and WeekReportDelegate.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_kpi_item_layout;
    }
}
