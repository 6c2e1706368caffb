/*
 * Base for paged list screens. initContentView builds the header and asks the subclass for toolbar
 * setup, the adapter, the click listener and an optional decoration, header and footer, then loads
 * page 1. Paging state lives in currentPage, loading and hasMore. refreshFristPage and the scroll
 * listener set loading before calling getData, and upDataListview or onComplete clears it, so a
 * subclass must call one of them on every response, failures included, or no further page is
 * requested. currentPage counts the pages already shown, and 0 means the next result replaces the
 * list.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.yl.recyclerview.BaseRecyclerAdapter;
import com.yl.recyclerview.wrapper.AdapterWrapper;
import com.yl.recyclerview.wrapper.FooterViewHolder;
import com.yl.recyclerview.wrapper.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list screen: pull down reloads page 1, scrolling to the last row asks for the next page.
 * Subclasses request a page in getData and hand the rows to upDataListview.
 */
public abstract class BaseRecyclerViewActivity<T> extends BaseActivity {
    protected Context context;
    protected ViewGroup headLayout;
    protected TextView titleView;
    protected TextView mTitleView;
    protected ImageButton rightButton;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected boolean resumed;
    private TextView noDataView;
    private final List<T> dataList = new ArrayList<>();
    private BaseRecyclerAdapter<T> adapter;
    /**
     * What the RecyclerView actually shows: the wrapper when there is one, so its item count
     * includes header and footer rows.
     */
    private RecyclerView.Adapter shownAdapter;
    private int currentPage = 1;
    private boolean loading;
    private boolean hasMore = true;

    public abstract void initDefaultToolBar();

    public abstract void getData(int page);

    public abstract BaseRecyclerAdapter<T> onCreateAdapter(List<T> list);

    public abstract BaseRecyclerAdapter.OnItemClickListener initClickListener();

    /**
     * The base returns a wrapper even when header and footer are both null; a subclass can return
     * null to show the adapter directly.
     */
    protected AdapterWrapper createAdapterWrapper(RecyclerView.Adapter adapter) {
        return new AdapterWrapper(adapter, createHeaderHolder(adapter), createFooterHolder(adapter));
    }

    protected HeaderViewHolder createHeaderHolder(RecyclerView.Adapter adapter) {
        return null;
    }

    protected FooterViewHolder createFooterHolder(RecyclerView.Adapter adapter) {
        return null;
    }

    protected RecyclerView.ItemDecoration createItemDecoration(RecyclerView.LayoutManager layoutManager) {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_base_recycler_layout);
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        titleView = (TextView) findViewById(R.id.head_text);
        mTitleView = titleView;
        rightButton = (ImageButton) findViewById(R.id.head_confirm_action);
        rightButton.setVisibility(View.GONE);
        findViewById(R.id.head_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noDataView = (TextView) findViewById(R.id.nodata);
        initDefaultToolBar();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration = createItemDecoration(layoutManager);
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        adapter = onCreateAdapter(dataList);
        adapter.setOnItemClickListener(initClickListener());
        AdapterWrapper wrapper = createAdapterWrapper(adapter);
        shownAdapter = wrapper == null ? adapter : wrapper;
        recyclerView.setAdapter(shownAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only while scrolling down, with no request open and more pages expected,
                // once the last row of the shown adapter is visible; a footer row counts as that
                // last row.
                if (dy > 0 && !loading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= shownAdapter.getItemCount() - 1) {
                    loading = true;
                    getData(currentPage + 1);
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFristPage();
            }
        });
        // The spinner is turned on by hand because setRefreshing does not call the refresh
        // listener, so the first load is started directly.
        swipeRefreshLayout.setRefreshing(true);
        refreshFristPage();
    }

    public void refreshFristPage() {
        // A value of 0 makes the next upDataListview clear the old rows. Once page 1 arrives the
        // counter is 1, so scrolling asks for page 2.
        currentPage = 0;
        hasMore = true;
        loading = true;
        getData(1);
    }

    public T getItem(int position) {
        // Returns null for positions outside the rows instead of throwing.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    /**
     * Rows of the page asked for last: page 1 replaces the list, later pages add to it; an empty
     * page ends paging.
     */
    public void upDataListview(List<T> list) {
        if (currentPage == 0) {
            dataList.clear();
        }
        // Trace: after a refresh currentPage is 0; a page of 20 rows makes it 1 and the next
        // scroll asks for page 2. An empty or null page leaves the counter and sets hasMore to
        // false, so only a pull-to-refresh starts paging again.
        if (list == null || list.isEmpty()) {
            hasMore = false;
        } else {
            dataList.addAll(list);
            currentPage++;
        }
        adapter.notifyDataSetChanged();
        // The empty view depends on the whole list, not on this page, so an empty page 3 keeps the
        // earlier rows visible.
        noDataView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        onComplete();
    }

    public void onComplete() {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
    }
}
