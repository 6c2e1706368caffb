// Stand-in for com.yl.recyclerview (no registry serves it): the footer views an AdapterWrapper
// shows below the rows of an adapter.
package com.yl.recyclerview.wrapper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FooterViewHolder<A extends RecyclerView.Adapter> {
    final A adapter;
    final List<View> views = new ArrayList<>();

    public FooterViewHolder(A adapter) {
        this.adapter = adapter;
    }

    public void addFooterView(View view) {
        views.add(view);
        adapter.notifyDataSetChanged();
    }
}
