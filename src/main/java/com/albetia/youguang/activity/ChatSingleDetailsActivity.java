/*
 * Settings screen for a one-to-one chat: it shows the other person plus an "add" entry, clears the
 * local message history, opens the chat's files, and turns a selection of people into a new group.
 * A selection arrives as a SELECTPERSON event, which starts a two-step server exchange through
 * ChatGroupHelper. GroupActionCallback first creates the group and stores groupId and groupJid,
 * then installs an invite callback and sends the invitations. When that succeeds, the bound
 * CoreService, if connected, joins and invites over IM, the group is stored as a local contact,
 * and ChatActivity opens while this screen closes. The other person's profile loads asynchronously
 * and rebuilds the grid when it arrives.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupMemberAdapter;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.MucRoomSimple;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.ChatFilesActivity;
import com.albetia.youguang.im.util.MucgroupUpdateUtil;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.ChooseUserBean;
import com.albetia.youguang.model.CreateChatgroupEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.view.commonview.MyGridView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Type ChatSingleDetailsActivity
 * @Desc 单聊设置界面
 */

public class ChatSingleDetailsActivity extends BaseActivity {
    private Context context;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;
    private ViewGroup headLayout;
    private MyGridView gridView;
    private ViewGroup cleanLayout;
    private TextView filesText;
    private List<ChatgroupDetailEntity> entities = new ArrayList<>();
    private GroupMemberAdapter adapter;
    private CommonAlertDialog clearDialog;
    //自己的im 用户 id
    private String myImUserId;
    //要聊天的人的 im用户id
    private String toChatImUserId;
    //要聊天人的 app用户id
    private String toChatAppUserId;

    private ChatGroupHelper groupHelper;
    //核心服务
    private CoreService coreService;
    /**
     * True only when bindService succeeded, so Destroy unbinds only a connection that was made.
     */
    private boolean bound;
    /**
     * Filled by a SELECTPERSON event and read later by the invite callback, buildInviteMessage and
     * inviteMembers, so it must stay unchanged until the group flow ends.
     */
    private List<ChooseUserBean> selectedUsers;
    private UserInfoBean userInfo;
    //群组id
    private String groupId;
    //群组jid
    private String groupJid;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_single_details_layout);
        //使用沉浸式
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true,0.2f);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        // Views and the clear dialog must exist before their listeners can fire, and the helper
        // must exist before a SELECTPERSON event uses it. The service is bound last, and
        // coreService stays null until onServiceConnected runs.
        initViews();
        buildClearDialog();
        initGroupHelper();
        initData();
        bound = bindService(CoreService.getIntent(), connection, BIND_AUTO_CREATE);
    }
    private void initViews(){
        initToolBar();
        gridView = findViewById(R.id.myGridView);
        cleanLayout = (ViewGroup) findViewById(R.id.item_group_clean);
        filesText = (TextView)findViewById(R.id.tv_chat_file);
        initListener();
    }
    private void initToolBar(){
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        confirmButton.setVisibility(View.GONE);
        titleText.setText("聊天设置");
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.white);
    }
    /**
     * The three ids travel as string extras under the keys that handleIntent reads back; any of
     * them may arrive null.
     */
    public static void launch(Context context, String myImUserId,
                              String toChatImUserId,String toChatAppUserId) {
        Intent intent = new Intent(context, ChatSingleDetailsActivity.class);
        intent.putExtra("my_im_user_id",myImUserId);
        intent.putExtra("to_chat_im_user_id",toChatImUserId);
        intent.putExtra("to_chat_app_user_id",toChatAppUserId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            myImUserId = intent.getStringExtra("my_im_user_id");
            toChatImUserId = intent.getStringExtra("to_chat_im_user_id");
            toChatAppUserId = intent.getStringExtra("to_chat_app_user_id");
        }
    }
    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
        if (bound){
            unbindService(connection);
        }
    }

    @Override
    protected void handEventBus(EventBusData event) {
        if (event.getAction() == EventBusData.EventAction.SELECTPERSON) {
            // The payload is cast unchecked; a null or empty selection does nothing.
            selectedUsers = (List<ChooseUserBean>) event.getMsg();
            if (selectedUsers != null && selectedUsers.size()>0 ){
                // The new group gets fixed values: members may invite, no admin audit, a default
                // name and description, and the literal "url" as its image.
                CreateChatgroupEntity entity = new CreateChatgroupEntity();
                entity.setAdminAuditFlag(false);
                entity.setMemberInviteFlag(true);
                entity.setGroupName("新群聊");
                entity.setDesc("暂无简介");
                entity.setProfileImg("url");
                // Each step installs a fresh callback, and its type string decides both the
                // loading text and what onSuccess does next.
                groupHelper.setListener(new GroupActionCallback("快速建群"));
                groupHelper.createGroup(entity);
            }
        }
    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Until this runs, coreService is null and inviteMembers skips its IM work.
            coreService = ((CoreService.CoreServiceBinder)service)
                    .getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so a lost service is not used; inviteMembers checks it for null.
            coreService = null;
        }
    };
    private void initListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.show();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index into entities, which refreshMembers fills with the other
                // person first and the "add" entry second; before user info arrives the list is
                // empty.
                ChatgroupDetailEntity data = entities.get(position);
                if (data != null){
                    if (!TextUtils.equals("add",data.getImUserName())) {
                        PersonMaillistActivity.launch(context,data.getUserId(),
                                data.getImUserId(),
                                ChatSingleDetailsActivity.class.getSimpleName());
                    } else {
                        ImchoiceActivity.launch(context);
                    }
                }
            }
        });
        filesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatFilesActivity.class);
                intent.putExtra("chatType",1);
                intent.putExtra("toUserId",toChatImUserId);
                startActivity(intent);
            }
        });
    }
    private void initData(){
        // The adapter is created here, after initViews has set the grid click listener; that
        // listener reads only entities, never the adapter.
        adapter = new GroupMemberAdapter(this);
        gridView.setAdapter(adapter);
        //加载用户资料
        loadUserInfo();
    }
    private void initGroupHelper(){
        groupHelper = new ChatGroupHelper();
    }
    private void refreshMembers(){
        entities.clear();
        ChatgroupDetailEntity imEntity = new ChatgroupDetailEntity();
        imEntity.setUserId(toChatAppUserId);
        imEntity.setImUserId(toChatImUserId);
        // Without loaded info the entry still carries both ids but shows "未知" with no image.
        if (userInfo == null){
            imEntity.setImUserName("");
            imEntity.setNickName("未知");
            imEntity.setProfileImg("");
        }else {
            imEntity.setImUserName(userInfo.getImUserName());
            imEntity.setNickName(userInfo.getName());
            imEntity.setProfileImg(userInfo.getProfileImg());
        }
        entities.add(imEntity);
        // The "add" entry always follows the person, so entities holds exactly two entries after
        // this.
        ChatgroupDetailEntity addEntity = createAddEntry();
        entities.add(addEntity);
        adapter.setMembers(entities);
    }
    /**
     * 加载用户资料
     */
    private void loadUserInfo(){
        UserInfoLoader loader = new UserInfoLoader();
        loader.setCallback(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onInfoLoaded(UserInfoBean userInfoBean) {
                // Runs whenever the loader answers, and each answer rebuilds the grid from
                // scratch.
                userInfo = userInfoBean;
                LogUtils.Logger.log(ChatSingleDetailsActivity.class.getSimpleName(),
                        "userInfoBean="+userInfo);
                refreshMembers();
            }

            // Errors are ignored, so the grid stays empty when the first load fails.
            @Override
            public void onError() {
            }

            @Override
            public void onAccesstokenError() {
                LoginUtil.logout(ChatSingleDetailsActivity.this);
            }
        });
        loader.fetchUserInfoByImId(toChatImUserId);
    }
    private void buildClearDialog(){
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
                // Deletes the stored messages between the two IM ids before the conversation list
                // is told to refresh.
                ChatMessageDao.getInstance()
                        .deleteMessageTable(myImUserId,toChatImUserId);
                //通知刷新会话
                EventBus.getDefault().post(
                        new EventBusData(EventBusData.EventAction.CONVERSATIONCLEAN,""));
                ToastUtils.showShortToast(context,"已清除");
            }
        });
        builder.setTitle("您确定要删除聊天记录吗?(删除后不可恢复)");
        clearDialog = builder.create();
    }
    /**
     * 添加群成员
     */
    private ChatgroupDetailEntity createAddEntry(){
        // Unlike the member entry, this one has no user id or IM id; the grid click listener
        // recognises it by the IM user name "add".
        ChatgroupDetailEntity entity = new ChatgroupDetailEntity();
        entity.setImUserName("add");
        entity.setOperationType(1);
        return entity;
    }

    /**
     * Builds the content of the first message in the new group, for example
     * {"inviterName":"me","inviterId":"u1","invitedList":[{"invitedName":"b","invitedId":"im2"}]}.
     * The inviter is given by app user id and each invitee by IM user id. On a JSONException the
     * object built so far is returned.
     */
    private String buildInviteMessage(){
        String loginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        String nickName = BaseApplication.getInstance().mLoginUser.getNickName();
        JSONObject inviteObject = new JSONObject();
        try {
            inviteObject.put("inviterName", nickName);
            inviteObject.put("inviterId",loginUserId);
            JSONArray array = new JSONArray();
            // Needs selectedUsers to be set; this holds on the invite path, because the create
            // step only starts after a non-empty selection.
            for (ChooseUserBean bean :selectedUsers){
                JSONObject object = new JSONObject();
                object.put("invitedName",bean.getName());
                object.put("invitedId",bean.getImUserId());
                array.put(object);
            }
            inviteObject.put("invitedList",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteObject.toString();
    }

    private void inviteMembers(){
        // With no bound service or no selection, the IM join and invites are skipped silently,
        // while createGroupChat still runs afterwards.
        if (selectedUsers != null && coreService != null ){
            //自己加入
            coreService.joinMucChat(groupJid,
                    BaseApplication.getInstance().mLoginUser.getNickName(),0);
            String roomJid = groupJid;
            MucRoomSimple roomSimple = new MucRoomSimple();
            roomSimple.setId(groupId);
            roomSimple.setJid(roomJid);
            roomSimple.setName("新群聊");
            roomSimple.setDesc("");
            roomSimple.setUserId(BaseApplication.getInstance().mLoginUser.getUserId());
            roomSimple.setTimeSend(TimeUtils.sk_time_current_time());
            // One JSON description of the room, serialized with fastjson, is sent unchanged to
            // every invitee as the invitation payload.
            String inviteObj = JSON.toJSONString(roomSimple);
            //循环邀请成员
            for (ChooseUserBean bean : selectedUsers){
                coreService.invite(roomJid,bean.getImUserId(),inviteObj);
            }
        }
    }
    /**
     * 创建群聊（通讯录和会话）
     */
    private void createGroupChat(String roomId, String roomJid, String name,
                                 String desc, String pic) {
        // Stores the group as a Friend row owned by the logged-in user, then opens its chat with
        // the invite summary attached. name, desc and pic go into the Friend row, while the entity
        // handed to ChatActivity is always named "新群聊".
        String loginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        // 创建会话
        Friend friend = new Friend();
        friend.setOwnerId(loginUserId);
        // 群jid
        friend.setUserId(roomJid);
        // 群昵称
        friend.setNickName(name);
        // 聊天室描述
        friend.setDescription(desc);
        // 是否是群组
        friend.setRoomFlag(1);
        // 群组id
        friend.setRoomId(roomId);
        // 群主id
        friend.setRoomCreateUserId(loginUserId);
        friend.setTimeSend(TimeUtils.sk_time_current_time());
        // 设置状态为已加入
        friend.setStatus(2);
        // 群头像
        friend.setFromProfileImg(pic);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        // 通知最新消息
        MucgroupUpdateUtil.broadcastUpdateUi(this);
        ChatgroupsEntity entity = new ChatgroupsEntity();
        entity.setjId(roomJid);
        entity.setGroupName("新群聊");
        entity.setGroupId(roomId);
        entity.setChatType(2);
        ChatMessage message = new ChatMessage();
        message.setType(10);
        message.setObjectId(String.valueOf(907));
        // The invite summary built from selectedUsers becomes the content of the message handed to
        // ChatActivity.
        String dataString = buildInviteMessage();
        message.setContent(dataString);
        entity.setMessage(message);
        ChatActivity.launch(context,entity);
        //发出创建群成功事件
        EventBus.getDefault()
                .post(new EventBusData(EventBusData.EventAction.GROUPCREATESUCCESS,""));
        // The screen closes only after ChatActivity has been started and GROUPCREATESUCCESS has
        // been posted.
        finish();
    }
    /**
     * One class serves both server steps. actionType is fixed at construction and picks the
     * loading text and the follow-up in onSuccess; any other value only shows the generic loading
     * text.
     */
    private class GroupActionCallback implements ChatGroupHelper.Listener {
        private String actionType = "";
        public GroupActionCallback(String type){
            actionType = type;
        }
        @Override
        public void onPre() {
            if (TextUtils.equals(actionType,"快速建群")){
                setLoadingDialogTip("正在创建群组");
            }else if (TextUtils.equals(actionType,"邀请")){
                setLoadingDialogTip("快速建群中");
            }else {
                setLoadingDialogTip("请求中，请稍后...");
            }
            showLoadingDialog();
        }
        /**
         * Errors and token failures only close the loading dialog (a token failure also logs out),
         * so the flow stops, and groupId and groupJid keep whatever the create step stored.
         */
        @Override
        public void onError() {
            dismissLoadingDialog();
        }

        @Override
        public void onAccesstokenError() {
            dismissLoadingDialog();
            LoginUtil.logout(context);
        }
        @Override
        public void onSuccess(ChatgroupDetailBean result) {
            dismissLoadingDialog();
            LogUtils.Logger.log(ChatSingleDetailsActivity.class.getSimpleName(),
                    "action="+actionType+" GroupGetDataListener ChatgroupDetailBean=" + result);
            if (TextUtils.equals(actionType,"快速建群")){
                // A missing body or an empty group id ends the flow quietly once the loading
                // dialog is closed.
                if (result != null && result.getB() != null
                        && !TextUtils.isEmpty(result.getB().getGroupId())) {
                    //获得群组id
                    groupId = result.getB().getGroupId();
                    //获得群组jId
                    groupJid = result.getB().getjId();
                    // 邀请用户
                    String useIds = AppCommonUtil.joinUserIds(selectedUsers);
                    LogUtils.Logger.log(ChatSingleDetailsActivity.class.getSimpleName(),
                            "userInfoBeans="+selectedUsers+
                                    " ids=" + useIds);
                    // joinUserIds turns selectedUsers into one id string that is sent with flag
                    // "1". The helper gets an "邀请" callback first, so the next success runs the
                    // invite branch instead of repeating creation.
                    if (groupHelper != null) {
                        groupHelper.setListener(new GroupActionCallback("邀请"));
                        groupHelper.inviteMembersWithFlag(groupId, useIds, "1");
                    }
                }
            }else if (TextUtils.equals(actionType,"邀请")){
                // Reached only in the second step; groupId and groupJid were stored by the first,
                // so inviteMembers and createGroupChat act on the new group.
                ToastUtils.showShortToast(context,"已创建群组");
                //执行加入群组imsdk相关操作
                inviteMembers();
                //创建群聊（通讯录和会话）
                createGroupChat(groupId,groupJid,
                        "新群聊","","url");
            }
        }
    }
}
