/*
 * Binds outside-task rows from ouside_assign_item_layout: reason, destination, type, start time
 * and an audit label. bindAuditStatus is protected and the holder's auditView is public, so a
 * subclass can redraw the status while this class still binds the other fields.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.OutsideTaskEntity;

/**
 * 外勤任务（公出申请）列表的行：事由、目的地、类型、开始时间与审核状态。
 */
public class OutsideAssignAdapter extends BaseListAdapter2<OutsideTaskEntity> {

    public OutsideAssignAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new OutsideAssignViewHolder(LayoutInflater.from(context).inflate(R.layout.ouside_assign_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, OutsideTaskEntity data, int position) {
        OutsideAssignViewHolder viewHolder = (OutsideAssignViewHolder) holder;
        viewHolder.reasonView.setText(data.getReason());
        // The destination is used when it has text; a null or empty one falls back to destName.
        viewHolder.destinationView.setText(TextUtils.isEmpty(data.getDestination()) ? data.getDestName() : data.getDestination());
        viewHolder.typeView.setText(data.getTypeStr());
        viewHolder.beginTimeView.setText(data.getBeginTime());
        bindAuditStatus(viewHolder, data);
    }

    /**
     * "0" 待审核, "1" 已同意.
     */
    protected void bindAuditStatus(OutsideAssignViewHolder viewHolder, OutsideTaskEntity data) {
        // Made visible on every bind, so the label never depends on the state a reused row had
        // before.
        viewHolder.auditView.setVisibility(View.VISIBLE);
        // Only "0" marks the view as selected and shows the pending label. Any other value, null
        // included, shows the agreed label on an unselected view.
        viewHolder.auditView.setSelected("0".equals(data.getAuditStatus()));
        viewHolder.auditView.setText("0".equals(data.getAuditStatus()) ? "待审核" : "已同意");
    }

    public static class OutsideAssignViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled once from the layout in the constructor and rewritten on every bind.
         */
        TextView reasonView;
        TextView destinationView;
        TextView typeView;
        TextView beginTimeView;
        public TextView auditView;

        OutsideAssignViewHolder(View itemView) {
            super(itemView);
            reasonView = (TextView) itemView.findViewById(R.id.reason_tv);
            destinationView = (TextView) itemView.findViewById(R.id.destination_tv);
            typeView = (TextView) itemView.findViewById(R.id.type_tv);
            beginTimeView = (TextView) itemView.findViewById(R.id.beginTime_tv);
            auditView = (TextView) itemView.findViewById(R.id.signtype_tv);
        }
    }
}
