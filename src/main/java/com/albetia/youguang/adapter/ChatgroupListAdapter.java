/*
 * Shows each chat group as one text row: the group name followed by the member count in full-width
 * brackets. The rows are the plain padded rows built by GroupListAdapter.row, and the header,
 * footer and clicks come from BaseListAdapter2.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.model.ChatgroupsEntity;

/** The user's chat groups as one list: name and member count of each. */
public class ChatgroupListAdapter extends BaseListAdapter2<ChatgroupsEntity> {

    public ChatgroupListAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The row is a bare TextView, so binding casts itemView directly.
        return new RecyclerView.ViewHolder(GroupListAdapter.row(parent)) {
        };
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, ChatgroupsEntity item, int position) {
        ((TextView) holder.itemView).setText(item.getGroupName() + "（" + item.getUserCount() + "）");
    }
}
