/*
 * Binds system messages into item_message_list rows and reuses MessageHelperAdapter's row holder.
 * The type string becomes the title, the raw message the content and the send date the time.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.MessageSystemEntity;

/**
 * 系统消息列表（旧版）的行：类型、内容与时间。
 */
public class SystemMessageAdapter extends BaseListAdapter2<MessageSystemEntity> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MessageHelperAdapter.MessageRowHolder(LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, MessageSystemEntity item, int position) {
        MessageHelperAdapter.MessageRowHolder row = (MessageHelperAdapter.MessageRowHolder) holder;
        row.titleView.setText(item.getMessageTypeStr());
        row.contentView.setText(item.getMessage());
        // Unlike MessageHelperAdapter, this fills the time and leaves its visibility as the layout
        // declares it.
        row.timeView.setText(item.getSendDate());
    }
}
