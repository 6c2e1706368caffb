/*
 * Builds the work-notice list by registering one row delegate for each approval or notice type in
 * message.audit, with a catch-all delegate at the end. Each delegate's isForViewType decides
 * whether it draws a given message. The catch-all accepts everything and fills item_message_list
 * with the type, the message and the date. A new type gets its own delegate, registered before
 * DefaultMessageDelegate.
 */
package com.albetia.youguang.adapter;

import android.content.Context;

import com.albetia.youguang.R;
import com.albetia.youguang.message.audit.*;
import com.albetia.youguang.model.MessageSystemEntity;
import com.yl.recyclerview.BaseRecyclerAdapter;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 工作通知列表：每种审批/通知类型由 message.audit 中的行代理绘制；没有代理的类型
 * （system、outsign、attendance、workreport、epaynotice 等）用最后的通用行显示类型、内容与时间。
 */
public class SystemMessageTypeAdapter extends BaseRecyclerAdapter<MessageSystemEntity> {

    public SystemMessageTypeAdapter(Context context, List<MessageSystemEntity> datas) {
        super(context, datas);
        // Keep DefaultMessageDelegate as the final call: its isForViewType returns true for every
        // item, and its own comment rests on it being added after all the others.
        addItemViewDelegate(new AbsenceAuditDelegate());
        addItemViewDelegate(new BorrowAuditDelegate());
        addItemViewDelegate(new BusinessTripDelegate());
        addItemViewDelegate(new CarAuditDelegate());
        addItemViewDelegate(new ChangePositionDelegate());
        addItemViewDelegate(new ContractAuditDelegate());
        addItemViewDelegate(new CustomApprovalDelegate());
        addItemViewDelegate(new DimissionAuditDelegate());
        addItemViewDelegate(new DocumentAuditDelegate());
        addItemViewDelegate(new EmployeeAuditDelegate());
        addItemViewDelegate(new FileBorrowingApprovalDelegate());
        addItemViewDelegate(new GoodsReceiveAuditDelegate());
        addItemViewDelegate(new KpiReportDelegate());
        addItemViewDelegate(new LeaveAuditDelegate());
        addItemViewDelegate(new LetterAuditDelegate());
        addItemViewDelegate(new MealAuditDelegate());
        addItemViewDelegate(new MeetingNoticeDelegate());
        addItemViewDelegate(new OutsideAuditItem());
        addItemViewDelegate(new OutsideSignNoticeDelegate());
        addItemViewDelegate(new OvertimeAuditItem());
        addItemViewDelegate(new PayApplyAuditItem());
        addItemViewDelegate(new PerformanceAuditItem());
        addItemViewDelegate(new PermissionMoveDelegate());
        addItemViewDelegate(new PlanReportDelegate());
        addItemViewDelegate(new ProjectAuditItem());
        addItemViewDelegate(new PurchaseAuditItem());
        addItemViewDelegate(new ReceptionAuditItem());
        addItemViewDelegate(new RecruitmentAuditItem());
        addItemViewDelegate(new RegularAuditItem());
        addItemViewDelegate(new ReimburseAuditDelegate());
        addItemViewDelegate(new ScheduleNoticeDelegate());
        addItemViewDelegate(new StampAuditDelegate());
        addItemViewDelegate(new WeekReportDelegate());
        addItemViewDelegate(new DefaultMessageDelegate());
    }

    /**
     * Takes every message; added last, so it draws only the types no other delegate takes.
     */
    static class DefaultMessageDelegate implements ItemViewDelegate<MessageSystemEntity> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_message_list;
        }

        @Override
        public boolean isForViewType(MessageSystemEntity item, int position) {
            // Accepts every item without inspecting it.
            return true;
        }

        @Override
        public void convert(ViewHolder holder, MessageSystemEntity item, int position) {
            // Binds the same three getters that SystemMessageAdapter uses, into the same layout
            // ids.
            holder.setText(R.id.tv_title, item.getMessageTypeStr());
            holder.setText(R.id.tv_content, item.getMessage());
            holder.setText(R.id.tv_time, item.getSendDate());
        }
    }
}
