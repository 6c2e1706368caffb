/*
 * Binds announcement rows to item_message_list, with the title as given and the body turned from
 * HTML into trimmed plain text; the time view is always hidden. The row holder is also used by
 * SystemMessageAdapter, which fills the same three views.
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
import com.albetia.youguang.model.MessageHelperEntity;

/**
 * 公告列表的行：标题与正文（HTML 转为纯文本显示）。
 */
public class MessageHelperAdapter extends BaseListAdapter2<MessageHelperEntity> {

    public MessageHelperAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MessageRowHolder(LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, MessageHelperEntity item, int position) {
        MessageRowHolder row = (MessageRowHolder) holder;
        row.titleView.setText(item.getTitle());
        // toString drops the spans that fromHtml builds, so markup such as "<p> Hi </p>" shows as
        // "Hi", and trim removes the blank lines that block tags leave. A null message becomes
        // empty text, so fromHtml never gets null.
        row.contentView.setText(item.getMessage() == null ? "" : Html.fromHtml(item.getMessage()).toString().trim());
        // Hidden on every bind, so a reused row never shows a time.
        row.timeView.setVisibility(View.GONE);
    }

    /**
     * Row of item_message_list: title, content and time.
     */
    static class MessageRowHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder, so binding needs no findViewById calls.
         */
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;

        MessageRowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
