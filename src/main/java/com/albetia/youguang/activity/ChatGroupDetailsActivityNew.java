/*
 * Shows and edits the settings of one chat group: its avatar, name, the user's own card name in
 * the group, the member grid, QR code, file list and clearing of local chat history. handleIntent
 * reads the group passed through launch, then initContentView builds the views and asks
 * ChatGroupHelper for the group detail, whose result replaces groupDetail and rebuilds the
 * settings views and the member grid. Edits, invitations and kicks return as EventBus events to
 * handEventBus, which sends a server request through the same helper after installing a
 * GroupRequestListener labelled with that action. onSuccess branches on the label: renames, kicks
 * and invitations clear the appended views and request the detail again, and card-name and name
 * changes are also written to the local friend and message stores.
 */
package com.albetia.youguang.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupMemberAdapter;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.helper.ImageUploadHelper;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.helper.ShareHelper;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.MucRoomSimple;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.ui.ChatFilesActivity;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.im.xmpp.ListenerManager;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.ChooseUserBean;
import com.albetia.youguang.model.EditTextEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.QRCodeBean;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.model.ViewAllEntity;
import com.albetia.youguang.groupapply.ApplyEntity;
import com.albetia.youguang.groupapply.ApplyStateManager;
import com.albetia.youguang.popup.GroupQrCodePopup;
import com.albetia.youguang.popup.SharePopup;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpanUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.commonview.CustomGroupItemView;
import com.albetia.youguang.view.commonview.MyGridView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 群详情
 */
public class ChatGroupDetailsActivityNew extends BaseActivity {
    /**
     * Set to this in initContentView and used wherever a Context is needed, including inside
     * listeners, dialogs and popups.
     */
    private Context context;
    /**
     * Group passed in by launch; it stays null when the intent carried none, and then no detail is
     * ever requested.
     */
    private ChatgroupsEntity chatGroup;
    private ViewGroup headLayout;
    private TextView headText;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private MyGridView memberGrid;
    private CustomGroupItemView imageItem;
    private CustomGroupItemView nameItem;
    private CustomGroupItemView nicknameItem;
    private TextView countText;
    private CustomGroupItemView fileItem;
    private CustomGroupItemView qrCodeItem;
    private TextView allGroupText;
    private LinearLayout buttonWrapper;
    private LinearLayout itemWrapper;
    private ViewGroup methodWrapper;
    private TextView auditText;
    private TextView inviteText;
    private TextView cleanItem;
    private ScrollView scrollView;
    private LoadingDialog2 loadingDialog;
    /**
     * Cells shown in the grid: at most 15 entries, the first members plus the "add" cell when
     * allowed. Its positions match the adapter's, so the click and delete handlers index it
     * directly.
     */
    private List<ChatgroupDetailEntity> memberList;
    /**
     * Full member list from the last detail response; setMemberList clears and refills it, and the
     * view-all screen receives all of it.
     */
    private List<ChatgroupDetailEntity> allMembers = new ArrayList<>();
    private GroupMemberAdapter memberAdapter;
    private ImageUploadHelper imagePicker;
    private ChatGroupHelper groupHelper;
    /**
     * Replaced only when a detail request succeeds and null until then, so code that reads it
     * either checks for null or runs after a response.
     */
    private ChatgroupDetailBean.DetailBodyEntity groupDetail;

    private CommonAlertDialog kickDialog;
    /**
     * Member picked for removal by MemberDeleteHandler and sent when the kick dialog is confirmed.
     */
    private ChatgroupDetailEntity selectedMember;
    private CommonAlertDialog clearDialog;
    /**
     * Local friend row for this group's jid, looked up in initData; card-name and name changes are
     * written back through it.
     */
    private Friend currentFriend;
    private GroupQrCodePopup qrPopup;
    /**
     * Top layout of the QR popup, kept so that the save and share actions can render it to a PNG.
     */
    private View qrView;
    /**
     * Users chosen in the picker, kept from the SELECTPERSON event until the invitation succeeds
     * and inviteMembers sends service invitations to them.
     */
    private List<ChooseUserBean> chooseUsers;
    /**
     * Set asynchronously once the bind completes and cleared on disconnect, so it may still be
     * null when inviteMembers runs.
     */
    private CoreService coreService;
    /**
     * Result of bindService; unbindService runs only when it is true, because unbinding a
     * connection that was never bound throws.
     */
    private boolean serviceBound;
    private String loginUserId;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The binder is cast to CoreService's own binder type to reach the running service
            // instance.
            coreService = ((CoreService.CoreServiceBinder) service)
                    .getService();

        }
    };

    /**
     * Builds the intent for this screen and stores the entity under the key that handleIntent
     * reads. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void launch(Context context, ChatgroupsEntity ent) {
        Intent intent = new Intent(context, ChatGroupDetailsActivityNew.class);
        if (ent != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatgroupsEntity", ent);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Releases the status-bar helper set up in initContentView.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * EDITTEXT events come back from the text editor with the edited field's label as their
     * action, SELECTPERSON carries the picked users, and KICKOUTGROUP carries the member confirmed
     * in the kick dialog. Each branch installs a listener labelled with its action before calling
     * the helper, so onSuccess knows which request finished.
     */
    @Override
    protected void handEventBus(EventBusData event) {
        if (event.getAction() == EventBusData.EventAction.EDITTEXT) {
            if (!(event.getMsg() instanceof EditTextEntity)) {
                return;
            }
            EditTextEntity et = (EditTextEntity) event.getMsg();
            // The editor returns the label it was launched with, so comparing that label with each
            // row's name decides which field changed. The row shows the new text before the server
            // answers.
            if (TextUtils.equals(nicknameItem.getItemName(), et.getAction())) {
                nicknameItem.setItemContent(et.getContent());
                //请求接口
                if (groupHelper != null && groupDetail != null) {
                    groupHelper.setListener(new GroupRequestListener("修改群名片"));
                    groupHelper.updateNickName(groupDetail.getGroupId(), et.getContent());
                }
            } else if (TextUtils.equals(nameItem.getItemName(), et.getAction())) {
                nameItem.setItemContent(et.getContent());
                if (groupHelper != null) {
                    groupHelper.setListener(new GroupRequestListener("修改群名称"));
                    groupHelper.updateGroupName(groupDetail.getGroupId(), et.getContent());
                }
            } else if (TextUtils.equals(ApplyStateManager.getInstance().getContent(), et.getAction())) {
                ApplyStateManager.getInstance().setContent(et.getContent());
                if (groupHelper != null) {
                    groupHelper.setListener(new GroupRequestListener("修改群简介"));
                    groupHelper.updateGroupDesc(groupDetail.getGroupId(), et.getContent());
                }
            }
        } else if (event.getAction() == EventBusData.EventAction.SELECTPERSON) {
            // Unchecked cast: the picker is expected to post a list of ChooseUserBean.
            chooseUsers = (List<ChooseUserBean>) event.getMsg();
            // The chosen users' ids are joined into one string for the invite request; the list
            // itself stays in chooseUsers for inviteMembers after success.
            String ids = AppCommonUtil.joinUserIds(chooseUsers);
            LogUtils.log("ChatGroupDetailsActivityNew", "userInfoBeans=" + chooseUsers + " ids=" + ids);
            if (groupHelper != null) {
                groupHelper.setListener(new GroupRequestListener("邀请"));
                groupHelper.inviteMembers(groupDetail.getGroupId(), ids);
            }

        } else if (event.getAction() == EventBusData.EventAction.KICKOUTGROUP) {
            // Only a member entity can be kicked; any other payload is ignored.
            if (!(event.getMsg() instanceof ChatgroupDetailEntity)) {
                return;
            }
            ChatgroupDetailEntity entity = (ChatgroupDetailEntity) event.getMsg();
            if (groupHelper != null) {
                groupHelper.setListener(new GroupRequestListener("删除成员"));
                groupHelper.kickOutMember(groupDetail.getGroupId(), entity.getImUserId());
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // chatGroup stays null when the extra is absent, and initData then skips the detail
            // request.
            chatGroup = (ChatgroupsEntity) intent.getSerializableExtra("ChatgroupsEntity");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_group_details_layout_new);
        // Colors the status bar green to match the header and keeps the content from being drawn
        // under it.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarColor(R.color.green);
        statusBar.fitsSystemWindows(true);
        statusBar.init();
        // initViews must run first, because initData sets the adapter on the grid it finds and
        // sends a request whose listener touches those views.
        initViews();
        initData();
        // The bind finishes later, in onServiceConnected; until then coreService is null.
        serviceBound = bindService(CoreService.getIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cancelable loading dialog shown while a helper request is pending.
     */
    public void initProgressDialog() {
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(context);
        builder.setCancelable(true);
        loadingDialog = builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.onActivityResult(requestCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The connection is released only here, so the service stays bound for the activity's
        // whole lifetime.
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Fills the popup with the group name, the avatar and a QR payload built from the detail, then
     * centers it over parent. The popup is created once and reused on later calls.
     */
    public void showQRCodePopWin(View parent) {
        if (qrPopup == null) {
            qrPopup = new GroupQrCodePopup(this, popupClickListener);
        }
        if (groupDetail != null) {
            boolean auditFlag = groupDetail.isAdminAuditFlag();
            qrPopup.setGroupName(groupDetail.getGroupName());
            qrPopup.loadAvatar(groupDetail.getProfileImg());
            // The bean is serialized with Gson and appended as the query of a fixed address, so
            // the code carries the group id, name, avatar, member count and jid.
            QRCodeBean qrCodeBean = new QRCodeBean();
            qrCodeBean.setType(2);
            qrCodeBean.setGroupId(groupDetail.getGroupId());
            qrCodeBean.setGroupName(groupDetail.getGroupName());
            qrCodeBean.setProfileImg(groupDetail.getProfileImg());
            qrCodeBean.setUserCount(groupDetail.getUserCount());
            qrCodeBean.setJid(groupDetail.getjId());
            // Stays empty if serialization throws, and the address then has no query data.
            String json = "";
            try {
                json = new Gson().toJson(qrCodeBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String codeUrl = "https://apps.company.example/app-https/5.4.5/#/addgroup?" + json;
            qrPopup.showQrCode(codeUrl);
            // When joining needs admin approval, the QR code is hidden (after showQrCode, which would show it again).
            qrPopup.setQrVisible(!auditFlag);
        }
        // Captured even when groupDetail is null, so the save and share actions still have a view
        // to render.
        qrView = qrPopup.getTopLayout();
        qrPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Handles the popup's save and share buttons; both first dismiss the popup.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (qrPopup != null) {
                qrPopup.dismiss();
            }
            int id = v.getId();
            switch (id) {
                case R.id.tv_save:
                    if (chatGroup != null) {
                        // Renders the QR view to a PNG named after the group id.
                        BitmapUtils.saveViewAsPng(context, qrView, chatGroup.getGroupId(), true);
                    }
                    break;
                case R.id.tv_share:
                    showSharePop(scrollView);
                    break;
            }
        }
    };

    /**
     * Opens the share sheet. Choosing a platform renders the QR view to an image file and passes
     * its path, a fixed title, a fixed icon address and share type 2 to ShareHelper.
     */
    public void showSharePop(View parent) {
        SharePopup sharePopup = new SharePopup(context, true);
        sharePopup.setItemClickListener(new SharePopup.ShareItemClickListener() {
            @Override
            public void itemClick(SharePlatformEntity platformEntity) {
                sharePopup.dismiss();
                ShareContentEntity contentEntity = new ShareContentEntity();
                if (chatGroup != null) {
                    // The same rendering as the save action but with the last flag false; the
                    // returned path is attached to the share content.
                    String path = BitmapUtils.saveViewAsPng(context, qrView, chatGroup.getGroupId(), false);
                    contentEntity.setImagePath(path);
                }
                LogUtils.log("ChatGroupDetailsActivityNew", "platformEntity=" + platformEntity);
                contentEntity.setShareType(2);
                contentEntity.setTitle("扫码进群");
                contentEntity.setImageUrl("https://static.company.example/ic_launcher.png");
                platformEntity.setShareContentEntity(contentEntity);
                ShareHelper.getInstance().share3(context, platformEntity);
            }
        });
        sharePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the admin-only section to managers only and describes the audit and invite flags. It
     * requires groupDetail to be set, and applyGroupDetail ensures that.
     */
    private void updateSettingsText() {
        boolean adminAuditFlag = groupDetail.isAdminAuditFlag();
        boolean memberInviteFlag = groupDetail.isMemberInviteFlag();
        if (!groupDetail.isManager()) {
            methodWrapper.setVisibility(View.GONE);
        } else {
            methodWrapper.setVisibility(View.VISIBLE);
        }
        // The text tells whether joining needs admin approval and whether ordinary members may
        // invite others.
        auditText.setText(adminAuditFlag ? "成员需要审核才能入群" : "成员不需要审核就能入群");
        inviteText.setText(memberInviteFlag ? "普通成员可以邀请他人加入" : "普通成员不可以邀请他人加入");
    }

    /**
     * When ApplyStateManager reports the group as editable, the avatar and name rows show an arrow
     * and open their editors on click; otherwise their arrows are hidden.
     */
    private void updateInviteArrows() {
        if (ApplyStateManager.getInstance().isEditable()) {
            imageItem.setItemArrowVisibility(View.VISIBLE);
            nameItem.setItemArrowVisibility(View.VISIBLE);
            imageItem.setOnClickListener(new ChatGroupClickListener());
            nameItem.setOnClickListener(new ChatGroupClickListener());
        } else {
            imageItem.setItemArrowVisibility(View.GONE);
            nameItem.setItemArrowVisibility(View.GONE);
        }
    }

    /**
     * Confirmation dialog for wiping this group's local chat history.
     */
    private void initClearDialog() {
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
                if (chatGroup != null) {
                    // Deletes the message table for the logged-in user and the group jid, then
                    // posts CONVERSATIONCLEAN to other screens.
                    ChatMessageDao.getInstance().deleteMessageTable(BaseApplication.getInstance().mLoginUser.getUserId(),
                            chatGroup.getjId());
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.CONVERSATIONCLEAN, ""));
                    ToastUtils.showShortToast(context, "已清除");
                }
            }
        });
        builder.setTitle("您确定要删除聊天记录吗?(删除后不可恢复)");
        clearDialog = builder.create();
    }

    /**
     * Confirmation dialog for removing selectedMember. Confirming does not call the server itself;
     * it posts KICKOUTGROUP, which handEventBus turns into the kick request.
     */
    private void initKickDialog() {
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
                LogUtils.log("ChatGroupDetailsActivityNew", "currentEntity=" + selectedMember);
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.KICKOUTGROUP, selectedMember));
            }
        });
        builder.setTitle("是否删除此成员?");
        kickDialog = builder.create();
    }

    /**
     * The dialogs are built once and reused. loadingDialog is null until initProgressDialog runs,
     * which is why the show and dismiss methods check it.
     */
    private void initDialogs() {
        initKickDialog();
        initClearDialog();
        initProgressDialog();
    }

    /**
     * Sets up avatar upload: once the picked image is uploaded, the returned URL is shown at once
     * and saved as the group avatar through the helper.
     */
    private void initImageUpload() {
        imagePicker = new ImageUploadHelper(this);
        imagePicker.setUploadListener(new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onPre() {

            }

            @Override
            public void onUploadSuccess(String s, long limit_time, String uuid) {
                LogUtils.log("ChatGroupDetailsActivityNew", "onSuccess url=" + s);
                imageItem.loadImage(s);
                if (groupHelper != null) {
                    groupHelper.setListener(new GroupRequestListener("修改头像"));
                    groupHelper.updateProfileImg(groupDetail.getGroupId(), s);
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onAccesstokenError() {
                // An access-token error ends the session.
                LoginUtil.logout(context);
            }
        });
    }

    /**
     * Looks up the views first, then builds the dialogs, listeners, upload helper and group helper
     * in that order, because the listeners refer to the found views and dialogs.
     */
    private void initViews() {
        initToolBar();
        memberGrid = findViewById(R.id.myGridView);//群成员列表
        imageItem = findViewById(R.id.item_group_image);//群头像
        nameItem = findViewById(R.id.item_group_name);//群名称
        nicknameItem = findViewById(R.id.item_group_nickname);//群名片
        countText = findViewById(R.id.item_group_count);//群成员
        fileItem = findViewById(R.id.item_chat_file);
        qrCodeItem = findViewById(R.id.item_group_qr_code);//群二维码
        qrCodeItem.setImageResource(R.drawable.ic_small_qr_code);
        // The QR icon is shown at 22 dp, converted to pixels for the screen density.
        int size = DensityUtils.dipToPx(context, 22.0F);
        qrCodeItem.setImageSize(size, size);
        allGroupText = findViewById(R.id.check_allgroup);//查看全部群成员
        buttonWrapper = findViewById(R.id.btn_wrapper);//底部按钮
        itemWrapper = findViewById(R.id.item_group_wrapper);//底部文本
        methodWrapper = findViewById(R.id.group_method_wrapper);//管理员可见
        auditText = findViewById(R.id.group_method_audit);
        inviteText = findViewById(R.id.group_method_invite);
        cleanItem = findViewById(R.id.item_group_clean);//删除聊天记录
        scrollView = findViewById(R.id.scrollView);
        memberAdapter = new GroupMemberAdapter(this);
        initDialogs();
        initListener();
        initImageUpload();
        initGroupHelper();
    }

    /**
     * Header with a back button, a hidden confirm button, a fixed title and a green background.
     */
    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        headText = findViewById(R.id.head_text);
        confirmButton.setVisibility(View.GONE);
        headText.setText("群设置");
        headLayout = findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);
    }

    private void initGroupHelper() {
        groupHelper = new ChatGroupHelper();
    }

    /**
     * The adapter is set before the request so that the grid is ready when the response fills it.
     * The login user id and friend row are loaded only when a group was passed.
     */
    private void initData() {
        memberGrid.setAdapter(memberAdapter);
        if (chatGroup != null) {
            requestGroupDetail(chatGroup.getGroupId());
            loginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
            currentFriend = FriendDao.getInstance().getFriend(loginUserId, chatGroup.getjId());
        }
    }

    /**
     * Click handler shared by the header back button and several item rows; each view gets its own
     * instance.
     */
    private class ChatGroupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_back_action:
                    finish();
                    break;
                case R.id.item_group_image:
                    if (imagePicker != null) {
                        imagePicker.showPickDialog(headLayout, false);
                    }
                    break;
                case R.id.item_group_name:
                    EditTextEntity editTextEntity = new EditTextEntity(nameItem.getItemName(), nameItem.getItemContent());
                    // The name must be 2 to 10 characters: "ab" passes and "a" fails, and "." does
                    // not match line breaks.
                    editTextEntity.setRegex("^.{2,10}$");
                    editTextEntity.setRegexExplain("请输入2-10个字");
                    EditTextActivityNew.launch(context, editTextEntity);
                    break;
                case R.id.item_group_nickname:
                    EditTextEntity entity = new EditTextEntity(nicknameItem.getItemName(),
                            nicknameItem.getItemContent());
                    // The card name must be 1 to 16 characters.
                    entity.setRegex("^.{1,16}$");
                    entity.setRegexExplain(String.format("请输入%s个字", "1-16"));
                    EditTextActivityNew.launch(context, entity);
                    break;
                case R.id.check_allgroup://查看全部
                    // The view-all screen receives the full member list, whether members can be
                    // edited, and whether to offer the add entry by the same rule createAddEntity
                    // applies.
                    boolean showAdd = createAddEntity() != null;
                    ViewAllEntity viewAllEntity = new ViewAllEntity(allMembers, ApplyStateManager.getInstance().isEditable(),
                            showAdd);
                    ChatGroupViewAllActivity.launch(context, viewAllEntity);
                    break;
                case R.id.item_group_qr_code:
                    // No popup opens until the detail has loaded.
                    if (groupDetail == null) {
                        return;
                    }
                    showQRCodePopWin(scrollView);
                    break;
                case R.id.item_chat_file:
                    Intent intent = new Intent(context, ChatFilesActivity.class);
                    // Chat type 2 and the group jid as room id tell the file screen which chat to
                    // list.
                    intent.putExtra("chatType", 2);
                    if (chatGroup != null) {
                        intent.putExtra("roomId", chatGroup.getjId());
                    }
                    startActivity(intent);
                    break;
                case R.id.item_group_clean:
                    clearDialog.show();
                    break;
            }
        }
    }

    /**
     * Runs after the server accepts the invitation. It sends a room invitation through CoreService
     * to each chosen user, carrying the group id, jid, name, description, inviter and send time as
     * JSON. It does nothing when no users are stored or the service is not yet bound.
     */
    private void inviteMembers() {
        if (chooseUsers == null || coreService == null) {
            return;
        }
        if (groupDetail != null) {
            String jid = groupDetail.getjId();
            MucRoomSimple room = new MucRoomSimple();
            room.setId(groupDetail.getGroupId());
            room.setJid(jid);
            room.setName(groupDetail.getGroupName());
            room.setDesc(groupDetail.getGroupDesc());
            room.setUserId(BaseApplication.getInstance().mLoginUser.getUserId());
            room.setTimeSend(TimeUtils.sk_time_current_time());
            String info = JSON.toJSONString(room);
            for (ChooseUserBean member : chooseUsers) {
                coreService.invite(jid, member.getImUserId(), info);
            }
        }
    }

    /**
     * Callback for one ChatGroupHelper request, labelled with the action that started it.
     * setListener replaces the helper's listener before each call, so the label of the latest
     * request decides how onSuccess behaves. Each outcome dismisses the loading dialog.
     */
    private class GroupRequestListener implements ChatGroupHelper.Listener {
        private String action = "";

        public GroupRequestListener(String action) {
            this.action = action;
        }

        @Override
        public void onPre() {
            showLoadingDialog();
        }

        @Override
        public void onAccesstokenError() {
            dismissLoadingDialog();
            LoginUtil.logout(context);
        }

        @Override
        public void onError() {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(ChatgroupDetailBean bean) {
            dismissLoadingDialog();
            LogUtils.log("ChatGroupDetailsActivityNew", "action=" + action + " GroupGetDataListener ChatgroupDetailBean=" + bean);
            // Only this action replaces groupDetail. The edit actions update views optimistically
            // when the event arrives; an invitation, a kick and a rename then load the detail again.
            if (TextUtils.equals(action, "获取群详情")) {
                // An empty response leaves the previous detail and the views unchanged.
                if (bean == null || bean.getB() == null) {
                    return;
                }
                groupDetail = bean.getB();
                applyGroupDetail();
                // The member list comes from the same response body.
                setMemberList(bean.getB().getData());
            } else if (TextUtils.equals(action, "邀请")) {
                ToastUtils.showShortToast(context, "邀请好友成功");
                // Qualified so that it calls the activity's method rather than a member of this
                // listener.
                ChatGroupDetailsActivityNew.this.inviteMembers();
                refreshAfterRemove();
            } else if (TextUtils.equals("删除成员", action)) {
                ToastUtils.showShortToast(context, "删除成功");
                refreshAfterRemove();
            } else if (TextUtils.equals("修改群名片", action)) {

                ToastUtils.showShortToast(context, "修改成功");
                // The new card name is read from the row, which was already updated when the edit
                // event arrived.
                if (currentFriend != null) {
                    String content = nicknameItem.getItemContent();
                    //修改群名片。好友关系表RoomMyNickName,大群群名,聊天界面
                    FriendDao.getInstance().updateRoomMyNickName(loginUserId, currentFriend.getUserId(), content);
                    ChatMessageDao.getInstance().updateNickName(loginUserId, currentFriend.getUserId(),
                            loginUserId, content);
                    //修改内存的好友列表
                    currentFriend.setRoomMyNickName(content);
                    // Saves the whole updated friend object after the single-column update above.
                    FriendDao.getInstance().createOrUpdateFriend(currentFriend);

                    // Tells registered listeners that the logged-in user's card name in this group
                    // changed.
                    ListenerManager.getInstance().notifyNickNameChanged(currentFriend.getUserId(), loginUserId, content);
                }

            } else if (TextUtils.equals("修改群名称", action)) {
                // The group's friend row stores the group name as its nick name, so the rename is
                // written there and into the stored messages.
                if (currentFriend != null) {
                    String content = nameItem.getItemContent();
                    FriendDao.getInstance().updateNickName(loginUserId, currentFriend.getUserId(), content);
                    //需要修改聊天界面
                    ChatMessageDao.getInstance().updateGroupName(loginUserId, currentFriend.getUserId(),
                            loginUserId, content);
                    currentFriend.setNickName(content);
                    FriendDao.getInstance().createOrUpdateFriend(currentFriend);
                    // Posts UPDATE_GROUP_NAME with the new name.
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_GROUP_NAME, content));
                }
                refreshAfterRemove();
            } else {
                // Any other action, such as the avatar or description update, only shows a toast
                // with its label and a success word.
                ToastUtils.showShortToast(context, action + "成功");
            }
        }
    }

    /**
     * Copies the name, avatar, own card name and description from groupDetail into the rows and
     * into ApplyStateManager.
     */
    private void refreshGroupInfo() {
        if (groupDetail != null) {
            nameItem.setItemContent(groupDetail.getGroupName());
            imageItem.loadImage(groupDetail.getProfileImg());
            nicknameItem.setItemContent(groupDetail.getNickName());
            ApplyStateManager.getInstance().setContent(groupDetail.getGroupDesc());
        }
    }

    /**
     * Uses state 3 for managers and 4 for everyone else, lets ApplyStateManager build its views
     * for that state, then attaches them and refreshes the rows. Runs on every successful detail
     * response.
     */
    private void applyGroupDetail() {
        if (groupDetail == null) {
            return;
        }
        ApplyEntity entity = new ApplyEntity();
        if (groupDetail.isManager()) {
            entity.setState(3);
            entity.setGroupId(groupDetail.getGroupId());
        } else {
            entity.setState(4);
            entity.setGroupId(groupDetail.getGroupId());
        }
        ApplyStateManager.getInstance().createState(this, entity);
        bindSettingViews();
        refreshGroupInfo();
    }

    /**
     * Appends ApplyStateManager's description and bottom views to the wrappers when they exist,
     * and lets the adapter delete members only when the state is editable.
     */
    private void bindSettingViews() {
        if (ApplyStateManager.getInstance().getDescView() != null) {
            itemWrapper.addView(ApplyStateManager.getInstance().getDescView());
        }
        memberAdapter.setSelectable(ApplyStateManager.getInstance().isEditable());
        if (ApplyStateManager.getInstance().getBottomView() != null) {
            buttonWrapper.addView(ApplyStateManager.getInstance().getBottomView());
        }
        updateSettingsText();
        updateInviteArrows();
    }

    /**
     * After a kick, an invitation or a rename, the views that bindSettingViews appended are removed before the detail is
     * requested again. Without this, the next bindSettingViews would add the bottom view a second
     * time.
     */
    private void refreshAfterRemove() {
        buttonWrapper.removeAllViews();
        // The child at index 3 is taken to be the description view that bindSettingViews appended;
        // it is removed only when exactly four children exist.
        if (itemWrapper.getChildCount() == 4) {
            itemWrapper.removeViewAt(3);
        }
        if (chatGroup != null) {
            requestGroupDetail(chatGroup.getGroupId());
        }
    }

    /**
     * Delete tap from the adapter: remembers the member at that position and asks for
     * confirmation.
     */
    private class MemberDeleteHandler implements GroupMemberAdapter.MemberDeleteListener {

        @Override
        public void onDelete(View view, int position) {
            selectedMember = memberList.get(position);
            kickDialog.show();
        }
    }

    /**
     * Returns a new sentinel entity named "add" when members may invite or the user is a manager,
     * and null otherwise. Each call creates a new instance, so callers check for null or compare
     * the name.
     */
    private ChatgroupDetailEntity createAddEntity() {
        ChatgroupDetailEntity addEntity = null;
        if (groupDetail != null) {
            if (groupDetail.isMemberInviteFlag() || groupDetail.isManager()) {
                addEntity = new ChatgroupDetailEntity();
                addEntity.setImUserName("add");
            }
        }
        return addEntity;
    }

    private void requestGroupDetail(String groupId) {
        if (groupHelper != null) {
            groupHelper.setListener(new GroupRequestListener("获取群详情"));
            groupHelper.getGroupDetail(groupId);
        }
    }

    /**
     * fixnum is the total member count. The grid's real members are memberList minus the add cell,
     * and "view all" appears only when fewer are shown than exist. Example: 20 members with the
     * add cell shows 14, and 14 < 20 makes it visible; 10 members shows 10, which hides it.
     */
    private void updateMemberCount(int fixnum) {
        int size = memberList.size();
        ChatgroupDetailEntity addEntity = createAddEntity();
        if (addEntity != null) {
            size = size - 1;
        }
        if (size < fixnum) {
            allGroupText.setVisibility(View.VISIBLE);
        } else {
            allGroupText.setVisibility(View.GONE);
        }
        // For example, 37 members gives "(37/200)", and "37" is passed as the part to highlight in
        // green.
        String text = String.format("(%s/200)", fixnum);
        String first = String.valueOf(fixnum);
        countText.setText(SpanUtils.highlightFirst(getResources().getColor(R.color.green), text, first));
    }

    /**
     * Tapping the add cell opens the user picker, whose selection returns as a SELECTPERSON event;
     * tapping a member that has a user id opens that person's page.
     */
    private class MemberClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ChatgroupDetailEntity entity = memberList.get(position);
            if (entity != null) {
                if (TextUtils.equals("add", entity.getImUserName())) {
                    ImchoiceActivity.launch(context);
                } else {
                    if (!TextUtils.isEmpty(entity.getUserId())) {
                        PersonMaillistActivity.launch(context, entity.getUserId(), entity.getImUserId(),
                                "ChatGroupDetailsActivityNew");
                    }
                }
            }
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new ChatGroupClickListener());
        allGroupText.setOnClickListener(new ChatGroupClickListener());
        memberAdapter.setDeleteListener(new MemberDeleteHandler());
        nicknameItem.setOnClickListener(new ChatGroupClickListener());
        cleanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog.show();
            }
        });
        memberGrid.setOnItemClickListener(new MemberClickListener());
        fileItem.setOnClickListener(new ChatGroupClickListener());
        qrCodeItem.setOnClickListener(new ChatGroupClickListener());
    }

    /**
     * Keeps the full list, then shows at most 15 cells: 14 members plus the add cell when it is
     * allowed, or otherwise 15 members. Example: a manager in a group of 30 sees 14 members and
     * the add cell.
     */
    private void setMemberList(List<ChatgroupDetailEntity> list) {
        memberList = new ArrayList<>();
        allMembers.clear();
        allMembers.addAll(list);
        int limit = 15;
        ChatgroupDetailEntity addEntity = createAddEntity();
        if (addEntity != null) {
            limit = limit - 1;
        }
        LogUtils.log("ChatGroupDetailsActivityNew", "limit=" + limit + " detailEntityList.size()=" + allMembers.size());
        // subList is a view backed by allMembers, so it is copied into a new list; the grid's list
        // then does not change when allMembers is cleared on the next response.
        List<ChatgroupDetailEntity> subList = allMembers.size() < limit ? allMembers : allMembers.subList(0, limit);
        memberList = new ArrayList<>(subList);
        if (createAddEntity() != null) {
            memberList.add(createAddEntity());
        }
        memberAdapter.setMembers(memberList);
        // The count uses the full list, not the grid.
        updateMemberCount(allMembers.size());
    }
}
