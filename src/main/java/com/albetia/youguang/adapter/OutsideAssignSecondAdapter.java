/*
 * Binds task entries into rows with a checkbox that allows at most one checked row at a time. The
 * choice lives in two shared fields, a map of checked positions and selectedPosition. Both the
 * checkbox listener and the row click update these fields, and getSelectedPosition exposes the
 * result. While binding, mIsSettingPositions is raised so the programmatic setChecked restores the
 * box from the map without triggering a full refresh. After that, bindAuditStatus sets the audit
 * label for statuses "0" and "1".
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 外勤任务列表
 */
public class OutsideAssignSecondAdapter extends BaseListAdapter<OutsideTaskEntity> {

    /**
     * -1 means nothing is selected; otherwise it is the adapter position of the last selected row.
     */
    private int selectedPosition = -1;
    /**
     * Keyed by adapter position; checking a box clears it first, so it holds at most one entry,
     * e.g. checking row 2 then row 5 leaves {5=true}.
     */
    private Map<Integer, Boolean> checkedPositions = new HashMap<>();

    /**
     * True only while onBindViewHolder restores the checkbox, so the listener updates state then
     * without calling notifyDataSetChanged in the middle of a bind.
     */
    private boolean mIsSettingPositions = false;

    public OutsideAssignSecondAdapter(Context context) {
        super(context, 2);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ouside_assign_item2_layout, parent, false);
        return new AssignItemViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, OutsideTaskEntity model, int position) {
        LogUtils.log("OutsideAssignSecondAdapter", new Object[]{"position=" + position});
        final AssignItemViewHolder viewHolder = (AssignItemViewHolder) holder;
        if (model != null) {
            viewHolder.reasonView.setText(model.getReason());
            // An empty or null destination falls back to the destination name field.
            if (TextUtils.isEmpty(model.getDestination())) {
                viewHolder.destinationView.setText(model.getDestName());
            } else {
                viewHolder.destinationView.setText(model.getDestination());
            }
            viewHolder.beginTimeView.setText(model.getBeginTime());
            viewHolder.typeView.setText(model.getTypeStr());

            // Attached before the box is restored below, so the restore fires this row's listener
            // with the current position rather than a previous bind's.
            viewHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedPositions.clear();
                        checkedPositions.put(position, isChecked);
                        selectedPosition = position;

                    } else {
                        // Unchecking row 5 while the map holds only {5=true} empties it and resets
                        // selectedPosition to -1; unchecking a row not in the map leaves both as
                        // they are.
                        checkedPositions.remove(position);
                        if (checkedPositions.size() == 0) {
                            selectedPosition = -1;
                        }
                    }
                    if (!mIsSettingPositions)
                    {
                        notifyDataSetChanged();
                    }
                }
            });

            // Example: a recycled view that was checked is rebound for a position not in the map;
            // setChecked(false) fires the listener, which removes nothing and skips the refresh
            // because this flag is set.
            mIsSettingPositions = true;
            if (checkedPositions != null && checkedPositions.containsKey(Integer.valueOf(position))) {
                viewHolder.selectCheckBox.setChecked(true);
            } else {
                viewHolder.selectCheckBox.setChecked(false);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != position) {
                        // 取消上次的选择
                        viewHolder.selectCheckBox.setChecked(true);
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition, 0);
                        }
                        selectedPosition = position;

                    }
                }
            });

            mIsSettingPositions = false;
        }

        bindAuditStatus(viewHolder, model);
    }

    /**
     * "0" shows the pending label with the view selected and "1" the approved label unselected;
     * any other status leaves the label as it was.
     */
    protected void bindAuditStatus(AssignItemViewHolder viewHolder, OutsideTaskEntity data) {
        if (TextUtils.equals(data.getAuditStatus(), "0")) {
            viewHolder.auditView.setVisibility(View.VISIBLE);
            viewHolder.auditView.setSelected(true);
            viewHolder.auditView.setText("待审核");
        } else if (TextUtils.equals(data.getAuditStatus(), "1")) {
            viewHolder.auditView.setVisibility(View.VISIBLE);
            viewHolder.auditView.setSelected(false);
            viewHolder.auditView.setText("已同意");
        }
    }

    public static class AssignItemViewHolder extends RecyclerView.ViewHolder {

        TextView reasonView;
        TextView destinationView;
        TextView typeView;
        TextView beginTimeView;
        TextView auditView;
        CheckBox selectCheckBox;

        public AssignItemViewHolder(View itemView) {
            super(itemView);

            reasonView = itemView.findViewById(R.id.relate_reason_tv);
            destinationView = itemView.findViewById(R.id.relate_destination_tv);
            typeView = itemView.findViewById(R.id.relate_type_tv);
            beginTimeView = itemView.findViewById(R.id.relate_beginTime_tv);
            auditView = itemView.findViewById(R.id.relate_signtype_tv);
            selectCheckBox = itemView.findViewById(R.id.relate_cb);
        }
    }
}
