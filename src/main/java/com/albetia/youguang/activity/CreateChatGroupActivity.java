/*
 * Collects the settings for a new chat group (name, avatar, admin-audit and member-invite
 * switches, agreement checkbox) and submits them. initContentView sets the layout, then runs
 * initViews, which looks up views and wires listeners and the progress dialog. It then runs
 * initData, which creates groupEntity and the upload and creation helpers, and finally binds
 * CoreService. groupEntity is the shared state: the switches, the avatar upload callback and
 * createGroup all write to it, and updateSubmitState reads it. On success the group is saved
 * locally as a Friend row, the group list is told to refresh, the chat opens, an EventBus event is
 * posted and the screen closes.
 */
package com.albetia.youguang.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.helper.ImageUploadHelper;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.util.MucgroupUpdateUtil;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.CreateChatgroupEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.commonview.AutoLinkStyleTextView;
import com.albetia.youguang.view.dialog.LoadingDialog2;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

public class CreateChatGroupActivity extends BaseActivity {

    private static String TAG = "CreateChatGroupActivity";

    /**
     * Created in initData, and only after initViews, so listeners must not fire before
     * initContentView finishes.
     */
    private CreateChatgroupEntity groupEntity;

    private EditText groupNameEdit;

    private ImageView portraitImage;

    private SwitchButton adminAuditSwitch,memberInviteSwitch;

    private CheckBox agreementCheckBox;

    private Button submitButton;

    private AutoLinkStyleTextView protocolText;

    private ViewGroup headLayout;
    private ImageButton backButton,confirmButton;
    private TextView titleText;

    private ImageUploadHelper avatarPicker;

    private TextView portraitTip;

    private ChatGroupHelper groupCreator;

    private LoadingDialog2 loadingDialog;

    /**
     * Both flags start true; after this only the switch listeners change them.
     */
    private void initData() {
        groupEntity = new CreateChatgroupEntity();
        groupEntity.setAdminAuditFlag(true);
        groupEntity.setMemberInviteFlag(true);

        initUploadAndCreator();
    }

    // 初始化一些监听
    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's enabled state ignores name length, so createGroup checks the 2 to
                // 10 character range again.
                createGroup();
            }
        });

        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the name disables the submit button
                // immediately.
                updateSubmitState();
            }
        });

        protocolText.setOnClickCallBack(new AutoLinkStyleTextView.OnClickCallBack() {
            @Override
            public void onLinkClick(int id) {
                // Every link in the agreement text opens the same agreement page; the id is
                // ignored.
                PolicyActivity.launch(CreateChatGroupActivity.this,
                        "https://apps.portal.example/app-https/5.4.5/#/groupAgreement", "groupAgreement", "群组协议");
            }
        });

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });

        adminAuditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                groupEntity.setAdminAuditFlag(isChecked);
            }
        });

        memberInviteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                groupEntity.setMemberInviteFlag(isChecked);
            }
        });

        portraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avatarPicker is null after Destroy, and this check stops a late tap from using
                // it.
                if (avatarPicker != null) {
                    avatarPicker.showPickDialog(headLayout, false);
                }
            }
        });

    }

    private void initToolBar() {
        headLayout = (ViewGroup) findViewById(R.id.rl_head);
        headLayout.setBackgroundResource(R.color.green);

        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);

        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("创建群组");

        // The header confirm button is hidden, so submitButton is the only way to submit.
        confirmButton.setVisibility(View.GONE);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, CreateChatGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.destroy();
        // Dropping the helper makes the null checks in the tap handler and in onActivityResult
        // skip any later calls.
        avatarPicker = null;
    }

    @Override
    public void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        // loadingDialog is null until initProgressDialog runs, and dismissing only a showing
        // dialog avoids a redundant call.
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBus) {
        EventBusData.EventAction action = eventBus.getAction();
        if (EventBusData.EventAction.TASKLISTCHNAGE == action) {

        }
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_creategroup_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.green);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();

        initViews();
        initData();

        // bindStarted records whether the bind was accepted, so onDestroy unbinds only in that
        // case; coreService arrives later in onServiceConnected, and until then createGroup
        // refuses to submit.
        bindStarted = bindService(CoreService.getIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void initProgressDialog() {
        LoadingDialog2.Builder loadDialog = new LoadingDialog2.Builder(this);
        loadDialog.setMessage("创建群组中...");
        loadDialog.setCancelable(true);
        // Built at the end of initViews, so the dialog exists before any creation request can call
        // showLoadingDialog.
        loadingDialog = loadDialog.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks or crops are forwarded; a cancelled pick leaves the avatar and the
        // submit state unchanged.
        if (resultCode == RESULT_OK) {
            if (avatarPicker != null) {
                avatarPicker.onActivityResult(requestCode, data);
            }
        }
    }

    private boolean bindStarted;
    private CoreService coreService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on CoreService returning a CoreServiceBinder from its bind.
            CoreService.CoreServiceBinder coreServiceBinder = (CoreService.CoreServiceBinder) service;
            coreService = coreServiceBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes createGroup report the service failure, not call a
            // disconnected service.
            coreService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindStarted) {
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void showLoadingDialog() {
        Dialog dialog = loadingDialog;
        // The isShowing check keeps a second onPre from calling show on a dialog that is already
        // open.
        if (dialog != null && !dialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void createGroup() {
        String name = groupNameEdit.getText().toString().trim();

        // Length is measured after trimming. For example, "  A  " becomes "A" with length 1 and is
        // rejected, while an 11-character name is also rejected. Each Chinese character counts as
        // one.
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 10) {
            ToastUtils.showShortToast(mActivity, "请输入2~10个字");
            return;
        }

        // Requires both a bound service and isMucEnable() returning true; otherwise nothing is
        // sent.
        if (coreService == null || !coreService.isMucEnable()) {
            ToastUtils.showShortToast(mActivity, "IM服务启动失败");
            return;
        }

        groupEntity.setGroupName(name);

        // 创建群默认没有简介
        groupEntity.setDesc("暂无简介");

        // The entity now holds the name, the fixed description, both switch flags and the uploaded
        // avatar URL.
        submitGroup();
    }

    private void submitGroup() {
        if (groupCreator != null && groupEntity != null) {
            // groupCreator reports progress through the listener set in initUploadAndCreator,
            // which drives the dialog and the success path.
            groupCreator.createGroup(groupEntity);
        }
    }

    private void initUploadAndCreator() {

        avatarPicker = new ImageUploadHelper(this);

        avatarPicker.setImageView(portraitImage);

        avatarPicker.setUploadListener(new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String url, long fileSize, String key) {
                LogUtils.log(TAG, "onSuccess url=" + url);
                ToastUtils.showShortToast(mActivity, "图片上传成功");
                // Storing the URL is the only way profileImg becomes non-empty, so an avatar
                // upload is required before updateSubmitState can enable submit.
                groupEntity.setProfileImg(url);

                // After the first upload the tip text changes, and a later upload replaces the
                // stored URL.
                portraitTip.setText("修改群组头像");

                updateSubmitState();
            }

            @Override
            public void onAccesstokenError() {
                // An expired access token during upload logs the user out, not just showing an
                // error.
                LoginUtil.logout(CreateChatGroupActivity.this);
            }

            @Override
            public void onError() {
                ToastUtils.showShortToast(mActivity, "图片上传失败");
            }

            @Override
            public void onPre() {

            }
        });

        groupCreator = new ChatGroupHelper();

        groupCreator.setListener(new ChatGroupHelper.Listener() {
            @Override
            public void onPre() {
                // Every outcome below dismisses this dialog, so it never stays open after a
                // request ends.
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ChatgroupDetailBean chatgroupDetailBean) {
                dismissLoadingDialog();

                LogUtils.log(TAG, "ChatgroupDetailBean=" + chatgroupDetailBean);

                ToastUtils.showShortToast(mActivity, "群组创建成功");
                // Only a response with a non-empty groupId leads to the local save and the chat
                // screen; any other success just closes the form.
                if(chatgroupDetailBean != null && chatgroupDetailBean.getB() != null) {
                    if(!TextUtils.isEmpty(chatgroupDetailBean.getB().getGroupId())){
                        saveGroupToDb(chatgroupDetailBean.getB().getGroupId(),chatgroupDetailBean.getB().getjId(),
                                groupEntity.getGroupName(),"",groupEntity.getProfileImg());
                    }
                    else{
                        finish();
                    }
                }else{
                    finish();
                }
            }

            @Override
            public void onError() {
                // On either error the form stays filled in and the user can submit again; unlike
                // the upload path, a token error here does not log out.
                dismissLoadingDialog();
            }

            @Override
            public void onAccesstokenError() {
                dismissLoadingDialog();
            }
        });
    }

    private void initViews() {
        initToolBar();

        portraitImage = (ImageView) findViewById(R.id.portraitimg);

        groupNameEdit = (EditText) findViewById(R.id.editText_groupname);

        adminAuditSwitch = (SwitchButton) findViewById(R.id.adminAuditFlagbtn);
        memberInviteSwitch = (SwitchButton) findViewById(R.id.memberInviteFlagbtn);

        submitButton = (Button) findViewById(R.id.submit_btn);

        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);

        protocolText = (AutoLinkStyleTextView) findViewById(R.id.protocol_tv);
        portraitTip = (TextView) findViewById(R.id.portraitimg_tip);

        initListener();

        initProgressDialog();
    }

    /**
     * 更新提交按钮的状态
     */
    private void updateSubmitState() {
        // Submit is enabled only when three things hold: an avatar URL exists, the trimmed name is
        // non-empty and the agreement is checked. For example, name "A" with an avatar and the box
        // checked enables the button, and createGroup then rejects the name.
        boolean hasAvatarUrl = !TextUtils.isEmpty(groupEntity.getProfileImg());
        boolean hasNamelegal = !TextUtils.isEmpty(groupNameEdit.getText().toString().trim()) && hasAvatarUrl;
        if (agreementCheckBox.isChecked() && hasNamelegal) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
    /**
     * 保存群组信息到DB
     */
    private void saveGroupToDb(String roomId,String jId, String groupName, String description, String profileImg) {
        // Requires a logged-in user; a null mLoginUser would throw here before anything is saved.
        String userId = BaseApplication.getInstance().mLoginUser.getUserId();
        Friend friend = new Friend();

        friend.setOwnerId(userId);
        // The group is stored as a Friend row keyed by jId, with the server groupId as roomId; the
        // current user is both its owner and its creator.
        friend.setUserId(jId);
        friend.setNickName(groupName);
        friend.setDescription(description);
        friend.setRoomFlag(1);
        friend.setRoomId(roomId);
        friend.setRoomCreateUserId(userId);
        // 设置房间的创建时间
        friend.setTimeSend(TimeUtils.sk_time_current_time());
        friend.setStatus(2);
        friend.setFromProfileImg(profileImg);
        // The row is written before the broadcast, so a list refreshed by broadcastUpdateUi can
        // read the new group.
        FriendDao.getInstance().createOrUpdateFriend(friend);

        MucgroupUpdateUtil.broadcastUpdateUi(this);//刷新列表
        // The chat opens with the same jId and roomId that were just saved, then the success event
        // is posted and the form closes.
        ChatActivity.launch(mActivity, jId, groupEntity.getGroupName(), roomId, 2);
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.GROUPCREATESUCCESS, ""));
        finish();
    }
}
