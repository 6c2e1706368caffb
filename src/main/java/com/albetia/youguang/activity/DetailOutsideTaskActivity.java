/*
 * Shows one field-work task's details and lets the user edit or delete it. The task arrives as a
 * serializable intent extra and is rendered at once by initData. loadTaskDetail then replaces it
 * with the server's copy, and its success path calls initData again to redraw every field and the
 * sign-in list. The toolbar's more button opens an edit/delete popup. Delete goes through a
 * confirmation dialog that only sends the request for tasks not yet signed in, and a successful
 * delete broadcasts a task-list change with the message "dalete" before closing; any other
 * task-list change event reloads the detail.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.SignListAdapter;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideAssignDetailBean;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.model.SignListEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.popup.SpinnerEditDeletePopup;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外勤任务详情
 */
public class DetailOutsideTaskActivity extends BaseActivity {

    private static String TAG = "DetailOutsideTaskActivity";

    /**
     * toolbar的图标
     */
    private ImageButton backButton;
    private ImageButton moreButton;

    /**
     * toolbar的标题
     */
    private TextView titleView;

    /**
     * 事由
     */
    private TextView reasonView;

    /**
     * 备注
     */
    private TextView remarksView;

    /**
     * 用户名
     */
    private TextView usernameView;

    /**
     * 外出类别
     */
    private TextView typeView;

    /**
     * 开始时间
     */
    private TextView beginTimeView;

    /**
     * 结束时间
     */
    private TextView endTimeView;

    /**
     * 外出地点
     */
    private TextView destinationView;

    /**
     * 签到状态
     */
    private TextView signTypeView;

    /**
     * 标题头布局
     */
    private ViewGroup headLayout;

    /**
     * 签到列表包装
     */
    private ViewGroup signListWrapper;

    /**
     * 签到列表
     */
    private ListView listView;

    /**
     * 当前外勤任务
     */
    private OutsideTaskEntity taskEntity;

    /**
     * 签到列表适配器
     */
    private SignListAdapter signAdapter;

    /**
     * 删除对话框
     */
    private CommonAlertDialog deleteDialog;

    /**
     * 用户信息
     */
    private UserInfoBean userInfo = null;

    /**
     * 删除/编辑操作弹窗
     */
    private SpinnerEditDeletePopup actionPopup;

    /**
     * Reads the task from the "UserInfoEntity" extra, the same key the two-argument launch writes.
     * When the extra is absent, taskEntity stays null, so initData, loadTaskDetail, the popup's
     * edit action and the delete dialog's confirm all do nothing.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            taskEntity = (OutsideTaskEntity) intent.getSerializableExtra("UserInfoEntity");
            if (taskEntity != null) {
                taskEntity.getId();
            }
        }
    }

    /**
     * Shows the name followed by the user number in parentheses when a number exists, e.g. name
     * "A" and number "007" give "A(007)". With an empty number only the name is shown, and nothing
     * happens until loadUserInfo has set userInfo.
     */
    private void showUserName() {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getNo())) {
            usernameView.setText(userInfo.getName());
        } else {
            usernameView.setText(userInfo.getName() + "(" + userInfo.getNo() + ")");
        }
    }

    /**
     * Pushes every field of taskEntity into the views and can run more than once: first with the
     * entity from the intent, then again after each successful detail load. For that reason each
     * branch sets both the shown and the hidden state instead of relying on layout defaults.
     */
    private void initData() {
        //外勤任务基本信息
        if (taskEntity != null) {
            // The remarks row is hidden when empty and its text is cleared, so a re-render after
            // the remarks were removed leaves no old text behind.
            if (!TextUtils.isEmpty(taskEntity.getRemarks())) {
                remarksView.setVisibility(View.VISIBLE);
                remarksView.setText(taskEntity.getRemarks());
            }else{
                remarksView.setVisibility(View.GONE);
                remarksView.setText("");
            }
            reasonView.setText(taskEntity.getReason());
            typeView.setText(taskEntity.getTypeStr());
            beginTimeView.setText(taskEntity.getBeginTime());
            endTimeView.setText(taskEntity.getEndTime());
            destinationView.setText(taskEntity.getDestination());
            // Sign type "0" means not signed in; any other value, null included, is shown as
            // signed. The selected state is true only for the unsigned case.
            if (TextUtils.equals(taskEntity.getSignType(),"0")){
                signTypeView.setText("未签到");
                signTypeView.setSelected(true);
            }else{
                signTypeView.setText("已签到");
                signTypeView.setSelected(false);
            }

            // When the task carries no user name, this falls back to the current user's info,
            // which may arrive asynchronously and is then written by showUserName.
            if (!TextUtils.isEmpty(taskEntity.getUserName())) {
                usernameView.setText(taskEntity.getUserName());
            } else {
                loadUserInfo();
            }
            // Refreshed last so the sign-in list follows the same entity that was just rendered.
            refreshSignList();
        }
    }

    /**
     * Back closes the screen; more opens the edit/delete popup anchored under the button.
     */
    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(moreButton);
            }
        });
    }

    /**
     * The cast requires the more button's parent to be a RelativeLayout. Its size is forced to
     * 30dp square, converted to pixels for the screen density.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        moreButton = (ImageButton) findViewById(R.id.head_confirm_action);

        titleView = (TextView) findViewById(R.id.head_text);
        titleView.setText("外勤任务详情");

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.toolbar_more_icon);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        params.height=DensityUtils.dip2px(this,30.0F);
        params.width=DensityUtils.dip2px(this,30.0F);
        moreButton.setLayoutParams(params);

    }

    /**
     * Starts the screen without a task, so nothing is rendered or loaded. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DetailOutsideTaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Releases the status bar styling set up in initContentView, after the base class cleanup.
     */
    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * Reloads the detail on every task-list change except the one whose message is "dalete".
     * deleteTask posts that message just before this screen finishes, so a deleted task is not
     * fetched again.
     */
    @Override
    protected void handEventBus(EventBusData pEventBusData) {
        if (pEventBusData.getAction() == EventBusData.EventAction.TASKLISTCHNAGE) {
            if (!TextUtils.equals("dalete", (String) pEventBusData.getMsg())) {
                loadTaskDetail();
            }
        }
    }

    /**
     * Order matters here. initViews must bind the views and create the adapter and dialog before
     * initData writes to them. initData shows the intent's copy right away, and loadTaskDetail
     * then fetches the server's copy.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_task_layout);
        ImmersionBar mFragmentBar = ImmersionBar.with(this);
        mFragmentBar.statusBarColor(R.color.orange);
        mFragmentBar.fitsSystemWindows(true);
        mFragmentBar.init();
        initViews();
        initData();
        loadTaskDetail();

    }

    /**
     * One listener class serves both popup buttons and dispatches on the clicked view's id; both
     * paths dismiss the popup first. Delete only shows the confirmation dialog; the sign-state
     * check happens in the dialog's positive button.
     */
    private class PopupActionListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_delete:
                    actionPopup.dismiss();
                    deleteDialog.show();
                    break;
                case R.id.btn_edit:
                    actionPopup.dismiss();
                    //编辑的逻辑
                    if (taskEntity != null) {
                        // Opens the edit screen with the entity currently held, which after a
                        // successful load is the server's copy.
                        CreateOutsideTaskActivity.launch(DetailOutsideTaskActivity.this,taskEntity);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The popup is built on first use and reused afterwards. Later calls only show it below the
     * given view, with no offset.
     */
    public void showPop(View view) {
        if(actionPopup==null){
            actionPopup=new SpinnerEditDeletePopup(this);
            actionPopup.setDeleteAction("删除",new PopupActionListener());
            actionPopup.setEditAction("编辑",new PopupActionListener());
        }
        actionPopup.showAsDropDown(view, 0, 0);
    }



    /**
     * 删除外勤任务
     */
    private void deleteTask() {
        // Sends the task id as the "id" parameter; an empty id stops here with a toast and no
        // request. Server code 200 toasts success, broadcasts the list change and closes the
        // screen. Code 10 logs the user out, and any other code shows the server's message. A
        // network failure only shows a toast.
        LogUtils.Logger.debug(TAG, "daleteTask");
        Map<String, String> params = new HashMap<String, String>();
        if (taskEntity != null) {
            LogUtils.Logger.debug(TAG, " daleteTask assignEntity.getId()=" + taskEntity.getId());
            if (TextUtils.isEmpty(taskEntity.getId())) {
                Toast.makeText(BaseApplication.getAppContext(), "任务id为空,不可删除", Toast.LENGTH_SHORT).show();

                return;
            }
            params.put("id", taskEntity.getId());
        }
        mVolleyManager.post("https://apps.service.example/member/v3/outsign/delete/task", params, "DELETE_OUTSIGN_TASK", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "删除外勤任务失败,请检查网络", Toast.LENGTH_SHORT).show();

                LogUtils.Logger.debug(TAG, "error=" + error);
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.debug(TAG, "DELETE_OUTSIGN_TASK 发送成功 response~" + response);
                Gson gson = new Gson();
                Smscode smscode = gson.fromJson(response, Smscode.class);
                String code = smscode.getHeadEntity().getCode();
                LogUtils.Logger.debug(TAG, "DELETE_OUTSIGN_TASK mResult~" + smscode);
                // The code in the response header is a string, so it is parsed here to compare it
                // with HttpURLConnection.HTTP_OK, which is 200.
                int statusCode = Integer.parseInt(code);
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        Toast.makeText(BaseApplication.getAppContext(), "删除外勤任务成功", Toast.LENGTH_SHORT).show();
                        // The "dalete" message tells this activity's own handEventBus not to
                        // reload, while any other subscriber of this action still receives the
                        // change.
                        EventBus.getDefault().post(new EventBusData(
                                EventBusData.EventAction.TASKLISTCHNAGE,"dalete"));
                        finish();
                        break;
                    case 10://accessToken错误
                        LoginUtil.logout(DetailOutsideTaskActivity.this);
                        break;
                    default:
                        Toast.makeText(BaseApplication.getAppContext(), smscode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the task by id with a GET; without a task there is nothing to request. On code 200
     * the response body replaces taskEntity and initData redraws everything from it. Code 10 logs
     * the user out, and other codes show the server's message.
     */
    private void loadTaskDetail() {
        LogUtils.Logger.debug(TAG, "getDetailTask");
        Map<String, String> params = new HashMap<String, String>();
        if (taskEntity == null) {
            return;
        }
        params.put("id", taskEntity.getId());
        mVolleyManager.get("https://apps.service.example/member/v3/outsign/task/info", params, "GET_OUTSIGN_TASK_DETAIL", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "获取任务详情失败,请检查网络", Toast.LENGTH_SHORT).show();

                LogUtils.Logger.debug(TAG, "error=" + error);
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.debug(TAG, "GET_OUTSIGN_TASK_DETAIL 发送成功 response~" + response);
                Gson gson = new Gson();
                OutsideAssignDetailBean assignBean = gson.fromJson(response, OutsideAssignDetailBean.class);
                String code = assignBean.getH().getCode();
                LogUtils.Logger.debug(TAG, "GET_OUTSIGN_TASK_DETAIL assignBean~" + assignBean);
                int statusCode = Integer.parseInt(code);
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        // Replacing the field means later edit and delete actions use the server's
                        // id and sign type instead of the intent's.
                        if (taskEntity != null) {
                            taskEntity = assignBean.getB();
                        }
                        initData();
                        break;
                    case 10://accessToken错误
                        LoginUtil.logout(DetailOutsideTaskActivity.this);
                        break;
                    default:
                        Toast.makeText(BaseApplication.getAppContext(), assignBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Uses the logged-in user's info already held by BaseApplication when present. Otherwise
        // it fetches the info, and the callback sets userInfo and redraws the name. An access
        // token error logs the user out; any other error leaves the name view as it was.
        if (BaseApplication.getLogin() != null && BaseApplication.getLogin().getInfoBean() != null) {
            //获取用户信息
            userInfo = BaseApplication.getLogin().getInfoBean();
            showUserName();
        } else {
            UserInfoLoader userInfoLoader = new UserInfoLoader();
            userInfoLoader.setCallback(new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onInfoLoaded(UserInfoBean infoBean) {
                    userInfo = infoBean;
                    showUserName();
                }

                @Override
                public void onAccesstokenError() {
                    LoginUtil.logout(DetailOutsideTaskActivity.this);
                }

                @Override
                public void onError() {
                }
            });
            userInfoLoader.fetchCurrentUserInfo();
        }
    }

    /**
     * Hides the whole list section when the sign-in list is null or empty. Otherwise it hands the
     * list to the adapter created in initViews.
     */
    private void refreshSignList() {
        if (taskEntity == null) {
            return;
        }
        List<SignListEntity> signList = taskEntity.getSignList();

        if (signList != null && signList.size() > 0) {
            signListWrapper.setVisibility(View.VISIBLE);
            signAdapter.setData(signList);
        } else {
            signListWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Built once during initViews and reused each time the popup's delete action shows it. The
     * negative button only dismisses the dialog.
     */
    private void createDeleteDialog() {

        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(this);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (taskEntity != null) {
                    // Only a task still at sign type "0" is deleted. A signed task, or one whose
                    // sign type is null, gets a toast instead; this matches the "0" check in
                    // initData.
                    if (TextUtils.equals("0",taskEntity.getSignType())){
                        deleteTask();
                    }else {
                        Toast.makeText(BaseApplication.getAppContext(), "此任务已签到，不可删除", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        builder.setTitle("确定要删除此外勤任务?");
        deleteDialog = builder.create();

    }

    /**
     * initToolBar runs first because initListener sets listeners on the toolbar buttons it binds.
     * The dialog is created here so deleteDialog exists before the popup can show it.
     */
    private void initViews() {
        initToolBar();
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        signListWrapper = (ViewGroup) findViewById(R.id.signlist_wrapper);

        reasonView = (TextView) findViewById(R.id.reason_tv);

        remarksView = (TextView) findViewById(R.id.remarks_tv);

        usernameView = (TextView) findViewById(R.id.username);
        typeView = (TextView) findViewById(R.id.type);
        beginTimeView = (TextView) findViewById(R.id.beginTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        destinationView = (TextView) findViewById(R.id.destination);
        signTypeView = (TextView) findViewById(R.id.signtype_tv);

        listView = (ListView) findViewById(R.id.listview);

        signAdapter = new SignListAdapter(this);
        listView.setAdapter(signAdapter);

        initListener();
        createDeleteDialog();

    }

    /**
     * Puts the task under the "UserInfoEntity" key that handleIntent reads. A null entity starts
     * the screen empty, like the one-argument launch.
     */
    public static void launch(Context context, OutsideTaskEntity entity) {
        Intent intent = new Intent(context, DetailOutsideTaskActivity.class);
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoEntity", entity);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
