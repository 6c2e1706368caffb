/*
 * Lets the user pick whom to @-mention in a group chat, returning the choice to the calling screen
 * as an activity result. initContentView builds the empty lists, views, adapter and listeners,
 * then requests the group's member list using the group id that handleIntent read from the launch
 * intent. A successful response fills itemList, which the adapter shows and filters as the search
 * text changes. Tapping a row puts the row's view type and either that member or every member's IM
 * id into the result intent and finishes.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.im.adapter.OnItemClickListener;
import com.albetia.youguang.im.ait.selector.adapter.AitContactAdapter;
import com.albetia.youguang.im.ait.selector.model.AitContactItem;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AitContactSelectorActivity extends BaseActivity {

    /**
     * Intent extra keys used by start and handleIntent.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_ROBOT = "EXTRA_ROBOT";
    /**
     * Request code passed to startActivityForResult, which the caller checks in its
     * onActivityResult.
     */
    public static final int AIT_CONTACT_SELECT_REQUEST_CODE = 16;
    /**
     * Result extra holding the chosen row's view type: 2 for one member, 0 for the "所有人"
     * (everyone) row.
     */
    public static final String RESULT_TYPE = "type";
    public static final String RESULT_DATA = "data";
    public static final String RESULT_IM_ID_LIST = "im_id_list";
    private RecyclerView rv_member_list;
    private EditText edt_search;


    //head 相关
    private ViewGroup rl_head;
    private ImageButton head_back_action;
    private ImageButton head_confirm_action;
    private TextView head_text;

    /**
     * Rows shown in the list: an optional everyone row followed by every member except the
     * logged-in user.
     */
    private List<AitContactItem> itemList;

    private AitContactAdapter mAdapter;

    /**
     * Every member returned by the server, the logged-in user included, used to build the everyone
     * result.
     */
    private List<ChatgroupDetailEntity> groupMemberList;

    private String groupId;
    private String mLoginUserId;


    /**
     * Collects the IM id of each entry in groupMemberList in server order; because that list is
     * not filtered, the logged-in user's id is included too.
     */
    private ArrayList<String> getAllMemberIMId() {
        ArrayList<String> imIdList = new ArrayList<>();
        for (ChatgroupDetailEntity detail :
                groupMemberList) {
            imIdList.add(detail.getImUserId());
        }
        return imIdList;
    }

    private void initAdapter() {
        rv_member_list.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets the same itemList instance that doGetGroupDetailList later fills, so
        // initData must run before this.
        mAdapter = new AitContactAdapter(rv_member_list, itemList);
        rv_member_list.setAdapter(mAdapter);
    }

    private void initData() {
        itemList = new ArrayList<>();
        groupMemberList = new ArrayList<>();
        // Stored so the logged-in user can be left out of the selectable rows.
        mLoginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
    }

    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Builds the result from the tapped row; any view type other than 0 or 2 returns only
        // RESULT_TYPE with no data.
        rv_member_list.addOnItemTouchListener(new OnItemClickListener<AitContactAdapter>() {
            @Override
            public void onItemClick(AitContactAdapter adapter, View view, int position) {
                AitContactItem contactItem = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra(RESULT_TYPE, contactItem.getViewType());
                if (contactItem.getViewType() == 2) {
                    intent.putExtra(RESULT_DATA, (ChatgroupDetailEntity) contactItem.getModel());
                } else if (contactItem.getViewType() == 0) {
                    // For the everyone row, returns the IM id of every loaded member rather than a
                    // single entity.
                    intent.putStringArrayListExtra(RESULT_IM_ID_LIST, getAllMemberIMId());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter on every text change, so clearing the field filters with an
                // empty string.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initToolBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_confirm_action = (ImageButton) findViewById(R.id.head_confirm_action);
        head_text = (TextView) findViewById(R.id.head_text);

        // This screen has no confirm step: one tap on a row both selects and closes.
        head_confirm_action.setVisibility(View.GONE);
        head_text.setText("选择@提醒的人");

        rl_head = (ViewGroup) findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);

    }


    /**
     * The toolbar views are looked up here, so this must run before initEvent attaches their
     * listeners.
     */
    private void initView() {
        initToolBar();
        rv_member_list = (RecyclerView) findViewById(R.id.rv_member_list);
        edt_search = (EditText) findViewById(R.id.edt_search);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ait_contact_selector);
        initData();
        initView();
        // Order matters: lists first, then views, then adapter, then listeners that use both the
        // views and the adapter.
        initAdapter();
        initEvent();

        // Uses the groupId field that handleIntent set from EXTRA_ID, so it is null when the
        // intent carried no id.
        doGetGroupDetailList(groupId);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            groupId = intent.getStringExtra(EXTRA_ID);
        }
    }

    /**
     * Opens the selector for a result. The context must be an Activity, because it is cast to one
     * to call startActivityForResult. A null id leaves EXTRA_ID unset, and the robot flag is added
     * only when true.
     */
    public static void start(Context context, String id, boolean robot) {
        Intent intent = new Intent();
        if (id != null) {
            intent.putExtra(EXTRA_ID, id);
        }
        if (robot) {
            intent.putExtra(EXTRA_ROBOT, true);
        }
        intent.setClass(context, AitContactSelectorActivity.class);
        ((Activity) context).startActivityForResult(intent, AIT_CONTACT_SELECT_REQUEST_CODE);
    }

    @Override
    protected void handEventBus(EventBusData eventBusEntity) {

    }

    /**
     * 请求群聊管理员和成员列表，一次性获取
     */
    public void doGetGroupDetailList(final String groupId) {
        String requesturl = "https://apps.company.example/member/v3/skim/user/group/detail";
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);
        // The request is tagged "getGroupDetailList" and the callbacks run asynchronously, so the
        // list stays empty until a response arrives.
        mVolleyManager.get(requesturl, param, "getGroupDetailList",
                new ResponseCallback<String>() {

                    @Override
                    public void onFailure(VolleyError error) {
                        ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");

                    }

                    @Override
                    public void onSucceed(String data) {
                        LogUtils.debug("tag", "--------------doPublishBusinessCircle response=" + data);
                        try {
                            Gson gson = new Gson();
                            ChatgroupDetailBean bean = gson.fromJson(data, ChatgroupDetailBean.class);
                            // The header code decides the outcome: 10 logs the user out, 200 fills
                            // the list, and any other value shows the server message. A
                            // non-numeric code throws and is caught below.
                            int code = Integer.parseInt(bean.getH().getCode());
                            switch (code) {
                                case 10:
                                    LoginUtil.logout(getApplicationContext());
                                    break;
                                case 200:
                                    List<ChatgroupDetailEntity> entityList = bean.getB().getData();
                                    // An empty or null data list leaves the screen unchanged and
                                    // notifies nothing.
                                    if (entityList != null && entityList.size() > 0) {
                                        groupMemberList.addAll(entityList);
                                        // A manager flag of "2" adds the everyone row at the top.
                                        // For example, with that flag and three members including
                                        // the user, itemList ends up as everyone plus two members,
                                        // while groupMemberList holds all three.
                                        if (TextUtils.equals("2", bean.getB().getManagerFlag())) {
                                            //群主或者管理员，显示所有人
                                            ChatgroupDetailEntity entity = new ChatgroupDetailEntity();
                                            entity.setNickName("所有人");
                                            itemList.add(new AitContactItem(0, entity));
                                        }
                                        for (ChatgroupDetailEntity entity :
                                                entityList) {
                                            if (!TextUtils.equals(mLoginUserId, entity.getImUserId())) {
                                                itemList.add(new AitContactItem(2, entity));
                                            }

                                        }
                                        // The adapter's source list is replaced before notifying,
                                        // presumably so search filtering covers the newly loaded
                                        // rows.
                                        mAdapter.updateSourceList(itemList);
                                        mAdapter.notifyDataSetChanged();

                                    }
                                    break;
                                default:
                                    ToastUtils.showShortToast(getApplicationContext(), bean.getH().getMsg());
                                    break;
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
