/*
 * Keeps the parent adapter's row binding but hides the audit status label after the parent's
 * bindAuditStatus has run, so no row shows it.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.View;

import com.albetia.youguang.model.OutsideTaskEntity;

/**
 * 外勤任务列表
 */
public class OutsideAssignFirstAdapter extends OutsideAssignAdapter {

    public OutsideAssignFirstAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindAuditStatus(OutsideAssignViewHolder viewHolder, OutsideTaskEntity data) {
        super.bindAuditStatus(viewHolder, data);
        // 不显示审核状态
        viewHolder.auditView.setVisibility(View.GONE);
    }
}
