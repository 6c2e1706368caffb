/*
 * Renders a week-report audit message for the message type "wpadata_week_report", in the layout
 * shared with the KPI and plan delegates. convert logs the entity and writes the send date, type
 * label and message text. It then hides the status, content and time row, and reveals them from
 * the "title", "wpaStatus" and "wpaTime" extend entries. Other keys are ignored.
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
 * @module 周报审核
 */

public class WeekReportDelegate implements ItemViewDelegate<MessageSystemEntity> {
    /**
     * Exact, case-sensitive match; null types never match.
     */
    @Override
    public boolean isForViewType(MessageSystemEntity item, int pos) {
        if (TextUtils.equals(item.getMessageType(), "wpadata_week_report")){
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemEntity messageSystemEntity, int position) {
        // Passes the whole entity to the debug logger on each bind.
        LogUtils.Logger.debug(WeekReportDelegate.class.getName(),messageSystemEntity);
        holder.setText(R.id.msg_time, DateUtil.formatDate(messageSystemEntity.getSendDate()));
        holder.setText(R.id.msg_type,messageSystemEntity.getMessageTypeStr());
        holder.setText(R.id.tv_audit_type,messageSystemEntity.getMessage());
        // Hidden first because recycled rows keep earlier state; each view only shows again if a
        // matching non-empty entry arrives.
        holder.setVisible(R.id.audit_auditStatus,false);
        holder.setVisible(R.id.content,false);
        holder.setVisible(R.id.time_tag,false);
        holder.setVisible(R.id.audit_beginTime,false);

        // A null or empty list leaves only the header visible.
        if (messageSystemEntity.getExtend() != null && messageSystemEntity.getExtend().size() > 0){
            for (MessageSystemEntity.ExtendItem item : messageSystemEntity.getExtend()) {
                switch (item.getKey()){
                    case "title":
                        // An empty title leaves "content" hidden.
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.content,true);
                            holder.setText(R.id.content,item.getValue());
                        }
                        break;
                    // An empty status hides the view, so a later empty entry undoes an earlier
                    // non-empty one.
                    case "wpaStatus":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.audit_auditStatus,true);
                            holder.setText(R.id.audit_auditStatus,item.getValue());
                        }else{
                            holder.setVisible(R.id.audit_auditStatus,false);
                        }
                        break;
                    // Only shown when a value is present; these views are hidden first.
                    case "wpaTime":
                        if (!TextUtils.isEmpty(item.getValue())){
                            holder.setVisible(R.id.time_tag,true);
                            holder.setVisible(R.id.audit_beginTime,true);
                            // The label is written together with the value, so the shared time_tag
                            // view carries this delegate's own label. With two non-empty wpaTime
                            // entries, the last one is shown.
                            holder.setText(R.id.time_tag,"周报时间");
                            holder.setText(R.id.audit_beginTime,item.getValue());
                        }
                        break;
                }
            }
        }


    }

    /**
     * Same layout id as KpiReportDelegate and PlanReportDelegate.
     */
    @Override
    public int getItemViewLayoutId() {
        return R.layout.message_system_kpi_item_layout;
    }
}
