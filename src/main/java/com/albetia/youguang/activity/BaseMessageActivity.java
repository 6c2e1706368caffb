/*
 * Base screen for a paged list with pull-to-refresh and load-more, where subclasses fetch the
 * pages and the base class keeps the list, the adapter and the paging state. initContentView sets
 * the layout and status bar, then bindViews finds the views and attaches listeners, and initData
 * builds the adapter and starts a refresh that calls getData(1). Subclasses hand results back
 * through upDataListview or normalUpdateList. isRefreshing decides whether a result replaces the
 * list or is appended to it, and currentPage holds the next page number that load-more asks for.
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

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.listview.RecyclerRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessageActivity<T> extends BaseActivity {
    protected ViewGroup headLayout;
    protected Context context;
    protected ImageButton backButton, confirmButton;
    protected TextView titleView;
    protected RecyclerRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseListAdapter2<T> adapter;
    private TextView noDataView;
    /**
     * The adapter is given this list object once, and it is cleared and refilled in place from
     * then on, so the adapter and this class keep sharing the same list.
     */
    private List<T> dataList = new ArrayList<>();
    /**
     * Starts true so the first result from the automatic getData(1) replaces the list instead of
     * being appended to it.
     */
    protected boolean isRefreshing = true;
    private static String TAG = "BaseMessageActivity";
    /**
     * Starts at 2 because page 1 always comes from a refresh; onRefreshing sets it back to 2, and
     * each load-more result that is not treated as the end of the data adds one.
     */
    private int currentPage = 2;

    public abstract void getData(int pageNum);

    public abstract void initDefaultToolBar();

    protected void initOtherListener() {
    }

    public abstract BaseListAdapter2.OnItemClickListener initClickListener();

    public abstract BaseListAdapter2.ItemLongClickListener initLongClickListener();

    public abstract BaseListAdapter2<T> onCreateAdapter();

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    /**
     * If onCreateAdapter returns null, no data, state, listeners or adapter are set on the list.
     */
    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.setColorSchemeResources(R.color.green);
        refreshLayout.setCanLoadMore(true);//初始化能够加载更多
        adapter = onCreateAdapter();
        if (adapter != null) {
            adapter.setData(dataList);
            adapter.setState(5, false);
            adapter.setOnItemClickListener(initClickListener());
            adapter.setOnItemLongClickListener(initLongClickListener());
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindViews() {
        initToolBar();
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        noDataView = findViewById(R.id.nodata);
        // This must run after initToolBar, because initListener puts a click listener on
        // backButton, which initToolBar finds.
        initListener();
    }

    private void initData() {
        setupAdapter();
        // The refresh runs 10 ms later on the layout's queue and is skipped if the layout is
        // already loading.
        if (!refreshLayout.isLoading()) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //主动触发刷新
                    refreshLayout.setRefreshing(true);
                    getData(1);
                }
            }, 10);
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setSuperRefreshLayoutListener(new LoadMoreRefreshListener());
        initOtherListener();
    }

    //进行标题栏的
    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        titleView = findViewById(R.id.head_text);
        confirmButton.setVisibility(View.GONE);//确认按钮一直是隐藏的
        headLayout = findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
        // This runs after the header views are found, so a subclass can set titleView or the
        // buttons here.
        initDefaultToolBar();
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Releases the ImmersionBar that initContentView set up for this activity.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_base_msg_layout);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.green);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        bindViews();
        initData();
    }


    //这个方法普通更新列表就可以.tip:不需要再次设置adapter
    public void normalUpdateList(List<T> list) {
        if (dataList != null) {
            dataList.clear();
            if (!AppCommonUtil.isEmpty(list)) dataList.addAll(list);
        }
        if (adapter != null) adapter.updateData(dataList);
        // The empty view is shown whenever the shared list ends up with no items.
        if (dataList == null || dataList.size() == 0) noDataView.setVisibility(View.VISIBLE);
        else noDataView.setVisibility(View.GONE);
        onComplete();//停止刷新
    }

    /**
     * Clearing isRefreshing here means any later result from upDataListview is treated as a
     * load-more page.
     */
    public void onComplete() {
        refreshLayout.onLoadComplete();
        isRefreshing = false;
    }

    //更新列表(供子类调用),pageNo用于判断到底部是否已没有数据
    public void upDataListview(List<T> list, int pageNo) {
        LogUtils.log(TAG, new Object[]{"isRefreshing=" + isRefreshing});
        if (isRefreshing) {//刷新的时候
            // A refresh turns load-more back on after an earlier end-of-data had turned it off.
            refreshLayout.setCanLoadMore(true);
            if (dataList != null) {
                dataList.clear();
                if (!AppCommonUtil.isEmpty(list)) dataList.addAll(list);
            }
        } else {//加载更多
            // Example: currentPage 3, pageNo 0 and an empty list gives 3 >= 0, so load-more stops
            // and the adapter goes to state 1. With pageNo 5 the test fails, the empty list is
            // appended and currentPage becomes 4.
            if (currentPage >= pageNo && AppCommonUtil.isEmpty(list)) {
                LogUtils.log(TAG, new Object[]{"nomore currentpageNo=" + currentPage});
                onComplete();
                if (adapter != null)
                    adapter.setState(1, true);
                refreshLayout.setCanLoadMore(false);
                return;
            } else {
                if (dataList != null) dataList.addAll(list);
                currentPage++;
                LogUtils.log(TAG, new Object[]{"hasmore currentpageNo=" + currentPage});
            }
        }
        if (adapter != null) adapter.updateData(dataList);
        if (dataList == null || dataList.size() == 0) noDataView.setVisibility(View.VISIBLE);
        else noDataView.setVisibility(View.GONE);

        onComplete();
    }

    public void upDataListview(List<T> list) {
        // With pageNo 0 the end-of-data test is always met, since currentPage is never below 2, so
        // any empty load-more page ends paging.
        upDataListview(list, 0);
    }


    private class LoadMoreRefreshListener implements RecyclerRefreshLayout.RefreshListener {

        @Override
        public void onLoadMore() {
            LogUtils.log(TAG, new Object[]{"onLoadMore"});
            // The state change and the fetch are posted to run on a later pass of the list's UI
            // queue.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // State 5 is used while a refresh is still pending, and state 8 otherwise.
                        adapter.setState(isRefreshing ? 5 : 8, true);
                    }
                    LogUtils.log(TAG, new Object[]{"onLoadMore currentpageNo~" + currentPage});
                    // No further page is requested while a refresh is still pending.
                    if (isRefreshing) return;
                    getData(currentPage);
                }
            });
        }

        @Override
        public void onRefreshing() {
            LogUtils.log(TAG, new Object[]{"onRefreshing"});
            // The flag is set before getData so a result that arrives at once still takes the
            // refresh branch.
            isRefreshing = true;
            if (adapter != null && adapter.getState() != 1) {
                adapter.setState(5, true);
            }//刷新的时候必须要处于不加载更多的状态
            getData(1);
            // This resets paging so that the next load-more asks for page 2.
            currentPage = 2;

        }
    }


}
