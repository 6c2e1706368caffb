/*
 * Renders a KPI audit message for the message type "wpadata_kpi", using the same row layout as the
 * plan and week-report delegates. convert logs the entity and writes the send date, type label and
 * message text. It then hides the status, time label, time value and content views, and lets the
 * "title" and "wpaStatus" extend entries reveal the content and status views.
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
 * @module KPI审核
 */

public class KpiReportDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match on "wpadata_kpi"; null types do not match.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "wpadata_kpi")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        // Passes the whole entity to LogUtils.Logger.debug, so this runs each time the row is
        // bound.
        LogUtils.Logger.debug(KpiReportDelegate.class.getName(),messageSystemEntity);
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.msg_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());
        // The content, status and time views are hidden first. This delegate handles no "wpaTime"
        // key, so the time row always stays hidden.
        holder.setVisible(R.id.audit_auditStatus,false);
        holder.setVisible(R.id.time_tag,false);
        holder.setVisible(R.id.audit_beginTime,false);
        holder.setVisible(R.id.content,false);

        // Only "title" and "wpaStatus" are acted on; every other key is skipped.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    // An empty title leaves "content" hidden.
                    case "title":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.content,true);
                            holder.setText(R.id.content,item.getValue());
                        }
                        break;
                    // An empty value hides the status again, so for a repeated key the last entry
                    // decides.
                    case "wpaStatus":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_auditStatus,true);
                            holder.setText(R.id.audit_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_auditStatus,false);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Same layout id as PlanReportDelegate and WeekReportDelegate; all three write and reset the
     * same view ids.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_kpi_item_layout;
    }
}
