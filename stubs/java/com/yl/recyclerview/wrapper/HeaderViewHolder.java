// Stand-in for com.yl.recyclerview (no registry serves it): the header views an AdapterWrapper
// shows above the rows of an adapter.
package com.yl.recyclerview.wrapper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HeaderViewHolder<A extends RecyclerView.Adapter> {
    final A adapter;
    final List<View> views = new ArrayList<>();

    public HeaderViewHolder(A adapter) {
        this.adapter = adapter;
    }
}
