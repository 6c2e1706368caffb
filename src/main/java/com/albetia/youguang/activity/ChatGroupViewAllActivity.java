/*
 * Shows every member of a chat group in a grid, built from the ViewAllEntity passed in through
 * launch, and lets the user open a member's profile, start adding members, or remove a member.
 * setMembers copies the members into entityList, appends an "add" entry when adding is allowed and
 * installs the matching click handler. The adapter's delete callback stores the tapped entry in
 * currentEntity and shows the confirm dialog. The dialog's positive button posts a KICKOUTGROUP
 * event, drops the entry locally and redraws the count, which leaves out the "add" entry.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupMemberAdapter;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.SpanUtils;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ViewAllEntity;
import com.albetia.youguang.view.commonview.MyGridView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Type ChatGroupViewAllActivity
 * @Desc 查看全部群成员
 */

public class ChatGroupViewAllActivity extends BaseActivity {
    private Context context;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private ViewGroup headLayout;
    private MyGridView gridView;
    private GroupMemberAdapter adapter;
    private TextView countText;
    private CommonAlertDialog deleteDialog;
    /**
     * Backing list for the grid: click and delete positions are looked up here, so its order must
     * match what the grid shows.
     */
    private List<ChatgroupDetailEntity> entityList = new ArrayList<>();
    //全员数据
    private ViewAllEntity viewAllEntity;
    //当前删除的entity
    private ChatgroupDetailEntity currentEntity;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_group_viewall_layout);
        //使用沉浸式
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.green);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        // initViews must run first because initData uses the grid and adapter it creates, and the
        // delete dialog has to exist before the delete listener can show it.
        initViews();
        initData();
    }
    private void initViews(){
        initToolBar();
        gridView = findViewById(R.id.myGridView);
        countText = findViewById(R.id.item_group_count);
        adapter = new GroupMemberAdapter(this);
        buildDeleteDialog();
        initListener();
    }
    private void initToolBar(){
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        confirmButton.setVisibility(View.GONE);
        titleText.setText("全部群成员");
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
    }
    /**
     * Null data starts the screen with no extras, so viewAllEntity stays null and the grid is left
     * empty with no count. FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context.
     */
    public static void launch(Context context, ViewAllEntity data) {
        Intent intent = new Intent(context, ChatGroupViewAllActivity.class);
        if (data != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("ViewAllEntity",data);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            // The key must match the one used in launch.
            this.viewAllEntity = (ViewAllEntity) intent.getSerializableExtra("ViewAllEntity");
        }
    }
    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }
    @Override
    protected void handEventBus(EventBusData event) {
        // Only a SELECTPERSON event closes this screen; other actions are ignored.
        if (event.getAction() == EventBusData.EventAction.SELECTPERSON) {
            finish();
        }
    }
    private void initListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setDeleteListener(new GroupMemberAdapter.MemberDeleteListener() {
            @Override
            public void onDelete(View view, int position) {
                // The position is used as an index into entityList, so it must be the index of the
                // same entry the grid displays.
                currentEntity = entityList.get(position);
                deleteDialog.show();
            }
        });
    }
    private void initData(){
        gridView.setAdapter(adapter);
        if (viewAllEntity != null){
            bindEntity(viewAllEntity);
        }
    }
    private void buildDeleteDialog(){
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
                LogUtils.Logger.log(ChatGroupViewAllActivity.class.getSimpleName(),
                        "currentEntity="+currentEntity);
                //通知将该成员移出群组
                EventBus.getDefault().post(
                        new EventBusData(EventBusData.EventAction.KICKOUTGROUP,currentEntity));
                // remove(Object) drops the first equal entry; if currentEntity is no longer in the
                // list nothing is removed, though the event above has already been posted.
                entityList.remove(currentEntity);
                adapter.notifyDataSetChanged();
                // For example, five members plus the "add" entry make six entries; after one
                // removal five remain, and taking away the "add" entry gives a displayed count of
                // 4.
                int memberCount = entityList.size();
                if (viewAllEntity != null && viewAllEntity.isCanAdd()){
                    // The "add" placeholder is not a member.
                    memberCount--;
                }
                showMemberCount(memberCount);
            }
        });
        builder.setTitle("是否删除此成员?");
        deleteDialog = builder.create();
    }

    private void showMemberCount(int groupCount){
        // The limit is fixed here; for example, 12 members gives "(12/200)" with "12" highlighted.
        // The count comes right after the open bracket, so the first match of its digits is the
        // count itself, even when the limit contains the same digits.
        int maxCount = 200;
        String total = "("+groupCount+"/"+maxCount+")";
        int color = getResources().getColor(R.color.green);
        CharSequence spannableStringBuilder =
                SpanUtils.highlightFirst(color,total,String.valueOf(groupCount));
        countText.setText(spannableStringBuilder);
    }
    /**
     * 设置群成员列表
     */
    private void setMembers(List<ChatgroupDetailEntity> members ,boolean canAdd){
        entityList.clear();
        entityList.addAll(members);
        // The count is taken before the "add" entry is appended, so it covers real members only.
        showMemberCount(entityList.size());
        if (canAdd){
            ChatgroupDetailEntity entity = createAddEntry();
            entityList.add(entity);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ChatgroupDetailEntity data = entityList.get(position);
                    if (data != null){
                        // The "add" entry is told apart from members only by the IM user name
                        // "add" that createAddEntry sets.
                        if (TextUtils.equals("add",data.getImUserName())){
                            ImchoiceActivity.launch(context);
                        }else {
                            // Members without a user id open nothing.
                            if (!TextUtils.isEmpty(data.getUserId()))
                                PersonMaillistActivity.launch(context,data.getUserId(),
                                        data.getImUserId(),ChatGroupViewAllActivity.class.getSimpleName());
                        }
                    }
                }
            });
        }else {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ChatgroupDetailEntity data = entityList.get(position);
                    if (data != null){
                        if (!TextUtils.isEmpty(data.getUserId()))
                            PersonMaillistActivity.launch(context,data.getUserId(),
                                    data.getImUserId(),ChatGroupViewAllActivity.class.getSimpleName());
                    }
                }
            });
        }
        // Handed over after the "add" entry is appended, so that entry is the last one in the list
        // the adapter receives.
        adapter.setMembers(entityList);
    }
    private void bindEntity(ViewAllEntity entity){
        setMembers(entity.getDetailEntityList(), entity.isCanAdd());
        // This can only switch selection on; a non-edit entity leaves the adapter as it was.
        if (entity.isEditState()){
            adapter.setSelectable(true);
        }
    }

    /**
     * Only the IM user name is set, so the entry carries no user id or IM id.
     */
    private ChatgroupDetailEntity createAddEntry(){
        ChatgroupDetailEntity entity = new ChatgroupDetailEntity();
        entity.setImUserName("add");
        return entity;
    }
}
