/*
 * Runs a live group search screen. Each edit to the search box sends the text to the server and
 * fills the list with matching groups, and an empty box clears the list. Tapping a result opens
 * the group chat if the user has already joined, or the group material screen if not.
 * initContentView builds the views, then the backing list, then the adapter. The text listener,
 * the item click handler and the helper callbacks share the groups list and selectedPosition, and
 * an APPLYGROUP event searches the last keyword again.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.SearchGroupAdapter;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.NoticeTipEntity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.SearchGroupBean;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.dialog.LoadingDialog2;
import com.albetia.youguang.view.loadingView.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchChatGroupActivity extends BaseActivity {

    private ViewGroup headLayout;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private EditText searchEdit;
    private TextView cancelButton;
    private ListView listView;
    private TextView emptyView;
    private Loading loadingView;
    /**
     * Backing list handed to the adapter; each search clears and refills this same list in place,
     * so the adapter keeps its reference.
     */
    private List<SearchResultEntity.GroupsBean> groups;
    private SearchGroupAdapter adapter;
    private LoadingDialog2 progressDialog;
    private static String TAG=SearchChatGroupActivity.class.getSimpleName();
    /**
     * Index into groups of the last tapped result; the item click handler sets it and the helper's
     * onSuccess callback reads it.
     */
    private int selectedPosition;
    private ChatGroupHelper helper;
    /**
     * Last non-empty search text; clearing the box does not reset it, so a later APPLYGROUP event
     * still searches with it.
     */
    private String keyword;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, SearchChatGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent data) {

    }

    @Override
    protected void handEventBus(final EventBusData event) {
        // Only APPLYGROUP is handled: a toast confirms the application was sent and the stored
        // keyword is searched again.
        if(event.getAction()== EventBusData.EventAction.APPLYGROUP){
            //发送申请，弹窗提示
            Toast.makeText(BaseApplication.getAppContext(),"已发送申请",Toast.LENGTH_SHORT).show();
            searchGroups(keyword);
        }
    }

    @Override
    protected void initContentView(Bundle state) {
        setContentView(R.layout.activity_searchgroup_layout);
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.green);
        bar.fitsSystemWindows(true);
        bar.init();
        // Order matters: initData must create groups before initAdapter passes it to the adapter,
        // and the listeners set up in initViews touch groups and adapter only when events later
        // fire.
        initViews();
        initData();
        initAdapter();
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Releases the ImmersionBar state that initContentView set up.
        ImmersionBar.with(this).destroy();
    }

    private void initViews(){
        // initToolBar must run before initListener because it assigns backButton, which
        // initListener attaches a click handler to.
        initToolBar();
        searchEdit = (EditText)findViewById(R.id.search_edit);
        cancelButton = (TextView)findViewById(R.id.cancel_btn);
        listView = (ListView)findViewById(R.id.listview);
        loadingView = (Loading)findViewById(R.id.loading);
        emptyView = findViewById(R.id.nodata_tv);
        initListener();
        initProgressDialog("申请中...");
        initHelper();
    }

    private void initHelper(){
        helper = new ChatGroupHelper();
        // The dialog is shown before a request and dismissed on success, error and token error
        // alike.
        helper.setListener(new ChatGroupHelper.Listener() {
            @Override
            public void onPre() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ChatgroupDetailBean bean) {
                LogUtils.log(TAG,"initHelper onSuccess");
                dismissLoadingDialog();
                // Reads the group at selectedPosition; a group without admin audit opens its chat
                // at once with a joined notice, and in every case an APPLYGROUP event is posted,
                // the same action handEventBus reacts to.
                SearchResultEntity.GroupsBean enity = groups.get(selectedPosition);
                if(!enity.isAdminAuditFlag()){
                    ChatParamEntity params = new ChatParamEntity(enity.getGroupId(),
                            enity.getGroupName(), 2);
                    params.setImUserId(enity.getjId());
                    params.setGroupNotice(new NoticeTipEntity("你已经加入该群!","","1"));
                    ChatActivity.launch(SearchChatGroupActivity.this,params);
                }
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.APPLYGROUP,""));
            }

            @Override
            public void onError() {
                dismissLoadingDialog();
            }

            @Override
            public void onAccesstokenError() {
                dismissLoadingDialog();
            }
        });
    }

    private void initListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each text change starts a request, with no delay between keystrokes.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box clears the results without a request, which leaves the empty view
                // showing.
                if(TextUtils.isEmpty(s)){
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                keyword = s.toString();
                searchGroups(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initToolBar() {
        headLayout = (ViewGroup)findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("搜索群组");
        // Only the back button and title are used in this header.
        confirmButton.setVisibility(View.GONE);
    }

    private void initData(){
        groups = new ArrayList<>();
    }

    private void initAdapter(){
        adapter = new SearchGroupAdapter(this,groups);
        View footview = LayoutInflater.from(this)
                .inflate(R.layout.listview_footview_line_layout, listView, false);
        View headView = LayoutInflater.from(this)
                .inflate(R.layout.listview_headview_shadow_line_layout, listView, false);
        // Header and footer are added before setAdapter, so ListView positions from here on count
        // the header row.
        listView.addHeaderView(headView,null,true);
        listView.setHeaderDividersEnabled(false);

        listView.addFooterView(footview, null, true);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        // ListView shows emptyView in place of the list whenever the adapter has no items.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表有头部视图，位置减一
                final int truePosition = position - listView.getHeaderViewsCount();
                // Header and footer rows fall outside the item range, so they are ignored.
                if(truePosition<0||truePosition>=groups.size()) return;
                // With one header, tapping the first result gives position 1 and truePosition 0;
                // tapping the footer below three results gives position 4 and truePosition 3,
                // equal to groups.size(), so it is dropped. selectedPosition is recorded before
                // the null check.
                SearchResultEntity.GroupsBean enity = adapter.getItem(truePosition);
                selectedPosition = truePosition;
                LogUtils.log(TAG,"SearchGroupEntity="+enity+" currentposition="+selectedPosition);
                if(enity==null) return;
                // Joined groups open the chat directly and others open the join material screen;
                // both need a non-empty group id.
                if(enity.isJoinFlag()){
                    if (!TextUtils.isEmpty(enity.getGroupId())) {
                        ChatActivity.launch(mActivity, enity.getjId(), enity.getGroupName(),
                                enity.getGroupId(), 2);
                    }
                }else{
                    if(!TextUtils.isEmpty(enity.getGroupId())){
                        //申请加入群聊
                        ChatGroupMaterialActivity.launch(SearchChatGroupActivity.this,enity);
                    }
                }
            }
        });

    }

    private void searchGroups(String keyword){
        // Hides the list and starts the loading animation until one of the callbacks below
        // restores it.
        setLoadingState(false);
        Map<String,String> params = new HashMap<>();
        // The keyword goes out as the groupName parameter, and "SEARCH_GROUP" is the tag passed
        // with the request.
        params.put("groupName",keyword);
        mVolleyManager.get("https://apps.service.example/member/v3/skim/group/select", params, "SEARCH_GROUP", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                setLoadingState(true);
                Toast.makeText(BaseApplication.getAppContext(),"查询错误，请检查网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                setLoadingState(true);
                LogUtils.log(TAG,"SEARCH_GROUP 发送成功 response~"+ result);
                // A null bean, a null head or an empty code stops here without touching the list,
                // so the previous results stay on screen.
                SearchGroupBean bean = new Gson().fromJson(result,SearchGroupBean.class);
                if(bean==null) return;
                BaseBean.HeadEntity head = bean.getH();
                if(head==null) return;
                String code = head.getCode();
                if(TextUtils.isEmpty(code)) return;
                // The code is compared as an integer; anything other than 200 shows the server's
                // message and keeps the old results.
                if(Integer.parseInt(code)!=200){
                    Toast.makeText(BaseApplication.getAppContext(),bean.getH().getMsg(),Toast.LENGTH_SHORT).show();
                } else {
                    // On success the list is cleared first, so a missing or empty data array
                    // leaves no results, and updateData then gets both the refilled list and the
                    // keyword.
                    groups.clear();
                    SearchGroupBean.BodyEntity body = bean.getB();
                    if(body!=null){
                        List<SearchResultEntity.GroupsBean> data = body.getData();
                        if(data!=null&&data.size()>0){
                            groups.addAll(data);
                        }
                    }
                    adapter.updateData(groups,keyword);
                }
            }
        });
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 设置加载状态转变，显示或隐藏加载中视图
     *
     * @param isLoadFinish
     *            加载状态
     */
    private void setLoadingState(boolean isLoadFinish) {
        // 如果req任务结束，显示listview，隐藏加载中
        listView.setVisibility(isLoadFinish ? View.VISIBLE : View.GONE);
        // 显示或隐藏加载中
        if (isLoadFinish) {
            hideLoading();
        } else {
            showLoading();
        }
    }

    /**
     * Called once from initViews; the dialog can be cancelled by the user.
     */
    public void initProgressDialog(String tip) {
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(this);
        builder.setMessage(tip);
        builder.setCancelable(true);
        progressDialog = builder.create();
    }

    /**
     * 显示加载对话框
     */
    @Override
    public void showLoadingDialog() {
        // The isShowing check makes a repeated show harmless, and the null check covers calls made
        // before initProgressDialog.
        if (null != progressDialog && !progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    @Override
    public void dismissLoadingDialog() {
        // Same guards as showLoadingDialog, so dismissing an already hidden dialog does nothing.
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
