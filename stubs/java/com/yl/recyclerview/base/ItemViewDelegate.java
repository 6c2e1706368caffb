// Stand-in for com.yl.recyclerview (no registry serves it): one kind of row of a
// MultiItemTypeAdapter, with its layout, the items it takes and how it binds them.
package com.yl.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
