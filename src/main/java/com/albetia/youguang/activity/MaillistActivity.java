/*
 * Shows the organisation address book as an expandable tree. After the layout is set, initViews
 * finds the views and the back action, then loadMaillist fetches the book with showGroup=true. A
 * reply with code 200 goes to bindMaillistData, which flattens top-level organisations, their
 * offices and each office's staff into MyNodeBean entries in nodeList, linked by id and parent id.
 * initTreeView wraps nodeList in a TreeListViewAdapter, and tapping a leaf finds the matching
 * person in nodeList and opens PersonMaillistActivity. The list view and the no-data view are
 * toggled so that one of them shows.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MaillistEntity;
import com.albetia.youguang.model.MaillistOfficesEntity;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.model.MyNodeBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.widget.tree.TreeListViewAdapter;
import com.albetia.youguang.widget.tree.TreeNode;
import com.albetia.youguang.widget.tree.TreeNodeCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaillistActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ListView treeListView;
    private TreeListViewAdapter<MyNodeBean> treeAdapter;
    private ViewGroup noDataWrapper;

    /**
     * Flat list of tree nodes in insertion order. The tree adapter builds the hierarchy from each
     * node's id and pid, and the click handler scans it to find a person.
     */
    private List<MyNodeBean> nodeList = new ArrayList<>();

    private void initData() {
        loadMaillist();
    }

    private void initListener() {

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaillistActivity.this.finish();
            }
        });
    }

    private void initToolBar() {
        this.backButton = (ImageButton)findViewById(R.id.head_back_action);
        this.titleView = (TextView)findViewById(R.id.head_text);
        this.titleView.setText("通讯录");
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MaillistActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // Activity, such as the application context.
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData event) {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set first because initViews looks up its views. initViews must run
        // before initData, since the response callback uses treeListView and noDataWrapper.
        setContentView(R.layout.activity_maillist_layout);

        initViews();
        initData();
    }

    private void loadMaillist() {

        Map<String, String> params = new ArrayMap<>();
        params.put("showGroup","true");
        // A network error only shows a toast and leaves the views as initViews set them, with the
        // list visible.
        mVolleyManager.get("https://api.server.example/member/v3/organ/addressbook", params, "GET_MAILLIST",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(MaillistActivity.this,"无法通讯录信息，请检查网络",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String value) {
                        Logger.log("MaillistActivity","GET_MAILLIST 发送成功 response~"+value);
                        Gson gson = new Gson();
                        MaillistEntity maillistEntity = gson.fromJson(value,MaillistEntity.class);
                        Logger.log("MaillistActivity","GET_MAILLIST maillistEntity~"+maillistEntity);
                        // The no-data view is shown up front. A null reply, a missing header, a
                        // logout, an error code or an empty body all leave it visible; only
                        // bindMaillistData with real data switches back to the list.
                        treeListView.setVisibility(View.GONE);
                        noDataWrapper.setVisibility(View.VISIBLE);
                        if (maillistEntity == null || maillistEntity.getH() == null) {
                            return;
                        }
                        String code = maillistEntity.getH().getCode();
                        // A non-numeric code is handled like any other unknown code.
                        int codeValue;
                        try {
                            codeValue = Integer.parseInt(code);
                        } catch (NumberFormatException e) {
                            codeValue = -1;
                        }
                        // Code 10 logs the user out, 200 builds the tree, and any other value
                        // shows the server's message. For example, "500" parses to 500 and "abc"
                        // falls back to -1, so both reach the default branch.
                        switch (codeValue){
                            case 10:
                                LoginUtil.logout(MaillistActivity.this);
                                break;
                            case 200:
                                bindMaillistData(maillistEntity);
                                break;
                            default:
                                Toast.makeText(MaillistActivity.this, maillistEntity.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

    private void initViews() {
        initToolBar();

        treeListView = (ListView)findViewById(R.id.tree_lv);
        treeListView.setVisibility(View.VISIBLE);

        noDataWrapper = (ViewGroup)findViewById(R.id.nodata_wrapper);
        noDataWrapper.setVisibility(View.GONE);

        // Runs after initToolBar because the listener is attached to backButton, which is null
        // until initToolBar assigns it.
        initListener();
    }

    private void initTreeView() {

        try {
            // The constructor declares IllegalAccessException, a checked exception, so the build
            // is wrapped. On either exception only a log line is written, and setAdapter below
            // receives whatever treeAdapter held before, which is null on the first attempt.
            treeAdapter = new TreeListViewAdapter<>(treeListView, this, nodeList,1,0,true);
            treeAdapter.setOnNodeClickListener(new TreeNodeCallbacks.OnNodeClickListener() {
                @Override
                public void onNodeClick(TreeNode node, int position) {

                    // Only leaf nodes open a person's detail; taps on other nodes are not handled
                    // here.
                    if (node.isLeaf()) {

                        MaillistPersonsEntity maillistPersonsEntity = null;

                        Logger.log("MaillistActivity","position " + position + " userid=" + node.getId() );

                        // Linear scan by id with no break, so if several nodes share an id, the
                        // last one wins. A person's node id is its userId, set in
                        // bindMaillistData.
                        for(MyNodeBean myNodeBean : nodeList){
                            if(TextUtils.equals(myNodeBean.getId(), node.getId())){
                                maillistPersonsEntity = myNodeBean.getPersonsEntity();
                            }
                        }
                        // Nothing opens when no matching node carries a person entity.
                        if(maillistPersonsEntity != null){
                            Logger.log("MaillistActivity","position " + position + " " + maillistPersonsEntity.toString() );
                            PersonMaillistActivity.launch(MaillistActivity.this, maillistPersonsEntity);
                        }
                    }
                }

                @Override
                public void onNodeCheckChanged(TreeNode node, int position, List<TreeNode> childNodes) {

                }
            });
        } catch (IllegalArgumentException | IllegalAccessException e) {
            Logger.log("MaillistActivity","Exception=" + e.getMessage() );
        }
        treeListView.setAdapter(treeAdapter);
    }

    private void bindMaillistData(MaillistEntity maillistEntity) {

        Logger.log("MaillistActivity","initMaillistDatas");

        // A null entity or body returns without changing the views, so the no-data view set in
        // onSucceed stays visible.
        if( (maillistEntity != null) && (maillistEntity.getB() != null) ){

            // An empty list or an empty id on the first organisation is treated as "no data".
            if(maillistEntity.getB().getData() == null || maillistEntity.getB().getData().isEmpty()
                    || TextUtils.isEmpty(maillistEntity.getB().getData().get(0).getId()))
                return;

            treeListView.setVisibility(View.VISIBLE);
            noDataWrapper.setVisibility(View.GONE);

            Logger.log("MaillistActivity"," maillistEntity.getB().getData().size()" + maillistEntity.getB().getData().size());

            //查找最上层
            for (int i = 0; i < maillistEntity.getB().getData().size(); i++) {
                // Each top-level organisation becomes a root node with pid "0" and leaf count 0;
                // for example, organisation id "A" gives the node (id A, pid 0).
                MyNodeBean level1OrgNode = new MyNodeBean();
                level1OrgNode.setId(maillistEntity.getB().getData().get(i).getId());
                level1OrgNode.setName(maillistEntity.getB().getData().get(i).getName());
                level1OrgNode.setPid("0");
                level1OrgNode.setLeafcount(0);
                nodeList.add(level1OrgNode);
                ArrayList<MaillistOfficesEntity> officesEntities = maillistEntity.getB().getData().get(i).getOffices();
                //查找下级部门
                if((officesEntities != null) && (officesEntities.size() > 0)){
                    for(MaillistOfficesEntity maillistOfficesEntity : officesEntities){
                        MyNodeBean nextOrgNode = new MyNodeBean();
                        // Office nodes take their parent from the server's parentId, so an office
                        // hangs under a root or under another office depending on that id. For
                        // example, office "B" with parentId "A" becomes a child of A. Its leaf
                        // count is the office's personNO.
                        nextOrgNode.setPid(maillistOfficesEntity.getParentId());
                        nextOrgNode.setId(maillistOfficesEntity.getId());
                        nextOrgNode.setName(maillistOfficesEntity.getName());
                        nextOrgNode.setLeafcount(maillistOfficesEntity.getPersonNO());
                        nodeList.add(nextOrgNode);

                        //查找部门下成员
                        ArrayList<MaillistPersonsEntity> maillistPersonsEntities = maillistOfficesEntity.getStaff();
                        if((maillistPersonsEntities != null) && (maillistPersonsEntities.size() > 0)){
                            for(MaillistPersonsEntity maillistPersonsEntity : maillistPersonsEntities){

                                MyNodeBean personsNode = new MyNodeBean();
                                // Staff are linked by the enclosing office's id, so user "u1" in
                                // office B becomes the node (id u1, pid B).
                                personsNode.setPid(maillistOfficesEntity.getId());
                                personsNode.setId(maillistPersonsEntity.getUserId());
                                personsNode.setName(maillistPersonsEntity.getName());
                                personsNode.setLeafcount(0);
                                // An empty profile image is replaced by a fixed non-empty string,
                                // so the node never carries an empty portrait value.
                                if(TextUtils.isEmpty(maillistPersonsEntity.getProfileImg())){
                                    personsNode.setPortraiturl("test");
                                }else {
                                    personsNode.setPortraiturl(maillistPersonsEntity.getProfileImg());
                                }

                                // The whole person entity is kept on the node so the click handler
                                // can pass it to PersonMaillistActivity.
                                personsNode.setPersonsEntity(maillistPersonsEntity);
                                nodeList.add(personsNode);
                            }
                        }
                    }
                }
                // Runs inside the loop, so a new adapter over the whole nodeList is built and set
                // after each top-level organisation and its subtree are appended. The last pass
                // covers every node.
                initTreeView();
            }
        }
    }
}
