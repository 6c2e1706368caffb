// Stand-in for com.yl.recyclerview (no registry serves it): BaseRecyclerAdapter under the short
// name some callers use (b_2), with its click listener as c_2, whose a/b are onItemClick and
// onItemLongClick.
package com.yl.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class b_2<T> extends BaseRecyclerAdapter<T> {
    public b_2(Context context, List<T> datas) {
        super(context, datas);
    }

    public interface c_2 extends BaseRecyclerAdapter.OnItemClickListener {
        void a(View view, RecyclerView.ViewHolder holder, int position);

        boolean b(View view, RecyclerView.ViewHolder holder, int position);

        @Override
        default void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            a(view, holder, position);
        }

        @Override
        default boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return b(view, holder, position);
        }
    }
}
