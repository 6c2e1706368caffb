/*
 * Shows a chat group's profile: its image, its name, up to 15 member avatars, the member count and
 * an action area at the bottom. It opens with either a search-result group bean or an analysis
 * entity as a serializable extra. initData prefers the bean, otherwise uses the entity, to fill
 * the name and request details by group id. When ChatGroupHelper returns, the member list is
 * stored, the grid and count are refreshed, and ApplyStateManager builds the bottom view from an
 * ApplyEntity. "View all" passes the full member list to ChatGroupViewAllActivity.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupMemberAdapter;
import com.albetia.youguang.groupapply.ApplyEntity;
import com.albetia.youguang.groupapply.ApplyStateManager;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.ChatgroupsAnalyzeEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.model.ViewAllEntity;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpanUtils;
import com.albetia.youguang.view.commonview.CustomGroupItemView;
import com.albetia.youguang.view.commonview.MyGridView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMaterialActivity extends BaseActivity{

    private Context context;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private ViewGroup headLayout;
    private MyGridView memberGrid;
    private CustomGroupItemView groupImageItem;
    private CustomGroupItemView groupNameItem;
    private TextView countText;
    private TextView viewAllText;
    private GroupMemberAdapter memberAdapter;
    private SearchResultEntity.GroupsBean groupBean;
    private ChatgroupsAnalyzeEntity analyzeEntity;

    /**
     * Full member list, cleared and refilled on each load instead of replaced, because
     * visibleMembers may be a subList view backed by it.
     */
    private List<ChatgroupDetailEntity> allMembers = new ArrayList<>();
    /**
     * Either allMembers itself or a view of its first 15 entries; it stays null until the first
     * setMembers, so updateMemberCount must not run before that.
     */
    private List<ChatgroupDetailEntity> visibleMembers;
    /**
     * Created on first use so the listener is attached only once, however many loads run.
     */
    private ChatGroupHelper detailLoader;

    private LinearLayout buttonWrapper;
    private CommonAlertDialog deleteDialog;

    private ChatgroupDetailEntity currentEntity;

    /**
     * With a null bean no extra is added, and initData then loads nothing unless an analysis
     * entity is also present.
     */
    public static void launch(Context context, SearchResultEntity.GroupsBean groupBean) {
        Intent intent = new Intent(context, ChatGroupMaterialActivity.class);
        if (groupBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("SearchGroupEntity", groupBean);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // Both extras are read, and either may be null depending on which launch overload was
            // used.
            groupBean = (SearchResultEntity.GroupsBean)
                    intent.getSerializableExtra("SearchGroupEntity");
            analyzeEntity = (ChatgroupsAnalyzeEntity)
                    intent.getSerializableExtra("ChatgroupsAnalyzeEntity");
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_group_material_layout);
        // Colours the status bar to match the green header, and fitsSystemWindows keeps the layout
        // from drawing under it.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarColor(R.color.green);
        statusBar.fitsSystemWindows(true);
        statusBar.init();
        initViews();
        initData();
    }

    private void initData() {
        // The adapter is attached before loading, so the later setMembers call updates a grid that
        // is already bound.
        memberGrid.setAdapter(memberAdapter);
        // The search bean takes priority; only that path has an image up front, while the analysis
        // path gets its image from the detail response.
        if (groupBean != null) {
            loadGroupDetail(groupBean.getGroupId());
            groupNameItem.setItemContent(groupBean.getGroupName());
            groupImageItem.loadImage(groupBean.getProfileImg());
        } else if (analyzeEntity != null) {
            loadGroupDetail(analyzeEntity.getGroupId());
            groupNameItem.setItemContent(analyzeEntity.getGroupname());
        }
    }

    private void initViews() {
        initToolBar();
        memberGrid = findViewById(R.id.myGridView);
        groupImageItem = findViewById(R.id.item_group_image);
        groupNameItem = findViewById(R.id.item_group_name);
        countText = findViewById(R.id.item_group_count);
        viewAllText = findViewById(R.id.check_allgroup);
        buttonWrapper = findViewById(R.id.btn_wrapper);

        memberAdapter = new GroupMemberAdapter(this);

        initDeleteDialog();
        initListener();
    }

    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        titleText = findViewById(R.id.head_text);
        confirmButton.setVisibility(View.GONE);
        titleText.setText("群资料");
        headLayout = findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full list, not the 15 shown, along with two false flags.
                ViewAllEntity viewAllEntity = new ViewAllEntity(allMembers, false, false);
                ChatGroupViewAllActivity.launch(context, viewAllEntity);
            }
        });
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * 根据群信息在底部添加操作视图
     */
    private void addMaterialView(boolean showAdmin) {
        // A search bean gives state 1 with the admin-audit flag and group identity. An analysis
        // entity sets state 2 and its send id only when its audit status is true; otherwise the
        // entity keeps its defaults.
        ApplyEntity applyEntity = new ApplyEntity();
        if (groupBean != null) {
            applyEntity.setState(1);
            applyEntity.setAdminAuditFlag(showAdmin);
            applyEntity.setGroupId(groupBean.getGroupId());
            applyEntity.setGroupName(groupBean.getGroupName());
            applyEntity.setjId(groupBean.getjId());
        } else if (analyzeEntity != null) {
            if (analyzeEntity.isAuditStatus()) {
                applyEntity.setState(2);
                applyEntity.setSendId(analyzeEntity.getSendId());
            }
        }
        ApplyStateManager.getInstance().createState(this, applyEntity);
        // The bottom view is added only when the manager produced one for the state just created.
        if (ApplyStateManager.getInstance().getBottomView() != null)
            buttonWrapper.addView(ApplyStateManager.getInstance().getBottomView());
    }

    /**
     * Unlike the bean overload, this one sets no FLAG_ACTIVITY_NEW_TASK, so it needs an Activity
     * context.
     */
    public static void launch(Context context, ChatgroupsAnalyzeEntity analyzeEntity) {
        Intent intent = new Intent(context, ChatGroupMaterialActivity.class);
        if (analyzeEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatgroupsAnalyzeEntity", analyzeEntity);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    /**
     * 获取群聊成员列表。成功后更新界面
     */
    private void loadGroupDetail(String groupId) {
        if (detailLoader == null) {
            detailLoader = new ChatGroupHelper();
            detailLoader.setListener(new ChatGroupHelper.Listener() {
                @Override
                public void onPre() {

                }

                @Override
                public void onSuccess(ChatgroupDetailBean bean) {
                    // A null response or body leaves the screen unchanged.
                    if (bean != null && bean.getB() != null) {
                        // Only the analysis path takes its image from here; the bean path already
                        // loaded it in initData.
                        if (analyzeEntity != null)
                            groupImageItem.loadImage(bean.getB().getProfileImg());
                        setMembers(bean.getB().getData());
                        addMaterialView(bean.getB().isAdminAuditFlag());
                    }
                }

                @Override
                public void onError() {

                }

                @Override
                public void onAccesstokenError() {
                    // An access-token failure logs the user out instead of showing partial data.
                    LoginUtil.logout(context);
                }
            });
        }
        detailLoader.getGroupDetail(groupId);
    }

    private void updateMemberCount(int memberCount) {
        // "View all" appears only when some members are hidden: 20 members show 15, so it is
        // visible; with exactly 15, all are shown and it is hidden.
        if (visibleMembers.size() < memberCount)
            viewAllText.setVisibility(View.VISIBLE);
        else
            viewAllText.setVisibility(View.GONE);
        // Gives text such as "(20/200)", with the first occurrence of the count ("20") highlighted
        // in green by SpanUtils.highlightFirst.
        String origin = "(" + memberCount + "/200)";
        countText.setText(SpanUtils.highlightFirst(getResources().getColor(R.color.green),
                origin, String.valueOf(memberCount)));
    }

    private void setMembers(List<ChatgroupDetailEntity> datas) {
        allMembers.clear();
        allMembers.addAll(datas);
        // Lists under 15 are shown whole; 15 or more are cut to a subList of the first 15, which
        // stays backed by allMembers.
        if (allMembers.size() < 15)
            visibleMembers = allMembers;
        else
            visibleMembers = allMembers.subList(0, 15);
        memberAdapter.setMembers(visibleMembers);
        updateMemberCount(allMembers.size());
    }

    /**
     * Built once during initViews; cancel only dismisses, while confirm dismisses and toasts the
     * current value of currentEntity.
     */
    private void initDeleteDialog() {
        CommonAlertDialog.AlertBuilder builder =
                new CommonAlertDialog.AlertBuilder(this);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {//取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {//确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(ChatGroupMaterialActivity.this, "currentEntity=" +
                        String.valueOf(currentEntity), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setTitle("是否删除此成员?");
        deleteDialog = builder.create();
    }
}
