/*
 * Pull-to-refresh wrapper whose refreshable view is a PinnedHeaderRecyclerView created in code.
 * The pull-to-refresh base calls createRefreshableView while it is built and hosts the result.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a PinnedHeaderRecyclerView.
 */
public class PullToPinnedHeaderRefreshRecyclerView extends PullToRefreshBase<PinnedHeaderRecyclerView> {

    public PullToPinnedHeaderRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToPinnedHeaderRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        PinnedHeaderRecyclerView recyclerView = new PinnedHeaderRecyclerView(context);
        // The XML attributes are not passed on, and android.R.id.list gives the inner list a fixed
        // id.
        recyclerView.setId(android.R.id.list);
        return recyclerView;
    }
}
