/*
 * Lets the user pick one outside-work application from a paged, pull-to-refresh list and link it
 * to the sign-in record whose id arrives in the SIGNID extra. Lists load through requestTasks. The
 * shared refreshing flag tells showTasks whether a reply replaces the list or appends to it, and
 * pageNo holds the next page to fetch, which is reset to 2 on every refresh. Confirming needs a
 * selected row and shows a dialog built once in initViews, whose positive button calls relateTask;
 * on success that opens the sign-in detail page and closes this screen. A task-list-change bus
 * event reloads from page 1.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.albetia.youguang.adapter.OutsideAssignSecondAdapter;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideAssignBean;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.listview.RecyclerRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelateOutsideTaskActivityNew extends BaseActivity {
    private static String TAG = "RelateOutsideTaskActivityNew";
    private Context context;
    /**
     * True while a page-1 load is pending or in flight; showTasks reads it to choose replace or
     * append, and onComplete clears it.
     */
    protected boolean refreshing = true;
    /**
     * Next page for load-more. Page 1 comes from refreshes, so this is reset to 2 each time and
     * advanced after each appended page.
     */
    private int pageNo = 2;
    /**
     * Task state filter sent with every request; refreshTasks sets it and load-more and pull-down
     * reuse it.
     */
    private int state = 0;
    private RecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ViewGroup noDataLayout;
    private Button confirmBtn;
    private ImageView arrowDown;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleView;
    private OutsideAssignSecondAdapter adapter;
    private List<OutsideTaskEntity> taskList = new ArrayList<>();
    /**
     * Id of the task chosen on confirm, read by relateTask after the dialog's positive button.
     */
    private String taskId = "";
    /**
     * Sign-in record id from the launch extra, sent as recordIds and appended to the detail page
     * address.
     */
    private String signId = "";
    private CommonAlertDialog confirmDialog;

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("选择公出申请");
    }

    public static void launch(Context context, String signId) {
        Intent intent = new Intent(context, RelateOutsideTaskActivityNew.class);
        intent.putExtra("SIGNID", signId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this)
                .destroy();
    }

    @Override
    protected void handEventBus(EventBusData event) {
        // Any task-list change reloads from page 1 with state 0.
        if (event.getAction() == EventBusData.EventAction.TASKLISTCHNAGE) {
            refreshTasks(0);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        VolleyManager.getInstance();
        signId = getIntent().getStringExtra("SIGNID");
        setContentView(R.layout.activity_relate_task_layout);
        ImmersionBar.with(this)
                .statusBarColor(R.color.orange).fitsSystemWindows(true).init();
        // Views must exist before refreshTasks, which uses refreshLayout and recyclerView.
        initViews();
        refreshTasks(0);
    }

    /**
     * Ends the refresh spinner or load-more indicator and clears refreshing, so the next reply is
     * treated as a load-more unless a refresh sets the flag again.
     */
    private void onComplete() {
        refreshLayout.onComplete();
        refreshing = false;
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setSuperRefreshLayoutListener(new RefreshListener());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header action opens the create-application screen with null as its second
                // argument.
                CreateOutsideTaskActivity.launch(context, null);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no row is selected; otherwise the index points into taskList, the same
                // list given to the adapter.
                int position = adapter.getSelectedPosition();
                if (position == -1) {
                    ToastUtils.showShortToast(RelateOutsideTaskActivityNew.this, "请选择要关联的公出任务");
                    return;
                }
                taskId = taskList.get(position).getId();
                confirmDialog.show();
                LogUtils.Logger.log(TAG, position);
            }
        });
    }

    /**
     * Builds the dialog once. The negative button only closes it, and the positive one closes it
     * and sends the link request using the taskId set just before show.
     */
    private void showConfirmDialog() {
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(this);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                relateTask();
            }
        });
        builder.setTitle("请确认好您选择的公出申请，确定后将不能再次修改！");
        confirmDialog = builder.create();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setCanLoadMore(true);
        adapter = new OutsideAssignSecondAdapter(context);
        adapter.setData(taskList);
        adapter.setState(5, false);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        initToolBar();
        // The dialog is built before initListener attaches the button that shows it.
        showConfirmDialog();
        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.relate_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.relate_recyclerView);
        noDataLayout = (ViewGroup) findViewById(R.id.relate_nodata_layout);
        confirmBtn = (Button) findViewById(R.id.relate_confirm_btn);
        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        arrowDown.setVisibility(View.GONE);
        initRecyclerView();
        initListener();
    }

    /**
     * Sends the selected task id together with signId. A 200 header opens the detail page for this
     * sign-in and finishes; other codes show the server message and keep the screen open.
     */
    private void relateTask() {
        Map<String, String> params = new HashMap<>();
        params.put("recordIds", signId);
        params.put("taskId", taskId);
        mVolleyManager.get("https://server.example/member/v3/outsign/task/relatetask", params,
                "RELATE_TASK", new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(RelateOutsideTaskActivityNew.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String reply) {
                        LogUtils.Logger.log(TAG, "RELATE_TASK 发送成功 response~" + reply);
                        Gson gson = new Gson();
                        Smscode gv = gson.fromJson(reply, Smscode.class);
                        String code = gv.getHeadEntity().getCode();
                        LogUtils.Logger.log(TAG, "RELATE_TASK mResult~" + gv);
                        if (Integer.parseInt(code) == 200) {
                            Toast.makeText(RelateOutsideTaskActivityNew.this, "关联成功", Toast.LENGTH_SHORT).show();
                            DailyPaperActivity.launch(RelateOutsideTaskActivityNew.this,
                                    "https://server.example/app-https/5.4.5/#/checkmap?id=" + signId,
                                    "checkmap", "签到详情", "");
                            finish();
                        } else {
                            Toast.makeText(RelateOutsideTaskActivityNew.this, gv.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Switches the filter, marks a refresh and resets paging, then after 200 ms shows the spinner
     * and requests page 1. If the layout reports busy nothing is requested, but the three fields
     * are already updated.
     */
    private void refreshTasks(int state) {
        this.state = state;
        refreshing = true;
        pageNo = 2;
        if (!refreshLayout.isBusy()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    // Reads the field rather than the parameter, so if refreshTasks runs again
                    // within the 200 ms the latest state is used.
                    requestTasks(RelateOutsideTaskActivityNew.this.state, 1);
                }
            }, 200);
        }
    }

    /**
     * Shows the no-data layout only when taskList is empty.
     */
    private void updateEmptyView(int state) {
        if (AppCommonUtil.isListEmpty(taskList)) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of 10 tasks for the given state, with state and page number sent as
     * strings.
     */
    private void requestTasks(final int state, int pageNo) {
        Map params = new HashMap();
        params.put("state", "" + state);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "10");
        mVolleyManager.get("https://server.example/member/v3/outsign/task/list", params, "GET_OUTSIGN_TASK", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "无法获取外勤任务信息，请检查网络", Toast.LENGTH_SHORT).show();
                onComplete();
            }

            @Override
            public void onSucceed(String reply) {
                LogUtils.Logger.log(TAG, "GET_OUTSIGN_TASK 发送成功 response~" + reply);
                Gson gson = new Gson();
                OutsideAssignBean assignBean = gson.fromJson(reply, OutsideAssignBean.class);
                LogUtils.Logger.log(TAG, "GET_OUTSIGN_TASK assignBean~" + assignBean);
                if (assignBean == null) return;
                int code = Integer.parseInt(assignBean.getH().getCode());
                // 200 hands the page to showTasks, 10 logs the user out, and any other code shows
                // the server message; the non-200 paths end the indicator here.
                switch (code) {
                    case 200:
                        showTasks(assignBean, state);
                        break;
                    case 10:
                        LoginUtil.logout(context);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), assignBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On a refresh the list is cleared and refilled. On load-more, an empty page at or past
     * pageTotal ends paging, disables load-more and keeps the list; otherwise the page is appended
     * and pageNo advances. E.g. with pageTotal 3, pages 2 and 3 append and pageNo reaches 4, then
     * an empty page 4 ends paging.
     */
    private void showTasks(OutsideAssignBean mbody, int state) {
        if (mbody == null || mbody.getB() == null) return;
        List<OutsideTaskEntity> tasks = mbody.getB().getData();
        LogUtils.Logger.log(TAG, "isRefreshing=" + refreshing);
        if (refreshing) {
            refreshLayout.setCanLoadMore(true);
            if (taskList != null) {
                taskList.clear();
                if (!AppCommonUtil.isListEmpty(tasks)) {
                    taskList.addAll(tasks);
                }
            }
        } else {
            if (pageNo >= mbody.getB().getPageTotal() && AppCommonUtil.isListEmpty(tasks)) {
                LogUtils.Logger.log(TAG, "nomore currentpageNo=" + pageNo);
                onComplete();
                adapter.setState(1, true);
                refreshLayout.setCanLoadMore(false);
                return;
            }
            if (taskList != null) {
                taskList.addAll(tasks);
            }
            // The pre-increment inside the log call is what advances pageNo.
            LogUtils.Logger.log(TAG, "hasmore currentpageNo=" + ++pageNo);
        }
        // Hands the adapter the updated list, refreshes the empty view and ends the indicator on
        // both the refresh and append paths.
        adapter.updateData(taskList);
        updateEmptyView(state);
        onComplete();
    }

    /**
     * Pull-down reloads page 1 with the current filter; pull-up fetches the page held in pageNo.
     */
    private class RefreshListener implements RecyclerRefreshLayout.OnRefreshListener {
        @Override
        public void onRefreshing() {
            LogUtils.Logger.log(TAG, "onRefreshing");
            refreshing = true;
            adapter.setState(5, true);
            requestTasks(state, 1);
            // Reset after the request is queued; the reply arrives later, so showTasks still sees
            // 2 as the next page.
            pageNo = 2;
        }

        @Override
        public void onLoadMore() {
            LogUtils.Logger.log(TAG, "onLoadMore");
            // Deferred through the view's message queue. The adapter state passed depends on
            // whether a refresh is still marked, and the request uses the current pageNo.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setState(refreshing ? 5 : 8, true);
                    LogUtils.Logger.log(TAG, "onLoadMore currentpageNo~" + pageNo);
                    requestTasks(state, pageNo);
                }
            });
        }
    }
}
