// Stand-in for com.yl.recyclerview (no registry serves it): the base of the app's own list
// adapters; rows come from the ItemViewDelegates a subclass adds.
package com.yl.recyclerview;

import android.content.Context;

import java.util.List;

public class BaseRecyclerAdapter<T> extends MultiItemTypeAdapter<T> {
    public BaseRecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    public interface OnItemClickListener extends MultiItemTypeAdapter.OnItemClickListener {
    }
}
