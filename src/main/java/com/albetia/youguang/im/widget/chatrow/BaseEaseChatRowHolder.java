/*
 * Keeps the row view for RecyclerView and adds nothing beyond the base holder.
 */
package com.albetia.youguang.im.widget.chatrow;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the older message list (EaseMessageAdapter). */
public class BaseEaseChatRowHolder extends RecyclerView.ViewHolder {
    public BaseEaseChatRowHolder(View itemView) {
        super(itemView);
    }
}
