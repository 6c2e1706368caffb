// Stand-in for com.yl.recyclerview (no registry serves it): a BaseRecyclerAdapter under the name
// some of the app's adapters extend.
package com.yl.recyclerview;

import android.content.Context;

import java.util.List;

public class RecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    public RecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
