/*
 * Drives the home screen shown after login: a header with an ad banner, shortcut grids and
 * organization status panels, above one list that merges server-side company messages with locally
 * stored chat conversations. A load runs in a chain: refreshData or a pull-to-refresh calls
 * loadTodoList, loadTodoBadge and loadMessageData. loadMessageData calls loadMessageHead, which
 * calls loadImMessages, which reads chats on a pool thread and posts back to the handler, which
 * calls mergeAllList and then refreshMessageList. EventBus events and a local broadcast restart
 * parts of this chain. The launcher badge count is kept in SpUtil under "unReadMessageCount",
 * written only through updateBadge and read back by several callers. Setup order matters:
 * onCreateView runs initData, initView, initAdapter (which binds the header views) and then
 * initEvent, before any listener or load touches those views.
 */
package com.albetia.youguang.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.activity.AttendanceActivity;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.MessageGroupNoticeActivity;
import com.albetia.youguang.activity.MessageHelperActivity;
import com.albetia.youguang.activity.MessageSystemActivityNew;
import com.albetia.youguang.activity.OrginizationCreateActivity;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.MessageCenterAdapter;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.util.ThreadManager;
import com.albetia.youguang.model.ADBean;
import com.albetia.youguang.model.ADEntity;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MessageCenterBean;
import com.albetia.youguang.model.MessageCenterEntity;
import com.albetia.youguang.model.ToDoBean;
import com.albetia.youguang.model.UserOrganizationBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.BadgeUtils;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.commonview.GlideImageLoader;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.listview.RecyclerRefreshLayout;
import com.albetia.youguang.view.listview.RecyclerViewWithContextMenu;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomeLoggedInFragment extends BaseFragment {

    private static String TAG = "HomeLoggedInFragment";

    /**
     * Sum of getCount over the company messages, rebuilt by countUnread and lowered when a type 1,
     * 2 or 3 row is opened.
     */
    private int systemUnreadCount;

    /**
     * Sum of getUnReadNum over the chat entries, reset and rebuilt on each loadImMessages pass and
     * lowered when a chat row with unread messages is opened.
     */
    private int imUnreadCount;

    private Banner banner;

    private RecyclerViewWithContextMenu recyclerView;

    private RecyclerRefreshLayout refreshLayout;

    private TextView todoView;

    /**
     * Latest dataTotal from loadTodoList, shown as the number on badgeView over the to-do
     * shortcut.
     */
    private int todoTotal;

    private TextView addressListView;

    private TextView attendanceView;

    private TextView myApplicationView;

    private RadioGroup typeRadioGroup;

    /**
     * The "rdb_pipe" radio button. Its text is reused as the title showing the current
     * organization name.
     */
    private RadioButton titleView;

    private LinearLayout organizationLayout;

    private LinearLayout searchOrganizationView;

    private Button createOrganizationButton;

    private Button experienceButton;

    private TextView noDataView;

    private TextView pipeCloudView;

    private TextView pipeEncyclopediaView;

    private TextView pipeMallView;

    private LinearLayout waitAuditLayout;

    private TextView applyOrgView;

    private Button cancelApplyButton;

    private TextView applyTypeView;

    private GridLayout myPipeGrid;

    private GridLayout recommendGrid;

    private CommonAlertDialog cancelApplyDialog;

    private MessageCenterAdapter adapter;

    /**
     * Merged list that the adapter shows. mergeAllList rebuilds it from companyMessageList (server
     * entries) and friendMessageList (chat entries).
     */
    private List<MessageCenterEntity> messageList = new ArrayList<>();
    private List<MessageCenterEntity> friendMessageList = new ArrayList<>();
    private List<MessageCenterEntity> companyMessageList = new ArrayList<>();

    /**
     * Set true when a pull-to-refresh starts and false once stopRefresh ends a running refresh.
     * loadMessageData only calls stopRefresh while it is true.
     */
    protected boolean canLoadMore = true;

    /**
     * Becomes true at the end of onCreateView. UPDATE_HOME_ORGANIZATION events are ignored until
     * then, because they touch header views that initHeaderView has not yet assigned.
     */
    private boolean viewCreated = false;

    /**
     * Records that a message-update broadcast arrived while the fragment was not resumed, instead
     * of loading chats at that moment.
     */
    private boolean pendingUpdate;

    /**
     * Last launcher badge value from loadTodoBadge. reloadMessages and loadImMessages pass it to
     * updateBadge again.
     */
    private int badgeCount;

    /**
     * Backing list of the banner. Banner clicks index into it, and a pull-to-refresh reloads the
     * banner only while it is empty.
     */
    private List<ADEntity> adList = new ArrayList<>();

    private Badge badgeView;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that builds the
     * fragment. loadImMessages posts to it to bring results back from the pool thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What value 11 is the only code handled. mergeAllList sends it to refresh the visible
            // list.
            switch (msg.what){
                case 11:
                    refreshMessageList();
                    break;
                default:break;
            }
        }
    };

    /**
     * Withdraws the pending organization application, sending the stored org type. On code "200"
     * it shows a toast, calls postOrganizationRequest and posts UPDATE_WORK_BENCH. Any other code
     * shows the server's message. A null bean or head, or a parse exception, ends silently.
     */
    private void cancelApply() {
        Map<String, String> params = new HashMap<>();
        params.put("type", BaseApplication.getApplyOrgType());
        mVolleyManager.post("https://apps.example/member/v3/organ/user/revoke/organ", params, "cancel_apply_org",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        ToastUtils.showShortToast(mActivity, "撤销申请失败，请检查网络");
                    }

                    @Override
                    public void onSucceed(String response) {
                        try {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                            if (baseBean == null) {
                                return;
                            }
                            BaseBean.HeadEntity head = baseBean.getH();
                            if (head != null) {
                                // The code is compared as a string with "200". A missing or
                                // non-numeric code therefore goes to the else branch and shows
                                // head.getMsg().
                                if (TextUtils.equals(head.getCode(), String.valueOf(200))) {
                                    ToastUtils.showShortToast(mContext, "撤销申请成功");
                                    postOrganizationRequest();
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_WORK_BENCH, null));
                                } else {
                                    ToastUtils.showShortToast(mContext, head.getMsg());
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy. Only the "msg_ui_update" action is
     * acted on; an intent with a null or empty action is ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.albetia.youguang.action.msg_ui_update")) {
                // While resumed, the chat part of the list is reloaded at once. Otherwise only
                // pendingUpdate is set, so no list or badge work runs while the screen is not in
                // front.
                if (isResumed()) {
                    loadImMessages();
                } else {
                    pendingUpdate = true;
                }
            }
        }
    };

    /**
     * First stage of the message chain. On a network failure, on code 200 and on any other code
     * except 10, it goes on to loadImMessages so chat rows still appear. Code 10 logs the user out
     * and only stops the refresh. A null bean, a missing head or an exception ends the chain with
     * no further step.
     */
    private void loadMessageHead() {
        Map<String, String> params = new HashMap<String, String>();
        mVolleyManager.get("https://apps.example/member/v3/company/message/head", params, "GET_COMPANY_MESSAGE_HEAD",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        ToastUtils.showShortToast(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络");
                        stopRefresh();
                        loadImMessages();
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.debug(TAG, "GET_COMPANY_MESSAGE_HEAD 发送成功 response~" + response);
                        try {
                            Gson gson = new Gson();
                            MessageCenterBean messageCenterBean = gson.fromJson(response, MessageCenterBean.class);
                            if (messageCenterBean != null) {
                                BaseBean.HeadEntity head = messageCenterBean.getH();
                                if (head == null) {
                                    return;
                                }

                                // Integer.parseInt throws on a null or non-numeric code. The
                                // exception lands in the catch below, so in that case neither
                                // stopRefresh nor loadImMessages runs.
                                switch (Integer.parseInt(head.getCode())) {
                                    case 200:
                                        // The list is cleared before adding, so each load replaces
                                        // the previous company entries. A null body or null data
                                        // leaves it empty.
                                        companyMessageList.clear();
                                        MessageCenterBean.BodyEntity body = messageCenterBean.getB();
                                        if (body != null) {
                                            List<MessageCenterEntity> data = body.getData();
                                            if (data != null) {
                                                companyMessageList.addAll(data);
                                            }
                                        }
                                        // countUnread runs before the chat load and writes the
                                        // stored badge value back through updateBadge.
                                        countUnread(companyMessageList);
                                        loadImMessages();
                                        break;
                                    case 10:
                                        LoginUtil.logout(mActivity);
                                        stopRefresh();
                                        break;
                                    default:
                                        stopRefresh();
                                        loadImMessages();
                                        ToastUtils.showShortToast(BaseApplication.getAppContext(), messageCenterBean.getH().getMsg());
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
    }

    /**
     * Fetches banner items with fixed query values type "1" and locationId "10". Only code 200
     * with a non-empty list replaces adList and restarts the banner, so an empty result keeps the
     * images already shown. A failure is only logged.
     */
    private void loadBanner() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("locationId", "10");
        mVolleyManager.get("https://apps.example/member/v3/content/show/index", params, "GET_COMPANY_MESSAGE_HEAD",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        LogUtils.d(TAG, "-------get home banner onFailure");
                    }

                    @Override
                    public void onSucceed(String response) {
                        // Skips the update while the host activity is finishing, because the
                        // banner belongs to its view tree.
                        if (mActivity.isFinishing()) return;
                        LogUtils.d(TAG, "-------get home banner onSucceed=" + response);
                        try {
                        Gson gson = new Gson();
                        ADBean adBean = gson.fromJson(response, ADBean.class);
                        if (adBean != null) {
                            BaseBean.HeadEntity head = adBean.getH();
                            if (head != null) {
                                String resultCode = head.getCode();
                                // An empty code returns early. A non-numeric one throws in
                                // parseInt and is caught below.
                                if (TextUtils.isEmpty(resultCode)) {
                                    return;
                                }
                                int i = Integer.parseInt(resultCode);
                                if (i == 200) {
                                    List<ADEntity> b = adBean.getB();
                                    // A null or empty list leaves adList as it was, so
                                    // onRefreshing keeps calling loadBanner while adList stays
                                    // empty.
                                    if (b != null && b.size() > 0) {
                                        adList.clear();
                                        adList.addAll(b);
                                        banner.setImages(adList);
                                        banner.start();
                                    }
                                }
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the launcher badge count. On code 200 with a body, it stores body.getBadge() in
     * badgeCount and applies it with updateBadge. Other codes, failures and parse errors leave
     * both the badge and badgeCount unchanged.
     */
    private void loadTodoBadge() {
        mVolleyManager.get("https://apps.example/member/v3/work/app/badge", null, "HOME_GET_TODO_NUM",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        LogUtils.d(TAG, "获取桌面角标数量失败，请检查网络");
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.d(TAG, "HOME_GET_TODO_NUM 发送成功 response~" + response);
                        try {
                            Gson gson = new Gson();
                            ToDoBean toDoBean = gson.fromJson(response, ToDoBean.class);
                            if (toDoBean != null) {
                                BaseBean.HeadEntity head = toDoBean.getH();
                                if (head == null) {
                                    return;
                                }

                                switch (Integer.parseInt(head.getCode())) {
                                    case 200:
                                        ToDoBean.BodyEntity body = toDoBean.getB();
                                        if (body != null) {
                                            int badge = body.getBadge();
                                            badgeCount = badge;
                                            updateBadge(badgeCount);
                                        }
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadTodoList() {
        mVolleyManager.get("https://apps.example/member/v3/work/wait/list", null, "GET_TODO_LIST",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        LogUtils.d(TAG, "获取待办事项数量失败，请检查网络");
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.d(TAG, "GET_TODO_LIST 发送成功 response~" + response);
                        try {
                            Gson gson = new Gson();
                            ToDoBean toDoBean = gson.fromJson(response, ToDoBean.class);
                            if (toDoBean != null) {
                                BaseBean.HeadEntity head = toDoBean.getH();
                                if (head == null) {
                                    return;
                                }

                                switch (Integer.parseInt(head.getCode())) {
                                    case 200:
                                        ToDoBean.BodyEntity body = toDoBean.getB();
                                        if (body != null) {
                                            todoTotal = body.getDataTotal();
                                            badgeView.setBadgeNumber(todoTotal);
                                        }
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns at once unless the org type is "4". Otherwise it reads recent chats from FriendDao
     * on a ThreadManager pool thread, then on the handler's thread rebuilds friendMessageList and
     * imUnreadCount, reapplies badgeCount and calls mergeAllList. The synchronized lock covers
     * only the scheduling, not the work done later on the pool or handler.
     */
    private synchronized void loadImMessages(){
        if (!"4".equals(BaseApplication.getApplyOrgType())) {
            return;
        }
        LogUtils.d(TAG, "*****************loadIMData****************");
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread and needs mLoginUser to be set by the time the task
                // executes.
                String loginUserId = BaseApplication.getInstance().mLoginUser.getUserId();

                long start = System.currentTimeMillis();
                List<Friend> friendMsgs = FriendDao.getInstance().getNearlyFriendMsg(loginUserId);
                // 因为不能让子线程更新UI，所以需要发到消息队列中处理
                // 但是getNearlyFriendMsg方法的执行要花费时间，所以需要计算一下方法执行的时间是否已经超过了200毫秒
                // 如果超过了，那么直接发送消息，如果没超过，那么就延迟到200毫秒再处理
                long loadTime = System.currentTimeMillis() - start;
                // Makes the list update land at least 200 ms after the read starts. If the DAO
                // call takes 50 ms the delay is 150 ms; if it takes 260 ms the result is -60 and
                // is clamped to 0.
                long delayTime = 200 - loadTime;
                delayTime = delayTime < 0 ? 0 : delayTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable runs on the handler's thread, so the lists and
                        // imUnreadCount are changed only there and not on the pool thread.
                        friendMessageList.clear();
                        // Reset before summing so repeated loads don't add onto the previous
                        // totals.
                        imUnreadCount = 0;
                        if (friendMsgs != null && friendMsgs.size() > 0) {
                            for (Friend friend : friendMsgs) {
                                MessageCenterEntity centerEntity = new MessageCenterEntity();
                                centerEntity.setType(4);
                                centerEntity.setFriend(friend);
                                // getTimeSend is treated as seconds and turned into milliseconds,
                                // so 90 becomes 90000. The 1000L literal keeps the product long,
                                // and sortMessages later parses the formatted string back to order
                                // the rows.
                                centerEntity.setSendDate(DateUtil.formatTimestamp(friend.getTimeSend() * 1000L));
                                friendMessageList.add(centerEntity);

                                imUnreadCount = imUnreadCount + friend.getUnReadNum();
                            }
                        }
                        // The value reapplied is the server badge count from loadTodoBadge, not
                        // imUnreadCount.
                        int unReadSum = badgeCount;
                        LogUtils.info("tag","----------------统计IM未读消息数 imUnReadNum="+ imUnreadCount);
                        updateBadge(unReadSum);
                        mergeAllList();
                    }
                }, delayTime);
            }
        });
    }

    /**
     * Starts the message chain only when logged in and the org type is "4" or "6". Otherwise it
     * just ends a running refresh, and only while canLoadMore is true.
     */
    private void loadMessageData() {
        LogUtils.debug("dev", "BaseApplication.getApplyOrgType():" + BaseApplication.getApplyOrgType());
        // 已登录且组织类型为4或6时拉取数据
        if (LoginUtil.isLogin() && ("4".equals(BaseApplication.getApplyOrgType()) || "6".equals(BaseApplication.getApplyOrgType()))) {
            loadMessageHead();
        } else {
            if (canLoadMore) {
                stopRefresh();
            }
        }
    }

    /**
     * Sets Glide-based loading and a 3000 ms interval between slides. The indicator gravity value
     * is passed to the banner library as-is.
     */
    private void setupBanner() {
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        banner.setViewPagerIsScroll(true);
    }

    /**
     * Inflates the header with recyclerView as parent but does not attach it, so its layout params
     * resolve correctly. The adapter then owns the header, which shifts list rows by one adapter
     * position; removeMessage relies on that offset. initHeaderView runs last so that initEvent
     * finds every header view assigned.
     */
    private void initAdapter() {
        View header = LayoutInflater.from(mActivity).inflate(R.layout.home_logged_in_layout, recyclerView, false);
        adapter = new MessageCenterAdapter(mActivity);
        adapter.setHeaderView(header);
        adapter.addItems(messageList);
        adapter.setState(5, false);
        adapter.setOnItemClickListener(createItemClickListener());
        recyclerView.setAdapter(adapter);
        initHeaderView(header);
    }

    /**
     * Builds the confirm dialog once, from initView. The positive button dismisses it and then
     * calls cancelApply; the negative button only dismisses. cancelApplyButton shows it.
     */
    private void initCancelDialog() {
        CommonAlertDialog.AlertBuilder alertBuilder = new CommonAlertDialog.AlertBuilder(mActivity);
        alertBuilder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelApply();
            }
        });

        alertBuilder.setTitle("撤销后您需要重新提交资料，\n确认撤销申请吗？");

        cancelApplyDialog = alertBuilder.create();
    }

    /**
     * Resets the launcher badge to 0 when the view is created, which also stores 0 under
     * "unReadMessageCount".
     */
    private void initData() {
        updateBadge(0);
    }

    /**
     * Wires every click and change listener. All views used here except refreshLayout come from
     * the header, so initHeaderView must have run first.
     */
    private void initEvent() {

        refreshLayout.setSuperRefreshLayoutListener(new RefreshListener());
        addressListView.setOnClickListener(v -> AddressActivity.launch(mActivity));

        attendanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceActivity.launch(mActivity);
            }
        });

        todoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both shortcuts open web pages in DailyPaperActivity, each with its own route key
                // and a title.
                DailyPaperActivity.launch(mActivity, "https://apps.example/app-https/5.4.5/#/unfinishAffair", "unfinishAffair", "待办事宜", "");
            }
        });

        myApplicationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyPaperActivity.launch(mActivity, "https://apps.example/app-https/5.4.5/#/myApply", "myApply", "我的申请", "");
            }
        });

        // Search and create both open OrginizationCreateActivity, with their own route and title.
        searchOrganizationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrginizationCreateActivity.launch(mActivity, "https://apps.example/app-https/5.4.5/#/search", "search","搜索组织");
            }
        });

        createOrganizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrginizationCreateActivity.launch(mActivity, "https://apps.example/app-https/5.4.5/#/create", "create","创建组织");
            }
        });

        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinExperience("/userExperience/experience");
            }
        });

        pipeCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebViewActivity.launch(getActivity(), "https://cloud.example/app/#/youzhiyun", "icloud");
            }
        });

        pipeEncyclopediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebViewActivity.launch(getActivity(), "https://wiki.example/app/#/find?type=app", "dissertation");
            }
        });

        pipeMallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonWebViewActivity.launch(getActivity(), "https://apps.example/app-https/5.4.5/#/mallhome", "mallhome");
            }
        });

        cancelApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelApplyDialog.show();
            }
        });

        // Switches between the two shortcut grids. Changes whose button is not pressed are
        // ignored, so programmatic check() calls (initHeaderView, updateOrganizationView and the
        // fallback below) do not run this logic again.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!typeRadioGroup.findViewById(checkedId).isPressed()) {
                    return;
                }
                // The recommend tab always shows the recommend grid. The pipe tab is allowed only
                // for org type "4" or "6"; for any other type the listener switches back to
                // recommend and asks the user to join an organization first.
                if (checkedId != R.id.rdb_pipe) {
                    myPipeGrid.setVisibility(View.GONE);
                    recommendGrid.setVisibility(View.VISIBLE);
                    typeRadioGroup.setSelected(false);
                } else {
                    if("4".equals(BaseApplication.getApplyOrgType()) || "6".equals(BaseApplication.getApplyOrgType())) {
                        myPipeGrid.setVisibility(View.VISIBLE);
                        recommendGrid.setVisibility(View.GONE);
                        typeRadioGroup.setSelected(true);
                    } else {
                        // This check() is programmatic and the recommend button is not pressed, so
                        // the listener's early return stops it from re-entering.
                        typeRadioGroup.check(R.id.rdb_recommend);
                        ToastUtils.showShortToast(mContext,"请先申请加入组织");
                        return;
                    }
                }
            }
        });

        // Opens the tapped ad's url in CommonWebViewActivity with mark "newsdetail" and the ad's
        // title. An empty adList, a null entry or an empty url does nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int index) {
                if (adList == null || adList.size() <= 0) {
                    return;
                }
                ADEntity adEntity = adList.get(index);
                if (adEntity != null) {

                    Logger.print(adEntity.toString());
                    String url = adEntity.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("mark", "newsdetail");
                        intent.putExtra("title", adEntity.getTitle());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Assigns every header view, attaches a red badge to the top-end corner of the to-do shortcut,
     * selects the pipe tab by default and configures the banner. The group's selected state is
     * kept in step with which tab is checked, here and in the listener.
     */
    private void initHeaderView(View header) {
        banner = (Banner) header.findViewById(R.id.home_banner);
        typeRadioGroup = (RadioGroup) header.findViewById(R.id.rdg_type);
        titleView = (RadioButton) header.findViewById(R.id.rdb_pipe);
        myPipeGrid = (GridLayout) header.findViewById(R.id.grd_my_pipe);
        recommendGrid = (GridLayout) header.findViewById(R.id.grd_recommend);
        addressListView = (TextView) header.findViewById(R.id.tv_address_list);
        attendanceView = (TextView) header.findViewById(R.id.tv_attendance);
        todoView = (TextView) header.findViewById(R.id.tv_to_do);
        myApplicationView = (TextView) header.findViewById(R.id.tv_my_application);
        organizationLayout = (LinearLayout) header.findViewById(R.id.ll_organization);
        searchOrganizationView = (LinearLayout) header.findViewById(R.id.ll_search_organization);
        createOrganizationButton = (Button) header.findViewById(R.id.btn_create_organization);
        experienceButton = (Button) header.findViewById(R.id.btn_experience_organization);
        noDataView = (TextView) header.findViewById(R.id.tv_no_data);
        pipeCloudView = (TextView) header.findViewById(R.id.tv_pipe_cloud);
        pipeEncyclopediaView = (TextView) header.findViewById(R.id.tv_pipe_encyclopedia);
        pipeMallView = (TextView) header.findViewById(R.id.tv_pipe_mall);
        waitAuditLayout = (LinearLayout) header.findViewById(R.id.ll_wait_audit);
        applyOrgView = (TextView) header.findViewById(R.id.tv_apply_org);
        cancelApplyButton = (Button) header.findViewById(R.id.btn_cancel_apply);
        applyTypeView = (TextView) header.findViewById(R.id.tv_apply_type);

        badgeView = new QBadgeView(mContext);
        badgeView.bindTarget(todoView);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
        badgeView.setGravityOffset(10, 0, true);
        badgeView.setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.red));

        typeRadioGroup.check(R.id.rdb_pipe);
        typeRadioGroup.setSelected(true);

        setupBanner();
    }

    /**
     * Sets up the list and its refresh layout, with refresh and load-more both enabled. It
     * registers the list for a long-press context menu, whose items are handled in
     * onContextItemSelected, and builds the cancel dialog.
     */
    private void initView(View view) {
        recyclerView = (RecyclerViewWithContextMenu) view.findViewById(R.id.recyclerView);
        refreshLayout = (RecyclerRefreshLayout) view.findViewById(R.id.refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        refreshLayout.setColorSchemeResources(R.color.green);
        refreshLayout.setCanLoadMore(true);
        refreshLayout.setCanRefresh(true);

        registerForContextMenu(recyclerView);
        initCancelDialog();
    }

    /**
     * PositionMenuInfo carries the adapter position of the long-pressed row, and -1 means there is
     * no row. Only action_remove is handled, and super's result is returned either way.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        RecyclerViewWithContextMenu.PositionMenuInfo info = (RecyclerViewWithContextMenu.PositionMenuInfo) item.getMenuInfo();
        if (info != null && info.getPosition() != -1) {
            switch (item.getItemId()) {
                case R.id.action_remove:
                    removeMessage(info.getPosition());
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Left empty. Loading runs from onCreateView, onResume and the refresh listener instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists. Only the organization update is guarded by viewCreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        mActivity.getMenuInflater().inflate(R.menu.message_item_option_menu, menu);
    }

    /**
     * Order matters: the badge is reset first, then the views, adapter and header, then the
     * listeners. Only after that are the broadcast receiver, the viewCreated flag and the banner
     * load set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_logged_in, container, false);
        initData();
        initView(rootView);

        initAdapter();
        initEvent();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Only broadcasts from this
        // app reach the receiver.
        ContextCompat.registerReceiver(mActivity, updateReceiver, new IntentFilter("com.albetia.youguang.action.msg_ui_update"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        viewCreated = true;
        loadBanner();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and the EventBus registration in onCreate.
        mActivity.unregisterReceiver(updateReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers events to this method on the main thread. Each action maps to a
     * reload: the message list, organization panels, to-do counts, or the header title.
     */
    public void onEventMainThread(EventBusData event) {
        EventBusData.EventAction action = event.getAction();
        if (action == EventBusData.EventAction.LOAD_MESSAGE_LIST) {
            //有新消息时刷新消息列表
            reloadMessages();
        } else if (action == EventBusData.EventAction.UPDATE_HOME_ORGANIZATION) {
            // 刷新首页组织信息
            if (viewCreated) {
                updateHomeOrganization();
                // The payload is optional. When it is a UserOrganizationBean, the tabs and title
                // are updated from it as well.
                if (event.getMsg() != null && event.getMsg() instanceof UserOrganizationBean) {
                    UserOrganizationBean localEntity = (UserOrganizationBean)event.getMsg();
                    updateOrganizationView(localEntity);
                }
            }
        } else if (action == EventBusData.EventAction.PENDING) {
            postOrganizationRequest();
        } else if (action == EventBusData.EventAction.RECEIVENEWNOTIFICATION || action == EventBusData.EventAction.RECEIVEIMMESSAGE) {
            // 收到推送消息和IM消息时，更新未读数和待办数量
            increaseUnread();
            loadTodoList();
            loadTodoBadge();

            // The list is reloaded only when the event carries a payload. Otherwise just the
            // counts change.
            if (event.getMsg() != null) {
                reloadMessages();
            }
        } else if (action == EventBusData.EventAction.UPDATE_GROUP_NAME) {
            reloadMessages();
        } else if (action == EventBusData.EventAction.UPDATE_HOME_TODO_NUMBER) {
            loadTodoList();
            loadTodoBadge();
        } else if (action == EventBusData.EventAction.SHOW_HOME_CURRENT_ORG) {
            // The payload must be a String or null. A null or empty name falls back to the default
            // title text.
            String orgName = (String)event.getMsg();
            if (TextUtils.isEmpty(orgName)) {
                orgName = "我的优管";
            }
            titleView.setText(orgName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads to-do counts, the badge and the message list.
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner auto-plays only between onStart and onStop.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Adds the per-entry counts into systemUnreadCount, so counts 2, 0 and 5 give 7. It then
     * re-applies the stored badge value, not this sum.
     */
    private void countUnread(List<MessageCenterEntity> messages) {
        systemUnreadCount = 0;
        if (messages != null) {
            if (messages.size() > 0) {
                for (MessageCenterEntity entity : messages) {
                    systemUnreadCount += entity.getCount();
                }
            }
        }
        int unReadSum = (int) SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0);
        updateBadge(unReadSum);
    }

    /**
     * pos is an adapter position that counts the header, so 3 maps to messageList index 2. For a
     * chat entry, the stored messages between the current user and that friend are also reset in
     * FriendDao. Company entries are removed only from the list and come back on the next server
     * load.
     */
    private void removeMessage(int pos) {
        int position = pos - 1;
        if (position < messageList.size()) {
            MessageCenterEntity entity = messageList.get(position);
            if (entity != null) {
                messageList.remove(position);
                adapter.resetItems(messageList);
                Friend friend = entity.getFriend();
                if (friend != null) {
                    String mineId = BaseApplication.getInstance().mLoginUser.getUserId();
                    FriendDao.getInstance().resetFriendMessage(mineId, friend.getUserId());
                }
            }
        }
    }

    /**
     * Joins company and chat entries, sorts them newest first, moves the first type-1 entry to the
     * top, then refreshes the view. handleMessage is called directly, so the refresh runs at once
     * on the calling thread instead of being queued.
     */
    private synchronized void mergeAllList(){
        LogUtils.debug(TAG,"upDateAllList");
        messageList.clear();

        messageList.addAll(companyMessageList);
        messageList.addAll(friendMessageList);

        if (messageList != null && messageList.size() > 0) {
            sortMessages(messageList);
        }
        // Removing during the for-each is safe only because break follows at once, so the iterator
        // never advances after the change. Only the first type-1 entry is moved.
        for (MessageCenterEntity temp : messageList) {
            if (temp.getType() == 1) {
                //类型为1的消息置顶
                messageList.remove(temp);
                messageList.add(0, temp);
                break;
            }
        }
        handler.handleMessage(handler.obtainMessage(11));
    }

    private void reloadMessages() {
        // The last server badge count is reapplied before the reload starts.
        updateBadge(badgeCount);
        loadMessageData();
    }

    /**
     * Adds one to the stored badge count: 0 becomes 1 and 4 becomes 5.
     */
    private void increaseUnread() {
        int unReadSum = (int) SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0);
        if(unReadSum == 0){
            updateBadge(1);
        }else {
            updateBadge(unReadSum + 1);
        }
    }

    /**
     * For org type "4" or "6" it hides both organization panels and reloads messages. Otherwise,
     * audit status "0" shows the waiting panel, labelled as a join request when the type is "1"
     * and as a create request otherwise. Any other status shows the join/create panel. In both of
     * those cases the list is cleared and the empty-list text hidden.
     */
    private void updateHomeOrganization() {
        if ("4".equals(BaseApplication.getApplyOrgType()) || "6".equals(BaseApplication.getApplyOrgType())) {
            organizationLayout.setVisibility(View.GONE);
            waitAuditLayout.setVisibility(View.GONE);
            // 更新消息数据
            reloadMessages();
        } else {
            if("0".equals(BaseApplication.getApplyAuditStatus())) {
                // 正在审核中
                organizationLayout.setVisibility(View.GONE);
                waitAuditLayout.setVisibility(View.VISIBLE);
                if ("1".equals(BaseApplication.getApplyOrgType())) {
                    applyTypeView.setText("您申请加入");
                } else {
                    applyTypeView.setText("您申请创建");
                }
                applyOrgView.setText(BaseApplication.getApplyCompanyName());
            } else {
                organizationLayout.setVisibility(View.VISIBLE);

                waitAuditLayout.setVisibility(View.GONE);
            }

            adapter.clear();
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts UPDATE_ORGANIZATION_REQUEST only when the org type is neither "4" nor "6".
     */
    private void postOrganizationRequest() {
        if (!"4".equals(BaseApplication.getApplyOrgType()) && !"6".equals(BaseApplication.getApplyOrgType())) {
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_ORGANIZATION_REQUEST, null));
        }
    }

    /**
     * onLoadMore only logs. onRefreshing resets canLoadMore so the chain's stopRefresh calls can
     * end the spinner. It then sets the adapter state unless that state is 1, and fires the
     * organization, to-do, message and, when needed, banner loads.
     */
    private class RefreshListener implements RecyclerRefreshLayout.OnRefreshListener {

        @Override
        public void onLoadMore() {
            LogUtils.debug(TAG, "onLoadMore");
        }

        @Override
        public void onRefreshing() {
            LogUtils.debug(TAG, "onRefreshing");
            canLoadMore = true;
            if (adapter != null && adapter.getState() != 1) {
                adapter.setState(5, true);
            }
            postOrganizationRequest();
            loadTodoList();
            loadTodoBadge();
            loadMessageData();

            // adList为空，进行一下图片列表请求
            if (adList == null || adList.size() == 0) {
                loadBanner();
            }
        }
    }

    /**
     * Public entry for a full reload of to-do counts, badge and messages. onResume also calls it.
     */
    public void refreshData() {
        loadTodoList();
        loadTodoBadge();
        reloadMessages();
    }

    /**
     * Sorts newest first by parsing each sendDate on every comparison, so 10:00 sorts before
     * 09:00, and equal times compare as 0.
     */
    private void sortMessages(List<MessageCenterEntity> centerEntities) {
        Collections.sort(centerEntities, new Comparator<MessageCenterEntity>() {
            @Override
            public int compare(MessageCenterEntity entity1, MessageCenterEntity entity2) {
                if (DateUtil.parseDateTimeMillis(entity1.getSendDate()) == DateUtil.parseDateTimeMillis(entity2.getSendDate())) {
                    return 0;
                }
                return DateUtil.parseDateTimeMillis(entity2.getSendDate()) > DateUtil.parseDateTimeMillis(entity1.getSendDate()) ? 1 : -1;
            }
        });
    }

    /**
     * Pushes num to the launcher badge and stores it as "unReadMessageCount". On one manufacturer
     * the value is passed to BadgeUtils unchanged, negatives included. Elsewhere, 0 or less clears
     * the badge and is stored as 0, so -2 is stored as 0.
     */
    private void updateBadge(int num) {
        LogUtils.info(TAG, ">>>>>>>>>>>>>>>>>>>>>桌面角标数=" + num);
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            BadgeUtils.setBadgeCount(num, mContext);
        } else {
            if (num <= 0) {
                //清除角标
                ShortcutBadger.removeCount(mContext);
                num = 0;
            } else {
                ShortcutBadger.applyCount(mContext, num);
            }
        }
        SpUtil.put(BaseApplication.getAppContext(),"unReadMessageCount",num);
    }

    /**
     * Opens the screen for the tapped row and lowers the counts. Type 4 opens a one-to-one chat
     * (roomFlag 0, chat type 1) or a group chat (type 2). Types 1 to 3 open their own message
     * screens and take the row's count off the stored badge, so a stored 9 with a row count of 4
     * becomes 5. The row count is then set to 0.
     */
    public BaseListAdapter2.OnItemClickListener createItemClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                MessageCenterEntity centerEntity = adapter.getItem(position);
                if (centerEntity != null) {
                    LogUtils.debug(TAG, " OnItemClickListener centerEntity=" + centerEntity.toString());
                    int unReadSum = (int) SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0);
                    LogUtils.info("tag","----------------点击消息列表统计未读消息数 totalUnReadNum="+unReadSum);
                    if (centerEntity.getType() == 4) {
                        // IM对话
                        Friend friend = centerEntity.getFriend();
                        if (friend != null) {
                            if (friend.getRoomFlag() == 0) {
                                //单聊
                                ChatParamEntity entity = new ChatParamEntity();
                                entity.setChatType(1);
                                entity.setImUserId(friend.getUserId());
                                entity.setToChatName(friend.getNickName());
                                entity.setToChatUserId(friend.getToUserInfoId());
                                ChatActivity.launch(mActivity, entity);
                            }else {
                                //群聊
                                ChatActivity.launch(mActivity, friend.getUserId(), friend.getNickName(), friend.getRoomId(), 2);
                            }
                            LogUtils.info("tag","----------点击消息列表friend.getUnReadNum()="+ friend.getUnReadNum());
                            //更新全部消息队列-》减去基础信息所记录的未读消息
                            if(friend.getUnReadNum() > 0) {
                                imUnreadCount -= friend.getUnReadNum();
                                // The stored badge is written back unchanged here. Only the
                                // friend's own unread number and @-mention flag are cleared in the
                                // list.
                                updateBadge(unReadSum);
                                friend.setUnReadNum(0);
                                friend.setAitMe(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (centerEntity.getType() == 1) {
                        systemUnreadCount = systemUnreadCount - centerEntity.getCount();
                        MessageSystemActivityNew.launch(mActivity);
                        updateBadge(unReadSum - centerEntity.getCount());
                        centerEntity.setCount(0);
                        adapter.updateItem(position);
                    } else if (centerEntity.getType() == 2) {
                        systemUnreadCount = systemUnreadCount - centerEntity.getCount();
                        MessageHelperActivity.launch(mActivity);
                        updateBadge(unReadSum - centerEntity.getCount());
                        centerEntity.setCount(0);
                        adapter.updateItem(position);
                    } else if (centerEntity.getType() == 3) {
                        systemUnreadCount = systemUnreadCount - centerEntity.getCount();
                        MessageGroupNoticeActivity.launch(mActivity);
                        updateBadge(unReadSum - centerEntity.getCount());
                        centerEntity.setCount(0);
                        adapter.updateItem(position);
                    }
                }
            }
        };
    }

    /**
     * An empty list clears the adapter and shows the no-data text. Otherwise the merged list
     * replaces the adapter items. In both cases a running refresh ends.
     */
    public void refreshMessageList() {
        if (messageList == null || messageList.size() == 0) {
            adapter.clear();
            noDataView.setVisibility(View.VISIBLE);
        } else {
            adapter.resetItems(messageList);
            noDataView.setVisibility(View.GONE);
        }
        stopRefresh();
    }

    public void stopRefresh() {
        // Acts only during a refresh in progress, so canLoadMore turns false only when a refresh
        // actually completes.
        if (refreshLayout.isRefreshInProgress()) {
            refreshLayout.onComplete();
            canLoadMore = false;
        }
    }

    /**
     * Posts with no parameters to the member base path plus urlStr. The "h" field is read as a
     * string and parsed again as JSON. Code 200 posts PENDING, which this fragment handles through
     * postOrganizationRequest, and LOGIN_SUCCESS. Code 10 logs out, other codes show the server's
     * message, and JSON errors are only logged.
     */
    private void joinExperience(String urlStr) {
        Map<String, String> params = new HashMap<>();
        mVolleyManager.post("https://apps.example/member/v3" + urlStr,
                params, "JOIN_EXPERIENCE",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(mContext, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String response) {
                        LogUtils.debug("dev", "JOIN_EXPERIENCE 发送成功 response~" + response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONObject head = new JSONObject(jObject.getString("h"));
                            switch (head.getInt("code")) {
                                case 200:
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.PENDING, ""));
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.LOGIN_SUCCESS, ""));
                                    break;
                                case 10:
                                    LoginUtil.logout(mContext);
                                    break;
                                default:
                                    Toast.makeText(mContext, head.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            LogUtils.debug("dev", " 发送成功 JSONException ~" + e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * For org type "4" or "6" it selects the pipe tab and grid. The title is the company name when
     * multiOfficeFlag is "1", and the default string otherwise or when there is no bean or body.
     * For any other type it selects the recommend tab and grid.
     */
    private void updateOrganizationView(UserOrganizationBean localEntity) {
        if ("4".equals(BaseApplication.getApplyOrgType()) || "6".equals(BaseApplication.getApplyOrgType())) {
            typeRadioGroup.check(R.id.rdb_pipe);
            typeRadioGroup.setSelected(true);
            myPipeGrid.setVisibility(View.VISIBLE);
            recommendGrid.setVisibility(View.GONE);

            if (localEntity != null && localEntity.getB() != null) {
                if (TextUtils.equals("1", localEntity.getB().getMultiOfficeFlag())) {
                    titleView.setText(localEntity.getB().getCompanyname());
                } else {
                    titleView.setText(mContext.getText(R.string.home_my_youguan));
                }
            } else {
                titleView.setText(mContext.getText(R.string.home_my_youguan));
            }
        } else {
            typeRadioGroup.check(R.id.rdb_recommend);
            typeRadioGroup.setSelected(false);
            myPipeGrid.setVisibility(View.GONE);
            recommendGrid.setVisibility(View.VISIBLE);
        }
    }
}
