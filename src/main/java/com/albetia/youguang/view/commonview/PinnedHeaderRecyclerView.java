/*
 * A plain RecyclerView subclass with no behaviour of its own. Pinning comes only from adding a
 * PinnedHeaderDecoration, and the type gives PullToPinnedHeaderRefreshRecyclerView a distinct view
 * to wrap.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose title rows stay pinned at the top (see PinnedHeaderDecoration).
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
