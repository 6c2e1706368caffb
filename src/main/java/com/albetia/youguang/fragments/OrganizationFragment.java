/*
 * Fetches an organization address book from the server, flattens its units, offices and staff into
 * one parent-linked node list on a pool thread, and shows that list as a checkable tree. Control
 * runs from onCreateView through initView and initData into loadMaillist. A 200 response goes to
 * renderMaillist, whose worker fills nodes and then sends message 11 so the handler calls
 * setupAdapter. Leaf clicks are routed by the selectMode argument. Check changes go out on
 * EventBus as SELECT_CONTACTS events, and incoming ADDRESS_ITEM_CHECK_CHANGE events are written
 * back into the adapter, all keyed against the shared nodes list.
 */
package com.albetia.youguang.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.widget.tree.TreeListViewAdapter;
import com.albetia.youguang.widget.tree.TreeNode;
import com.albetia.youguang.widget.tree.TreeNodeCallbacks;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.util.ThreadManager;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MaillistEntity;
import com.albetia.youguang.model.MaillistOfficesEntity;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.model.MyNodeBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.ProfileAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrganizationFragment extends BaseFragment {

    private static final String TAG = "ZuzhiFragment";

    protected VolleyManager requestManager;

    private ListView listView;
    private ViewGroup noDataWrapper;
    private TreeListViewAdapter<MyNodeBean> treeAdapter;

    /**
     * Flat tree source in which each bean links to its parent through its pid, and top-level units
     * use pid "0". Only person beans carry a MaillistPersonsEntity. The list is filled by the
     * renderMaillist worker and read by the adapter, findPersonEntity and updateCheckState.
     */
    private List<MyNodeBean> nodes = new ArrayList<>();


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * pool worker sends message 11 once nodes is complete, so setupAdapter runs on that thread
     * rather than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 11){
                setupAdapter();
            }

        }
    };
    /**
     * Read from the "extra_select_contacts" argument. "select_contacts", "select_friend" or any
     * other value, null included, decides what a leaf click does.
     */
    private String selectMode;

    /**
     * Attached to the chat that startChat opens after a confirmed select_friend pick.
     */
    private ChatMessage chatMessage;
    /**
     * Passed to the adapter and defaults to 0 without arguments. A value of 1 turns leaf clicks
     * into no-ops.
     */
    private int operateType;

    /**
     * Left empty because loading starts from onCreateView through initData.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * Without arguments the fields keep their defaults (null mode, null message, type 0), which
     * gives plain browsing that opens person details.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectMode = bundle.getString("extra_select_contacts");
            chatMessage = bundle.getParcelable(AppConstants.INSTANT_MESSAGE_KEY);
            operateType = bundle.getInt("operateType");
        }

        //从server获取数据
        loadMaillist();

    }

    /**
     * Before data arrives the list is shown and the placeholder is hidden. onSucceed reverses this
     * before it examines the response.
     */
    private void initView(View view) {
        listView = (ListView)view.findViewById(R.id.zuzhi_tree_lv);
        listView.setVisibility(View.VISIBLE);
        noDataWrapper = (ViewGroup)view.findViewById(R.id.zuzhi_nodata_wrapper);
        noDataWrapper.setVisibility(View.GONE);
        initListeners();
    }

    private void initListeners() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Obtained here because onCreate precedes onCreateView, where loadMaillist first uses
        // requestManager.
        requestManager = VolleyManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Logger.log(TAG, "onCreateView()");
        View contentView = inflater.inflate(R.layout.fragment_zuzhi, null);
        initView(contentView);
        // Must follow initView because the request callbacks toggle listView and noDataWrapper.
        initData();

        // onCreateView runs again when the view is recreated; unregistration happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread. Only check-change
     * events carrying a chatType-1 ChatParamEntity, the same shape that postSelectedContact posts,
     * reach updateCheckState.
     */
    public void onEventMainThread(EventBusData eventBusData){
        if(eventBusData.getAction() == EventBusData.EventAction.ADDRESS_ITEM_CHECK_CHANGE){
            if(eventBusData.getMsg() == null){
                return;
            }
            if(eventBusData.getMsg() instanceof ChatParamEntity){
                ChatParamEntity chatParamEntity = (ChatParamEntity) eventBusData.getMsg();
                if(chatParamEntity != null && chatParamEntity.getChatType() == 1){
                    updateCheckState(chatParamEntity);
                }
            }

        }
    }

    /**
     * 设置adapter
     */
    private void setupAdapter() {
        // A fresh adapter over nodes is built on every call. If its constructor throws one of the
        // caught exceptions, treeAdapter keeps its previous value, which is null on the first run,
        // and setAdapter still receives it.
        try {
            treeAdapter = new TreeListViewAdapter<>(listView, getContext(), nodes,
                    0, operateType, true);
            treeAdapter.setOnNodeClickListener(new TreeNodeCallbacks.OnNodeClickListener() {
                @Override
                public void onNodeClick(TreeNode node, int position) {

                    // Only leaves react here; non-leaf rows do nothing in this callback.
                    if (node.isLeaf()) {
                        if(operateType == 1){
                            return;
                        }
                        Logger.log(TAG, "position " + position + " userid=" + node.getId());
                        MaillistPersonsEntity personsEntity =
                                findPersonEntity(node);
                        if (personsEntity != null) {
                            Logger.log(TAG, "position " + position + " " + personsEntity.toString());
                            // "select_contacts" posts the person and closes the host activity,
                            // "select_friend" asks for confirmation first, and any other mode
                            // opens the person's detail screen.
                            if("select_contacts".equals(selectMode)){
                                EventBus.getDefault().post(
                                        new EventBusData(EventBusData.EventAction.SELECT_CONTACTS,
                                                personsEntity)
                                );
                                mActivity.finish();
                            }else if("select_friend".equals(selectMode)){
                                showConfirmDialog(personsEntity);
                            }else {
                                PersonMaillistActivity.launch(getActivity(), personsEntity);
                            }
                        }

                    }
                }

                @Override
                public void onNodeCheckChanged(TreeNode node, int position, List<TreeNode> stack) {
                    postSelectedContact(node);
                }
            });

        } catch (IllegalArgumentException | IllegalAccessException e) {
            Logger.log(TAG, "Exception=" + e.getMessage());
        }
        listView.setAdapter(treeAdapter);
    }

    /**
     * 从服务器获取通讯录
     *
     */
    private void loadMaillist() {
        // The loading dialog is dismissed in both callbacks unless the host is already finishing.
        showLoadingDialog();
        Map<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("showGroup", "true");
        requestManager.get("https://apps.service.example/member/v3/organ/addressbook", params, "GET_MAILLIST",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // Once the host activity is finishing, the response is ignored and no
                        // dialog or toast is touched.
                        if(mActivity.isFinishing()){
                            return;
                        }
                        dismissLoadingDialog();
                        Toast.makeText(mActivity, "无法通讯录信息，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String response) {
                        if(mActivity.isFinishing()){
                            return;
                        }
                        dismissLoadingDialog();
                        Logger.log(TAG, "GET_MAILLIST 发送成功 response~" + response);
                        try {
                            MaillistEntity maillistEntity = new Gson()
                                    .fromJson(response, MaillistEntity.class);
                            Logger.log(TAG, "GET_MAILLIST maillistEntity~" + maillistEntity);

                            String code = maillistEntity.getH().getCode();
                            // The no-data state is set before the code is read. Only
                            // renderMaillist switches back, so error codes, re-login and an empty
                            // body all leave the placeholder showing.
                            listView.setVisibility(View.GONE);
                            noDataWrapper.setVisibility(View.VISIBLE);
                            // A null header, a null code or a non-numeric code throws, and the
                            // exception is swallowed below together with JSON errors. For example,
                            // "200" renders, "10" forces re-login and "500" toasts the header
                            // message.
                            switch (Integer.parseInt(code)) {
                                case 200:
                                    renderMaillist(maillistEntity);
                                    break;
                                case 10:
                                    LoginUtil.reLogin(getActivity());
                                    break;
                                default:
                                    Toast.makeText(getActivity(),
                                            maillistEntity.getH().getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发送选择消息
     *
     * @param node 选中的node
     */
    private void postSelectedContact(TreeNode node) {
        // findPersonEntity also copies the node's checked flag into the entity, so the event
        // reports the new state. Non-person nodes find no entity and post nothing.
        MaillistPersonsEntity personsEntity =
                findPersonEntity(node);
        if (personsEntity != null) {
            ChatParamEntity chatParamEntity = new ChatParamEntity();
            chatParamEntity.setChatType(1);
            chatParamEntity.setImUserId(personsEntity.getImUserId());
            chatParamEntity.setToChatName(personsEntity.getName());
            chatParamEntity.setToChatUserId(personsEntity.getUserId());
            chatParamEntity.setToProfileImg(personsEntity.getProfileImg());
            chatParamEntity.setChecked(personsEntity.isChecked());

            EventBus.getDefault().post(
                    new EventBusData(EventBusData.EventAction.SELECT_CONTACTS,
                            chatParamEntity)
            );
        }
    }

    /**
     * 显示通讯录
     *
     * @param maillistEntity entity
     */
    private void renderMaillist(MaillistEntity maillistEntity) {
        Logger.log(TAG, "initMaillistDatas");
        // Any null or empty level, or a first entry without an id, returns early with the
        // placeholder still visible. Null entries after the first are skipped inside the worker
        // loop instead.
        if (maillistEntity == null || maillistEntity.getB() == null) {
            return;
        }

        MaillistEntity.BodyEntity bodyEntity = maillistEntity.getB();

        if (bodyEntity == null) {
            return;
        }

        final List<MaillistEntity.BodyEntity.DataBean> list = bodyEntity.getData();
        if (list == null
                || list.size() == 0) {
            return;
        }

        //找root节点
        MaillistEntity.BodyEntity.DataBean rootDataBean = list.get(0);
        if (rootDataBean == null || TextUtils.isEmpty(rootDataBean.getId())) {
            return;
        }

        listView.setVisibility(View.VISIBLE);
        noDataWrapper.setVisibility(View.GONE);
        Logger.log(TAG, " maillistEntity.getB().getData().size()" +
                maillistEntity.getB().getData().size());

        //放到线程池里运行
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                nodes.clear();
                //遍历list
                for (MaillistEntity.BodyEntity.DataBean item : list) {
                    if(item == null){
                        continue;
                    }
                    //一级父节点
                    MyNodeBean root = new MyNodeBean();
                    root.setId(item.getId());
                    root.setName(item.getName());
                    root.setPid("0");
                    root.setLeafcount(0);
                    nodes.add(root);

                    //处理剩余节点
                    ArrayList<MaillistOfficesEntity> offices = item.getOffices();
                    if (offices != null && offices.size() > 0) {
                        for (MaillistOfficesEntity office : offices) {
                            addOffice(office);
                        }
                    }
                }
                // Hands control back to the handler's thread, which calls setupAdapter.
                handler.sendEmptyMessage(11);
            }
        });
    }

    /**
     * Confirming dismisses the dialog, starts the chat, reports RESULT_OK and closes the host,
     * while cancelling only dismisses it. With a null entity the dialog shows no name or avatar,
     * and confirming still closes the host while startChat does nothing.
     */
    private void showConfirmDialog(final MaillistPersonsEntity entity){
        ProfileAlertDialog.ConfirmDialogBuilder confirmDialogBuilder = new ProfileAlertDialog.ConfirmDialogBuilder(mContext);
        confirmDialogBuilder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialogBuilder.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startChat(entity);
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });
        if(entity != null){
            confirmDialogBuilder.setName(entity.getName());
            confirmDialogBuilder.setAvatarUrl(entity.getProfileImg());
        }

        confirmDialogBuilder.create().show();
    }

    //将所有office添加到数据源当中
    private void addOffice(MaillistOfficesEntity office) {
        MyNodeBean officeNode = new MyNodeBean();
        officeNode.setPid(office.getParentId());
        officeNode.setId(office.getId());
        officeNode.setName(office.getName());
        // The leaf count comes from the server's person number rather than from counting staff.
        officeNode.setLeafcount(office.getPersonNO());
        nodes.add(officeNode);
        //检查staff
        ArrayList<MaillistPersonsEntity> staff = office.getStaff();
        if (staff != null && staff.size() > 0) {
            for (MaillistPersonsEntity person : staff) {
                MyNodeBean personNode = new MyNodeBean();
                personNode.setPid(office.getId());
                // Person beans use the userId as their id and the office id as their pid.
                // findPersonEntity matches on this id.
                personNode.setId(person.getUserId());
                personNode.setName(person.getName());
                personNode.setLeafcount(0);

                // A person with no profile image gets the literal "test" as the portrait URL.
                if (TextUtils.isEmpty(person.getProfileImg())) {
                    personNode.setPortraiturl("test");
                } else {
                    personNode.setPortraiturl(person.getProfileImg());
                }
                personNode.setPersonsEntity(person);
                nodes.add(personNode);
            }
        }

        //检查subOffice
        ArrayList<MaillistOfficesEntity> subOffice = office.getSubOffice();
        if (subOffice != null && subOffice.size() > 0) {
            for (MaillistOfficesEntity someOffice : subOffice) {
                addOffice(someOffice);
            }
        }
    }

    /**
     * 根据node查找MaillistPersonsEntity
     *
     * @param node treeNode
     * @return MaillistPersonsEntity
     */
    private MaillistPersonsEntity findPersonEntity(TreeNode node) {
        // Scans nodes linearly and stops at the first bean whose id matches and that has a person
        // entity, so an office with the same id is passed over. It sets that entity's checked flag
        // from the node and returns null for a null node or no match. A person listed under two
        // offices resolves to the first occurrence.
        if (node == null) {
            return null;
        }

        MaillistPersonsEntity entity = null;
        for (MyNodeBean nodeBean : nodes) {
            if (TextUtils.equals(nodeBean.getId(), node.getId())) {
                //选中的对象
                entity = nodeBean.getPersonsEntity();
                if (entity != null) {
                    entity.setChecked(node.isChecked());
                    break;
                }
            }
        }
        return entity;
    }

    /**
     * Builds a chatType-1 chat carrying the message from the arguments. A null entity starts
     * nothing.
     */
    private void startChat(MaillistPersonsEntity entity){
        if (entity != null) {
            ChatParamEntity args = new ChatParamEntity();
            args.setMessage(chatMessage);
            args.setChatType(1);
            args.setImUserId(entity.getImUserId());
            args.setToChatName(entity.getName());
            args.setToChatUserId(entity.getUserId());
            args.setToProfileImg(entity.getProfileImg());
            ChatActivity.launch(mActivity, args);
        }
    }

    /**
     * Matches on imUserId and updates only the first bean found, so a person listed in two offices
     * has only the earlier row's check changed.
     */
    private void updateCheckState(ChatParamEntity chatParamEntity){
        for (MyNodeBean bean: nodes) {
            MaillistPersonsEntity entity = bean.getPersonsEntity();
            if(entity != null && TextUtils.equals(chatParamEntity.getImUserId(),entity.getImUserId())){
                treeAdapter.setNodeChecked(bean,chatParamEntity.isChecked());
                break;
            }
        }
    }
}
