/*
 * Draws group notices as item_group_notice rows through one delegate, registered in the
 * constructor, that accepts every item. For each row the raw message is parsed into link entities,
 * and the same message with its link tags stripped becomes the shown text. linkifyText then
 * combines the two, together with the resolve listener and the row position. The agree and refuse
 * buttons are wired on every row but shown only when the audit status is "0", and their taps go to
 * the audit listener with the row position.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.GroupNoticeResolveHelper;
import com.albetia.youguang.model.GroupNoticeResolveEntity;
import com.albetia.youguang.model.MessageGroupNoticeEntity;
import com.yl.recyclerview.b_2;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 群通知的行：时间、带链接（人、群）的通知文字；待审核（auditStatus "0"）的入群申请显示同意/拒绝。
 */
public class GroupNoticeAdapter extends b_2<MessageGroupNoticeEntity> {
    /**
     * Read inside the click handlers, so setting it after rows are bound still takes effect.
     */
    private AuditListener auditListener;
    /**
     * Passed into linkifyText when a row is bound, so rows already bound keep whatever value was
     * set at that moment.
     */
    private ResolveListener resolveListener;

    public interface AuditListener {
        void onAuditResult(View v, int position, boolean isPass);
    }

    public interface ResolveListener {
        void onResolve(View v, int position, GroupNoticeResolveEntity entity);
    }

    public GroupNoticeAdapter(Context context, List<MessageGroupNoticeEntity> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<MessageGroupNoticeEntity>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_group_notice;
            }

            @Override
            public boolean isForViewType(MessageGroupNoticeEntity item, int position) {
                // One delegate takes every item, so all rows share the same layout.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, MessageGroupNoticeEntity item, final int position) {
                holder.setText(R.id.tv_notice_time, item.getSendDate());
                TextView messageView = holder.getView(R.id.tv_notice_message);
                // The links come from the raw message, while the shown text is the stripped
                // version of that same message, so both describe one notice.
                List<GroupNoticeResolveEntity> links = GroupNoticeResolveHelper.parseNoticeLinks(item.getMessage());
                messageView.setText(GroupNoticeResolveHelper.linkifyText(
                        GroupNoticeResolveHelper.stripLinkTags(item.getMessage()), links, resolveListener, position));
                // Clickable spans in a TextView receive taps only with LinkMovementMethod set.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                // Any other status, null included, hides the agree and refuse buttons.
                holder.setVisible(R.id.ll_notice_audit, "0".equals(item.getAuditStatus()));
                // Both buttons get listeners even when hidden, and each uses the position captured
                // at bind time.
                holder.setOnClickListener(R.id.btn_notice_agree, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (auditListener != null) {
                            auditListener.onAuditResult(v, position, true);
                        }
                    }
                });
                holder.setOnClickListener(R.id.btn_notice_refuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (auditListener != null) {
                            auditListener.onAuditResult(v, position, false);
                        }
                    }
                });
            }
        });
    }

    public void setAuditListener(AuditListener auditListener) {
        this.auditListener = auditListener;
    }

    public void setResolveListener(ResolveListener resolveListener) {
        this.resolveListener = resolveListener;
    }
}
