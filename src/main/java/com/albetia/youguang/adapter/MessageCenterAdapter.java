/*
 * Binds message-center rows from item_message_center and picks the title, body and badge by the
 * entry's type. Types 1 to 3 use the entry's own message and count; types 2 and 3 reformat the
 * message the way their own screens show it. Any other type, 4 included, takes the title, last
 * content and unread count from the attached Friend. Every row formats its time relatively through
 * DateUtil and shows a badge only for positive counts.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.helper.GroupNoticeResolveHelper;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.model.MessageCenterEntity;
import com.albetia.youguang.util.DateUtil;

/**
 * 消息中心的行：类型 1 工作通知、2 公告、3 群通知、4 会话（好友昵称与最后一条消息），
 * 时间与未读数。
 */
public class MessageCenterAdapter extends BaseListAdapter2<MessageCenterEntity> {

    public MessageCenterAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, MessageCenterEntity item, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String title;
        // These two values are the defaults for types 1 to 3; the default branch overwrites both
        // of them.
        CharSequence content = item.getMessage();
        int count = item.getCount();
        switch (item.getType()) {
            // Type 1 shows the message as plain text.
            case 1:
                title = "工作通知";
                break;
            case 2:
                title = "公告";
                content = Html.fromHtml(item.getMessage());     // as the announcement's own screen shows it
                break;
            case 3:
                title = "群通知";
                // the group-notice screen's text: the links' markup dropped, their names coloured
                content = GroupNoticeResolveHelper.linkifyText(GroupNoticeResolveHelper.stripLinkTags(item.getMessage()),
                        GroupNoticeResolveHelper.parseNoticeLinks(item.getMessage()), null, position);
                break;
            default:
                // A missing Friend gives an empty title and body and no badge instead of throwing.
                Friend friend = item.getFriend();
                title = friend == null ? "" : friend.getNickName();
                content = friend == null ? "" : friend.getContent();
                count = friend == null ? 0 : friend.getUnReadNum();
                break;
        }
        viewHolder.titleView.setText(title);
        viewHolder.contentView.setText(content);
        viewHolder.timeView.setText(DateUtil.formatRelativeTime(item.getSendDate()));
        // Zero and negative counts both hide the badge.
        viewHolder.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The text is capped: a count of 150 shows "99+", while 99 shows "99".
        viewHolder.countView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;
        final TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            countView = (TextView) itemView.findViewById(R.id.tv_msg_count);
        }
    }
}
