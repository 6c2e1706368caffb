/*
 * Shows a pull-to-refresh, paged list of the user's outside-work tasks, filtered by an approval
 * state picked from a drop-down under the title, and hands a tapped task back by posting it on
 * EventBus and finishing. Every load goes through requestTasks, which sends state, pageNo and a
 * page size of 10 to the task list endpoint. handleTaskResult then either replaces taskList (while
 * refreshing is true) or appends to it and advances pageNo. The fields state, pageNo and
 * refreshing are shared by the popup, the refresh listener and the response callbacks, and isStale
 * compares each response's own state and page against them so that late replies are dropped.
 * onComplete stops the spinner and clears refreshing after a handled response.
 */
package com.albetia.youguang.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.OutsideAssignAdapter;
import com.albetia.youguang.adapter.OutsideAssignFirstAdapter;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.popup.LabelSelectPopup;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideAssignBean;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.view.listview.RecyclerRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公出申请
 */
public class SelectOutsideTaskActivityNew extends BaseActivity {
    private static String LOG_TAG = "SelectOutsideTaskActivityNew";
    private RecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LabelSelectPopup popup;
    private Handler mHandler = new Handler();

    private OutsideAssignAdapter adapter;
    private Context context;
    /**
     * True from the start of a page-1 load until onComplete; handleTaskResult uses it to choose
     * replace over append, and isStale uses it to discard replies for any page other than 1 in the
     * meantime.
     */
    protected boolean refreshing = true;//刷新 或者加载更多

    /**
     * Holds the next page that load-more will request, not the page on screen: page 1 always comes
     * from a refresh, so it resets to 2 and rises by one after each appended page, e.g. 2, then
     * request page 2, then 3.
     */
    private int pageNo = 2;//当前页面
    /**
     * One list instance is shared with the adapter through setData, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<OutsideTaskEntity> taskList = new ArrayList<OutsideTaskEntity>();
    private ViewGroup emptyLayout;
    private Button createButton;
    private ImageView arrowImage;
    /**
     * Current filter sent as the state parameter; 0 is the starting filter and the only one under
     * which the empty view offers the create button.
     */
    private int state = 0;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private ViewGroup titleWrapper;

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setSuperRefreshLayoutListener(new LoadMoreRefreshListener());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateOutsideTaskActivity.launch(context, null);
            }
        });
        titleWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow turns when the popup opens and the popup's dismiss listener turns it
                // back, so the two calls keep the arrow in step with the popup.
                showPop(titleWrapper);
                rotateArrow();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyPaperActivity.launch(context, "https://apps.company.example/app-https/5.4.5/#/goOutWork", "goOutWork", "公出申请", "");
            }
        });
    }

    /**
     * Returns the tapped task to any EventBus subscriber of SELECTOUTSIDETASK and closes;
     * positions outside taskList and null entries are ignored, so the screen stays open for them.
     */
    private class ItemClickListener implements BaseListAdapter2.OnItemClickListener {

        @Override
        public void onItemClick(int i, long l) {
            OutsideTaskEntity bean = null;
            LogUtils.Logger.debug(LOG_TAG, "position=" + i);
            if (taskList != null && taskList.size() > 0 && i < taskList.size()) {
                bean = taskList.get(i);
                if (bean != null) {
                    //选择完任务返回
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECTOUTSIDETASK, bean));
                    finish();
                }

            }

        }
    }

    /**
     * 显示下拉弹窗
     *
     * @param view
     */
    public void showPop(View view) {
        // The popup and its listeners are built once on first use and reused; later calls only
        // show it again.
        if (popup == null) {
            popup = new LabelSelectPopup(context);
            List<CommonTextSelectEntity> lists = new ArrayList<CommonTextSelectEntity>();
            lists.add(new CommonTextSelectEntity("0", "全部"));
            lists.add(new CommonTextSelectEntity("1", "审批中"));
            lists.add(new CommonTextSelectEntity("2", "已同意"));

            popup.setEntities(lists);
            popup.setLabelSelectListener(new LabelSelectPopup.LabelSelectListener() {
                @Override
                public void onLabelSelected(int label) {
                    // The int reported by the popup is passed straight to loadTasks as the new
                    // state filter, which restarts the list from page 1.
                    loadTasks(label);
                }
            });
            popup.setDismissListener(new LabelSelectPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    LogUtils.Logger.debug(LOG_TAG, "onDismiss");
                    rotateArrow();
                }
            });
        }
        popup.setWindowAlpha(0.7f);
        popup.showAsDropDown(view, 0, 0);
    }

    /**
     * Connects the refresh layout's pull-down and end-of-list events to requestTasks, using page 1
     * for a refresh and pageNo for load-more.
     */
    private class LoadMoreRefreshListener implements RecyclerRefreshLayout.OnRefreshListener {

        @Override
        public void onLoadMore() {
            LogUtils.Logger.debug(LOG_TAG, "onLoadMore");
            // Posting runs the footer update and request on a later turn of the main thread
            // instead of inside the layout's callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setState(refreshing ? 5 : 8, true);
                    LogUtils.Logger.debug(LOG_TAG, "onLoadMore currentpageNo~" + pageNo);
                    // pageNo is read when the runnable runs, so load-more asks for whatever page
                    // handleTaskResult last advanced to.
                    requestTasks(state, pageNo);
                }
            });
        }

        @Override
        public void onRefreshing() {
            LogUtils.Logger.debug(LOG_TAG, "onRefreshing");
            refreshing = true;
            adapter.setState(5, true);
            requestTasks(state, 1);
            // Page 1 is requested before pageNo is reset; the request carries its own page number,
            // so this order does not change what is sent.
            pageNo = 2;//恢复pageNo为>=2的初始数值
        }
    }

    private void initViews() {
        initToolBar();
        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLayout = (ViewGroup) findViewById(R.id.nodata_layout);
        createButton = (Button) findViewById(R.id.create_outsidetask_btn);
        arrowImage = (ImageView) findViewById(R.id.arrow_down);
        titleWrapper = (ViewGroup) findViewById(R.id.head_text_wrapper);

        initRecyclerView();
        initListener();
    }

    /**
     * Toggles the arrow by its current angle: exactly 180 animates back to 0, while any other
     * angle, including one caught mid-animation, animates from 0 to 180 over 500 ms.
     */
    private void rotateArrow() {
        if (arrowImage.getRotation() == 180) {
            ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 0).setDuration(500).start();
        } else {
            ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180).setDuration(500).start();
        }
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("公出申请");
    }

    /**
     * Needs context and the views already set, since it builds the layout manager and adapter from
     * context and binds them to recyclerView. The field's type is OutsideAssignAdapter while the
     * instance is OutsideAssignFirstAdapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager manger = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manger);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setCanLoadMore(true);
        adapter = new OutsideAssignFirstAdapter(context);
        // Because the adapter gets taskList itself, the clears and appends in handleTaskResult are
        // what later updateData calls show.
        adapter.setData(taskList);
        adapter.setState(5, false);
        adapter.setOnItemClickListener(new ItemClickListener());
        // A long press opens the task's detail (its sign records, edit and delete).
        adapter.setOnItemLongClickListener(new BaseListAdapter2.ItemLongClickListener() {
            @Override
            public void onLongClick(int position, long id) {
                DetailOutsideTaskActivity.launch(context, taskList.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Switches the filter and restarts from page 1 after a 200 ms delay; setting state first makes
     * replies for the old filter stale at once.
     */
    private void loadTasks(int state) {
        this.state = state;
        refreshing = true;
        pageNo = 2;
        // Results of requests still in flight for another filter or page are dropped in requestTasks.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // this.state is read when the runnable fires, so two calls within 200 ms both
                // request the later filter.
                requestTasks(SelectOutsideTaskActivityNew.this.state, 1);
            }
        }, 200);
    }

    /**
     * A reply is stale when its filter is no longer current, or when a page-1 load is pending and
     * the reply is for another page. Example: page 2 is in flight and the user pulls to refresh;
     * refreshing becomes true, so the page-2 reply (2 is not 1) is discarded and only page 1 fills
     * the list.
     */
    private boolean isStale(int state, int pageNo) {
        return state != this.state || (refreshing && pageNo != 1);
    }

    /**
     * The state and pageNo parameters shadow the fields and are captured by the callbacks, so each
     * reply is checked by isStale against the values it was sent with.
     */
    private void requestTasks(int state, int pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("state", "" + state);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "10");

        final String url = "https://apps.company.example/member/v3/outsign/task/list";
        final String tag = "GET_OUTSIGN_TASK";
        mVolleyManager.get(url, params, tag, new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // Stale failures are ignored so they neither toast nor stop the spinner of the
                // newer load.
                if (isStale(state, pageNo)) return;
                Toast.makeText(BaseApplication.getAppContext(), "无法外勤任务信息，请检查网络", Toast.LENGTH_SHORT).show();
                onComplete();
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.debug(LOG_TAG, tag + " 发送成功 response~" + result);
                if (isStale(state, pageNo)) return;
                Gson gson = new Gson();
                OutsideAssignBean assignBean = gson.fromJson(result, OutsideAssignBean.class);
                LogUtils.Logger.debug(LOG_TAG, tag + " assignBean~" + assignBean);
                if (assignBean == null) {
                    return;
                }
                // The header code picks the branch: 200 passes the body on, 10 logs the user out,
                // and any other code ends loading and shows the header message.
                int code = Integer.parseInt(assignBean.getH().getCode());
                switch (code) {
                    case 200:
                        handleTaskResult(assignBean, state);
                        break;
                    case 10:
                        LoginUtil.logout(context);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), assignBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Shows the empty layout only when taskList is empty; the create button inside it is visible
     * under filter 0 alone.
     */
    private void updateEmptyView(int state) {
        if (AppCommonUtil.isListEmpty(taskList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (state == 0) createButton.setVisibility(View.VISIBLE);
            else createButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void handleTaskResult(OutsideAssignBean assignBean, int state) {
        if (assignBean == null || assignBean.getB() == null) return;
        ArrayList<OutsideTaskEntity> tasks = assignBean.getB().getData();
        LogUtils.Logger.debug(LOG_TAG, "isRefreshing=" + refreshing);
        if (refreshing) {//刷新状态
            // 允许下拉加载更多
            refreshLayout.setCanLoadMore(true);
            if (taskList != null) {//刷新够清空当前的taskList
                taskList.clear();
                if (!AppCommonUtil.isListEmpty(tasks))
                    taskList.addAll(tasks);
            }
        } else {//加载更多状态
            // pageNo here is the page just fetched. Load-more stops only when that page has
            // reached the page total and came back empty: pageNo 3 with pageTotal 3 and no data
            // stops, while pageNo 3 with pageTotal 3 and items still appends.
            if ((pageNo >= assignBean.getB().getPageTotal()) && AppCommonUtil.isListEmpty(tasks)) {
                LogUtils.Logger.debug(LOG_TAG, "nomore currentpageNo=" + pageNo);
                //无更多数据
                onComplete();
                adapter.setState(1, true);
                // Load-more stays off until a refresh calls setCanLoadMore(true) again.
                refreshLayout.setCanLoadMore(false);
                return;
            }
            if (taskList != null)
                taskList.addAll(tasks);
            // pageNo advances only after a page is appended, so a failed load-more retries the
            // same page next time.
            pageNo++;
            LogUtils.Logger.debug(LOG_TAG, "hasmore currentpageNo=" + pageNo);
        }
        adapter.updateData(taskList);
        updateEmptyView(state);
        onComplete();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * 跳转到当前Activity
     */
    public static void launch(Context context) {
        Intent it = new Intent(context, SelectOutsideTaskActivityNew.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a context that is not an
        // Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * 完成 清除refresh 和 state
     */
    private void onComplete() {
        // After this, later replies are handled as load-more appends rather than refresh
        // replacements until refreshing is set again.
        refreshLayout.finishRefresh();
        refreshing = false;
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Releases the ImmersionBar set up in initContentView.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        // Any change to the task list reloads from page 1 under filter 0, whatever filter was
        // selected before.
        if (eventBusData.getAction() == EventBusData.EventAction.TASKLISTCHNAGE) {
            //任务列表发生变化
            loadTasks(0);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // context must be set before initViews, which creates the layout manager and adapter from
        // it; initViews in turn must run before loadTasks, whose delayed runnable uses
        // recyclerView and refreshLayout.
        context = this;
        setContentView(R.layout.activity_select_task_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        initViews();
        loadTasks(0);
    }
}
