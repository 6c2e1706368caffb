package com.albetia.youguang.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around a RecyclerView, plus "load more" when the list is scrolled to its end.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadMore();
    }

    /** The same listener under the name some screens use. */
    public interface RefreshListener extends OnRefreshListener {
    }

    private OnRefreshListener listener;
    private boolean canLoadMore = true;
    private boolean loading;
    private RecyclerView recyclerView;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    public void setSuperRefreshLayoutListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setCanRefresh(boolean canRefresh) {
        setEnabled(canRefresh);
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView && recyclerView == null) {
            recyclerView = (RecyclerView) child;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    if (dy > 0 && atEnd(view)) {
                        loadMore();
                    }
                }
            });
        }
    }

    private boolean atEnd(RecyclerView view) {
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (!(manager instanceof LinearLayoutManager) || adapter == null) {
            return false;
        }
        return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    private void loadMore() {
        if (!canLoadMore || loading || isRefreshing() || listener == null) {
            return;
        }
        loading = true;
        listener.onLoadMore();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshInProgress() {
        return isRefreshing();
    }

    /** Refreshing or loading more. */
    public boolean isBusy() {
        return loading || isRefreshing();
    }

    /** Ends the refresh and the load in progress. */
    public void onComplete() {
        loading = false;
        setRefreshing(false);
    }

    public void onLoadComplete() {
        onComplete();
    }

    public void finishRefresh() {
        onComplete();
    }

    public void stopLoading() {
        onComplete();
    }
}
