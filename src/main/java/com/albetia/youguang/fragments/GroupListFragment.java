/*
 * Lists the user's chat groups fetched from the server, and depending on its arguments either
 * opens a chat, asks to forward a held message to a group, or reports check-box changes.
 * onCreateView reads the arguments, builds the view and an adapter over the shared groups list,
 * and registers on the EventBus. lazyLoad sets dataLoaded and fetches once if the list is empty;
 * after that, each onResume fetches again. loadGroups parses the response, parseGroups flattens it
 * into header rows followed by their groups, and showGroups refills the same list the adapter
 * draws from. Check changes leave as SELECT_CONTACTS events from sendChatParam, and
 * updateCheckState applies incoming ADDRESS_ITEM_CHECK_CHANGE events.
 */
package com.albetia.youguang.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupListAdapter2;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.ChatgroupsBeanNew;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.view.dialog.ProfileAlertDialog;
import com.yl.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class GroupListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView noDataView;
    private GroupListAdapter2 adapter;

    /**
     * Same instance handed to the adapter in initAdapter; showGroups and updateCheckState change
     * it in place and then notify the adapter, so it is created in initData before the adapter is
     * built.
     */
    private List<ChatgroupsEntity> groups;
    /**
     * When it equals "select_group", a row click opens the confirm dialog that forwards message,
     * instead of opening the chat directly.
     */
    private String selectAction;
    /**
     * Stays false until lazyLoad runs, so onResume does not fetch before then; afterwards every
     * resume reloads the list.
     */
    private boolean dataLoaded = false;

    /**
     * Message attached to the chosen group by forwardToChat; null when the arguments carry none.
     */
    private ChatMessage message;
    /**
     * Read with getInt, which gives 0 when the key is absent; it is also passed to the adapter.
     */
    private int operateType;
    protected VolleyManager requestManager;

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initAdapter() {
        // Needs initData to have run first, since the adapter keeps the groups list it is given.
        adapter = new GroupListAdapter2(getActivity(), groups, operateType);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // 选择模式下不响应条目点击
                if(operateType==1) {
                    return;
                }
                LogUtils.Logger.debug("QunzuFragment", "position=" + position);
                // position indexes groups directly, so it can also land on a header row from
                // parseGroups; those rows have an empty group id, so outside select_group nothing
                // is launched for them.
                ChatgroupsEntity chatgroupsEntity = groups.get(position);

                if (chatgroupsEntity != null) {
                    LogUtils.Logger.debug("QunzuFragment", " OnItemClickListener chatgroupsEntity=" + chatgroupsEntity.toString());
                    String groupId = chatgroupsEntity.getGroupId();
                    // Chat type 2 is stamped on the entity before it goes to ChatActivity or to
                    // the dialog.
                    chatgroupsEntity.setChatType(2);
                    if ("select_group".equals(selectAction)) {
                        showSelectDialog(chatgroupsEntity);
                    } else if (!TextUtils.isEmpty(groupId)) {
                        ChatActivity.launch(mActivity, chatgroupsEntity);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        // A check change is not applied to the list here; it is only posted as an event, and the
        // list state changes when updateCheckState handles an ADDRESS_ITEM_CHECK_CHANGE event.
        adapter.setOnCheckChangeListener(new GroupListAdapter2.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(ChatgroupsEntity entity, int position) {
                sendChatParam(entity);
            }
        });

    }


    /**
     * Without a bundle, selectAction and message stay null and operateType keeps its current
     * value. A new empty list is made on every call, so a recreated view starts empty.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectAction = bundle.getString("extra_select_contacts");
            message = bundle.getParcelable(AppConstants.INSTANT_MESSAGE_KEY);
            operateType=bundle.getInt("operateType");
        }

        groups = new ArrayList<>();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.qunzu_recycleview);
        noDataView = view.findViewById(R.id.tv_no_data);
        initLayoutManager();
    }

    @Override
    protected void lazyLoad() {
        // Set before the emptiness check so later resumes reload even when this call skips
        // loading.
        dataLoaded = true;
        if (groups == null || groups.size() == 0) {
            // 加载群聊列表
            loadGroups();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化volley请求管理器
        requestManager = VolleyManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.Logger.debug("QunzuFragment", "onCreateView()");
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_qunzu, null);
        initData();
        initView(v);
        initAdapter();

        // Registered here and unregistered in onDestroyView, so a view created again without the
        // fragment being destroyed registers only once.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread by the EventBus method-name convention. Only an
     * ADDRESS_ITEM_CHECK_CHANGE event whose payload is a ChatParamEntity with chat type 2 changes
     * anything; all other events are ignored.
     */
    public void onEventMainThread(EventBusData busData) {
        EventBusData.EventAction action = busData.getAction();

        if (action == EventBusData.EventAction.ADDRESS_ITEM_CHECK_CHANGE) {
            //群聊选择状态变化
            if (busData.getMsg() == null) {
                return;
            }
            if (busData.getMsg() instanceof ChatParamEntity) {
                ChatParamEntity entity = (ChatParamEntity) busData.getMsg();
                if (entity != null) {
                    if (entity.getChatType() == 2) {
                        updateCheckState(entity);
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (dataLoaded) {
            // 加载群聊列表
            loadGroups();
        }
    }

    private void sendChatParam(ChatgroupsEntity entity) {
        if (entity != null) {
            ChatParamEntity chatParam = new ChatParamEntity();
            chatParam.setChatType(2);
            // toChatUserId gets the group id, the same key updateCheckState matches on when the
            // event comes back.
            chatParam.setImUserId(entity.getjId());
            chatParam.setToChatName(entity.getGroupName());
            chatParam.setToChatUserId(entity.getGroupId());
            chatParam.setToProfileImg(entity.getProfileImg());
            chatParam.setChecked(entity.isChecked());

            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CONTACTS, chatParam));
        }
    }

    private void loadGroups() {
        // Empty query map; the request is tagged "GET_CHATGROUPS".
        HashMap<String, String> map = new HashMap<>();
        requestManager.get("https://apps.service.example/member/v3/skim/user/groups", map, "GET_CHATGROUPS", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                //获取群组失败
                Toast.makeText(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.info("dev","群组 url :https://apps.service.example/member/v3/skim/user/groups");
                LogUtils.Logger.info("dev","GET_COMPANY_MESSAGE_HEAD 发送成功 response~" + response);
                try {
                    // Integer.parseInt below throws on a null or non-numeric code. That exception,
                    // and any thrown while parsing or showing the groups, is caught at the end, so
                    // nothing changes on screen.
                    ChatgroupsBeanNew cbn = new Gson().fromJson(response, ChatgroupsBeanNew.class);
                    if (cbn != null) {
                        BaseBean.HeadEntity headEntity = cbn.getH();
                        if (headEntity != null) {
                            String code = headEntity.getCode();
                            // A code of "200" shows the parsed groups and "10" logs the user out.
                            // Any other code shows the server's message as a toast.
                            switch (Integer.parseInt(code)) {
                                case 200:
                                    List<ChatgroupsEntity> groupsList = parseGroups(cbn);
                                    showGroups(groupsList);
                                    break;
                                case 10:
                                    LoginUtil.logout(getActivity());
                                    break;
                                default:
                                    Toast.makeText(BaseApplication.getAppContext(), headEntity.getMsg(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }


    private void showGroups(List<ChatgroupsEntity> groupsList) {
        // Cleared first, so an empty or missing result leaves no stale rows. The adapter is
        // notified in both branches.
        groups.clear();
        if (groupsList == null || groupsList.size() == 0){
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else{
            groups.addAll(groupsList);
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Confirm forwards the held message to the group, sets RESULT_OK and finishes the host
     * activity. Cancel only closes the dialog.
     */
    private void showSelectDialog(final ChatgroupsEntity entity) {
        ProfileAlertDialog.ConfirmDialogBuilder builder = new ProfileAlertDialog.ConfirmDialogBuilder(mContext);
        builder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                forwardToChat(entity);
                // The result is set after the chat is launched and before the host activity
                // finishes.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        if (entity != null) {
            builder.setName(entity.getGroupName());

            builder.setAvatarUrl(entity.getProfileImg());
        }
        builder.create().show();
    }

    private void forwardToChat(ChatgroupsEntity entity) {
        if (entity != null) {
            // The entity itself is changed, so the same object in groups keeps the message
            // reference.
            entity.setMessage(message);
            ChatActivity.launch(mActivity, entity);
        }
    }

    /**
     * 解析群聊列表信息
     */
    private List<ChatgroupsEntity> parseGroups(ChatgroupsBeanNew cbn) {
        // Returns a new list, possibly empty but never null. For each non-null type it adds a
        // header entity built from an empty id, the type string and 0, then all of that type's
        // groups. Example: types with 3 and 0 groups give 1+3+1 = 5 rows.
        List<ChatgroupsEntity> groupsList = new ArrayList<>();
        if (cbn != null) {
            ChatgroupsBeanNew.BodyEntity body = cbn.getB();
            if (body != null) {
                List<ChatgroupsBeanNew.BodyEntity.ChatgroupsType> listBody = body.getData();
                if (listBody != null && listBody.size() > 0) {
                    int itemsSize;
                    ChatgroupsEntity entity;
                    for (ChatgroupsBeanNew.BodyEntity.ChatgroupsType type : listBody) {
                        if (type == null)
                            continue;
                        //新增一个分组条目
                        entity = new ChatgroupsEntity("", type.getGroupTypeStr(), 0);
                        groupsList.add(entity);
                        //新增每一个群聊
                        List<ChatgroupsEntity> items = type.getGroups();
                        if (items != null && items.size() > 0) {
                            itemsSize = items.size();
                            // Only the last group of each type has its underline turned off.
                            ChatgroupsEntity items_entity = items.get(itemsSize - 1);
                            items_entity.setHasUnderline(false);
                            groupsList.addAll(items);
                        }
                    }
                }
            }
        }
        return groupsList;
    }

    /**
     * 更新群聊列表选中状态
     */
    private void updateCheckState(ChatParamEntity chatEntity) {
        if (groups != null && groups.size() > 0) {
            for (ChatgroupsEntity groupsEntity : groups) {
                // Compares each group id with toChatUserId and updates only the first match, then
                // notifies the adapter.
                if (TextUtils.equals(groupsEntity.getGroupId(), chatEntity.getToChatUserId())) {
                    groupsEntity.setChecked(chatEntity.isChecked());
                    adapter.notifyDataSetChanged();
                    break;
                }

            }
        }
    }
}
