// Stand-in for com.yl.recyclerview (no registry serves it): an adapter whose rows all use one
// layout; subclasses bind a row in convert, taking either a base.ViewHolder or a
// holder.CommonViewHolder (the app's callers use both forms).
package com.yl.recyclerview;

import android.content.Context;

import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;
import com.yl.recyclerview.holder.CommonViewHolder;

import java.util.List;

public class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected void convert(ViewHolder holder, T t, int position) {
        convert((CommonViewHolder) holder, t, position);
    }

    protected void convert(CommonViewHolder holder, T t, int position) {
    }
}
