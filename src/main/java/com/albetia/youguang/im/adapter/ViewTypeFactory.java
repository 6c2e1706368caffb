/*
 * Creates the row holders for the message list: every view type gets the same holder wrapped
 * around a new plain TextView.
 */
package com.albetia.youguang.im.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.youguang.im.widget.chatrow.BaseEaseChatRowHolder;

/** Rows of the older message list (EaseMessageAdapter): one plain row for every type. */
public class ViewTypeFactory {
    /**
     * viewType is ignored, so every message looks alike.
     */
    public BaseEaseChatRowHolder creatViewHolder(Context context, ViewGroup parent, int viewType) {
        return new BaseEaseChatRowHolder(new TextView(context));
    }
}
