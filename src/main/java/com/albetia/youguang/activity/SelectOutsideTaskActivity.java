/*
 * Shows a paged list of tasks from the task-list endpoint, filtered by a state code picked from a
 * drop-down under the title, and hands the tapped task back over EventBus before closing. Every
 * reload goes through reloadForState, which resets paging and asks for page 1, while pull-up
 * load-more asks for the page held in pageNo. Both paths end in requestTaskPage, whose callback
 * drops outdated load-more replies; handleTaskResult then either replaces or extends taskList, the
 * list given to the adapter. The refreshing flag marks a pending page-1 load and is cleared by
 * onComplete.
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
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideAssignBean;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.popup.LabelSelectPopup;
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
 * 选择任务
 *
 */
public class SelectOutsideTaskActivity extends BaseActivity {


    private static String TAG = "SelectOutsideTaskActivity";
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private Context context;
    private RecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LabelSelectPopup taskFilterPopup;
    private OutsideAssignAdapter adapter;
    /**
     * Handed to the adapter at setup and again through updateData after each reply; it is replaced
     * on refresh and extended on load-more.
     */
    private List<OutsideTaskEntity> taskList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Starts true so the first reply replaces rather than appends. Every reload and pull-down sets
     * it again, and onComplete clears it once a reply is handled.
     */
    protected boolean refreshing = true;

    /**
     * Next page to request on load-more. Page 1 always comes from a refresh, so this starts at 2
     * and onRefreshing and reloadForState set it back to 2; handleTaskResult raises it only after an
     * appended page arrives.
     */
    private int pageNo = 2;

    private ImageView arrowDown;

    /**
     * Current filter code, 0 to 3, sent as the state query parameter. Code 0 is the unfiltered
     * entry and the only one that offers the create button on an empty list.
     */
    private int state = 0;
    private ViewGroup titleWrapper;

    private ViewGroup noDataLayout;
    private Button createButton;

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-down and pull-up both route to RefreshListener.
        refreshLayout.setSuperRefreshLayoutListener(new RefreshListener());


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOutsideTaskActivity.launch(context,null);
            }
        });

        // Each tap opens the filter popup and flips the arrow; the popup's dismiss listener flips
        // it back.
        titleWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(titleWrapper);

                rotateArrow();

            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOutsideTaskActivity.launch(context,null);
            }
        });
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("选择外勤任务");
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such as
     * the application.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, SelectOutsideTaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * No extras are read; launch passes none.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void handEventBus(EventBusData data) {
        // A change to the task list elsewhere resets the filter to 0 and reloads from page 1,
        // dropping any filter the user had chosen.
        if(data.getAction() == EventBusData.EventAction.TASKLISTCHNAGE){

            reloadForState(0);

        }

    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Releases the status-bar setup made in initContentView.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // context must be set before initViews, because the layout manager, adapter and listeners
        // all take it.
        context = this;
        setContentView(R.layout.activity_select_task_layout);
        ImmersionBar.with(this)
                .statusBarColor(R.color.orange) //修改状态栏颜色
                .statusBarDarkFont(true) //修改状态栏字体颜色为黑色
                .init();
        initViews();

        reloadForState(0);

    }

    public void showPop(View view){
       // The popup is built once and reused; later taps only show it again.
       if(taskFilterPopup == null){
           taskFilterPopup = new LabelSelectPopup(context);

           List<CommonTextSelectEntity> entities = new ArrayList<>();
           // Entry positions match the codes 0 to 3, so the selected position is passed straight
           // to reloadForState as the state code.
           entities.add(new CommonTextSelectEntity("0","全部"));
           entities.add(new CommonTextSelectEntity("1","未开始"));
           entities.add(new CommonTextSelectEntity("2","进行中"));
           entities.add(new CommonTextSelectEntity("3","已结束"));
           taskFilterPopup.setEntities(entities);

           taskFilterPopup.setLabelSelectListener(new LabelSelectPopup.LabelSelectListener() {
               @Override
               public void onLabelSelected(int position) {
                   reloadForState(position);
               }
           });

           taskFilterPopup.setDismissListener(new LabelSelectPopup.DismissListener() {
               @Override
               public void onDismiss() {
                   LogUtils.Logger.log(TAG,"onDismiss");
                   rotateArrow();
               }
           });

       }

       // Dimming is applied on every show, not only at creation.
       taskFilterPopup.setWindowAlpha(0.7f);

       taskFilterPopup.showAsDropDown(view,0,0);

    }


    private void initViews() {
        initToolBar();

        refreshLayout = (RecyclerRefreshLayout) findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        noDataLayout = (ViewGroup) findViewById(R.id.nodata_layout);
        createButton = (Button) findViewById(R.id.create_outsidetask_btn);

        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        titleWrapper = (ViewGroup) findViewById(R.id.head_text_wrapper);

        initRecyclerView();

        initListener();
    }

    private void rotateArrow() {
        // Flips between 0 and 180 degrees based on the current angle, so an open followed by a
        // dismiss brings it back. A call made mid-animation, when the angle is neither, animates
        // from 0 to 180.
        if(arrowDown.getRotation() == 180){
            ObjectAnimator.ofFloat(arrowDown,"rotation",180f,0f).setDuration(500).start();
        }else{
            ObjectAnimator.ofFloat(arrowDown,"rotation",0f,180f).setDuration(500).start();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setColorSchemeResources(R.color.orange);
        // Load-more starts enabled. handleTaskResult turns it off when an empty last page comes
        // back, and the next refresh turns it on again.
        refreshLayout.setCanLoadMore(true);

        adapter = new OutsideAssignFirstAdapter(context);
        adapter.setData(taskList);
        adapter.setState(5,false);
        adapter.setOnItemClickListener(new ItemClickListener());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared by first load, the filter popup and the task-list-changed event. It always reloads
     * page 1 for the new filter. The 200 ms delay posted on the RecyclerView lets the refresh
     * spinner show after layout. A load-more reply that arrives for an older page while this is
     * pending, or for another filter, is dropped.
     */
    private void reloadForState(int tag){
        // state and refreshing change at once, before the delay, so a load-more reply landing
        // during the 200 ms already counts as stale.
        this.state = tag;
        refreshing = true;
        pageNo = 2;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Reads the field, not tag, so if a second reload comes within the delay both
                // runnables request the newest filter.
                requestTaskPage(state,1);
            }
        },200);
    }

    /**
     * Page-1 replies always pass. Any other page is stale once a refresh has started or the filter
     * has moved on. Example: load-more asks for page 3 under state 2, then the user picks filter
     * 1; refreshing is now true and state is 1, so the page-3 reply is ignored.
     */
    private boolean isStaleLoadMore(int requestState, int requestPage) {
        return requestPage != 1 && (refreshing || requestState != this.state);
    }

    /**
     * The final parameters shadow the fields, so the callback tests staleness against what this
     * request asked for, not what the fields hold when it returns.
     */
    private void requestTaskPage(final int state, final int pageNo) {
        Map<String,String> params = new HashMap<>();
        params.put("state",""+state);
        params.put("pageNo",""+pageNo);
        // Ten tasks per page.
        params.put("pageSize","10");
        mVolleyManager.get("https://api.service.example/member/v3/outsign/task/list",params, "GET_OUTSIGN_TASK", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A stale failure neither toasts nor calls onComplete, leaving the newer request's
                // spinner and refreshing flag untouched.
                if(isStaleLoadMore(state, pageNo)){
                    return;
                }
                Toast.makeText(BaseApplication.getAppContext(), "无法外勤任务信息，请检查网络", Toast.LENGTH_SHORT).show();

                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "GET_OUTSIGN_TASK 发送成功 response~"+response);

                if(isStaleLoadMore(state, pageNo)){
                    return;
                }

                Gson gson = new Gson();
                OutsideAssignBean assignBean = gson.fromJson(response,OutsideAssignBean.class);
                LogUtils.Logger.log(TAG, "GET_OUTSIGN_TASK assignBean~"+assignBean);

                if(assignBean == null){
                    return;
                }

                // Header code 200 is success, 10 logs the user out, and any other code shows the
                // server's message; the last two still stop the spinner.
                switch (Integer.parseInt(assignBean.getH().getCode())){
                    case 200:

                        handleTaskResult(assignBean,state);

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

    private void updateEmptyState(int state){
        // Runs after every handled page, so the empty view follows the list's final size. The
        // create button shows only under filter 0.
        if(AppCommonUtil.isListEmpty(taskList)){
            noDataLayout.setVisibility(View.VISIBLE);
            if(state == 0){
                createButton.setVisibility(View.VISIBLE);
            }else {
                createButton.setVisibility(View.GONE);
            }
        }else{
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void handleTaskResult(OutsideAssignBean assignBean ,int state) {
        if(assignBean == null || assignBean.getB() == null){
            return;
        }

        ArrayList<OutsideTaskEntity> entities = assignBean.getB().getData();

        LogUtils.Logger.log(TAG, "isRefreshing="+refreshing);
        // A refresh replaces the whole list and re-enables load-more.
        if(refreshing){
            refreshLayout.setCanLoadMore(true);
            if(taskList != null){
                taskList.clear();
                if(!AppCommonUtil.isListEmpty(entities)){
                    taskList.addAll(entities);
                }
            }
        }else {
            // Paging ends only when the requested page is at or past pageTotal and came back
            // empty. With pageTotal 3, a non-empty page 3 is appended and pageNo becomes 4; the
            // next load-more asks for page 4, which meets both tests.
            if(pageNo >= assignBean.getB().getPageTotal()){
                if(AppCommonUtil.isListEmpty(entities)){
                    LogUtils.Logger.log(TAG, "nomore currentpageNo="+ pageNo);
                    onComplete();

                    // Footer value 1 with load-more off. pageNo is left as it is, and the next
                    // refresh resets it.
                    adapter.setState(1,true);
                    refreshLayout.setCanLoadMore(false);
                    return;
                }
            }

            if(taskList != null){
                taskList.addAll(entities);
            }


            /*每次请求成功后就递增页数*/
            pageNo++;
            LogUtils.Logger.log(TAG, "hasmore currentpageNo="+ pageNo);
        }

        // Passes the same list back so the adapter redraws with the merged rows.
        adapter.updateData(taskList);

        updateEmptyState(state);


        onComplete();
    }

    /**
     * Stops the spinner and footer loading and clears refreshing, which lets later load-more
     * replies through again.
     */
    private void onComplete(){
        refreshLayout.stopLoading();
        refreshing = false;
    }



    private class RefreshListener implements RecyclerRefreshLayout.OnRefreshListener {
        @Override
        public void onLoadMore() {

            LogUtils.Logger.log(TAG,"onLoadMore");

            // Posted, so the footer value is chosen by whether a refresh is still pending when the
            // runnable runs, and the request goes out afterwards.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 设置尾部
                    adapter.setState(refreshing ? 5 : 8, true);

                    LogUtils.Logger.log(TAG, "onLoadMore currentpageNo~"+ pageNo);

                    /*这里的pageNo是请求页，刷新时置成1，上拉加载更多时请求下一页*/
                    requestTaskPage(state,pageNo);
                }
            });
        }

        @Override
        public void onRefreshing() {

            LogUtils.Logger.log(TAG,"onRefreshing");
            // Set before the request so its reply replaces the list and any load-more reply still
            // in flight is dropped.
            refreshing = true;

            // 设置尾部
            adapter.setState(5, true);

            // The reply arrives asynchronously, so pageNo is already 2 when handleTaskResult runs
            // for it.
            requestTaskPage(state,1);

            /*重置下一次请求页数为2*/
            pageNo = 2;


        }
    }


    private class ItemClickListener implements BaseListAdapter2.OnItemClickListener {

        @Override
        public void onItemClick(int position, long rowId) {


            LogUtils.Logger.log(TAG,"position="+position);

            // Ignores taps whose position falls outside taskList.
            if (taskList == null || taskList.size() <= 0 || position >= taskList.size()) {
                return;
            }

            OutsideTaskEntity taskEntity = taskList.get(position);

            if(taskEntity == null){
                return;
            }

            // Hands the chosen task to whatever subscribes to SELECTOUTSIDETASK, then closes this
            // picker.
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECTOUTSIDETASK,taskEntity));

            finish();
        }
    }

}
