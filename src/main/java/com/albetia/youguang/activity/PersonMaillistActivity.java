/*
 * Shows one contact's profile page, with portrait, background, signature, gender, contact rows,
 * and entry points to chat, the business circle, voice and video calls. The static launch
 * overloads put extras under keys that handleIntent reads back into fields. initContentView builds
 * the views and listeners, then initData starts an asynchronous profile load and an
 * overlay-permission check. When the profile arrives, showUserInfo renders it and CoreService is
 * bound. getItemValue reads most fields from the passed entity first and from the loaded profile
 * second. Call hang-up events are turned into chat messages, saved locally and sent through the
 * bound service.
 */
package com.albetia.youguang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.model.User;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.SingleImagePreviewActivity;
import com.albetia.youguang.im.ui.circle.BusinessCircleActivity;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.view.commonview.CustomPhoneItemView;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.demo.voip.VoipAudioActivity;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.UUID;

/**
 * Profile screen for a single contact; the fields below stay null until handleIntent, the view
 * lookups or the asynchronous load fill them.
 */
public class PersonMaillistActivity extends BaseActivity {

    private RelativeLayout headLayout;
    private ImageButton backButton;
    private TextView headTitle;
    private TextView headRightView;
    /**
     * Contact passed in by the launch overload that takes a MaillistPersonsEntity; when non-null,
     * getItemValue reads most fields from it before falling back to userInfo.
     */
    private MaillistPersonsEntity maillistEntity;
    /**
     * Profile returned by UserInfoLoader; it is null until onInfoLoaded runs, so the chat button
     * and sendCallResultMessage do nothing before then.
     */
    private UserInfoBean userInfo;
    private ImageView portraitImg;
    private TextView portraitName;
    private View takeMsgWrapper;
    private LinearLayout itemWrapper;
    private LinearLayout businessCircleLayout;
    private ImageView topBgImg;
    private TextView signText;
    /**
     * Name of the launching screen, taken from the "come_from" extra; it picks the fetch method in
     * loadUserInfo and, for "NewChatFragment", skips the service binding and the call-result
     * messages.
     */
    private String comeFrom;
    private AutoLinearLayout voiceItem;
    private AutoLinearLayout videoItem;
    /**
     * Contact's IM id from the "imUserId" extra. initData or a voice/video click can overwrite it.
     */
    private  String imUserId;
    private String userId;
    private SearchResultEntity.AddressbookBean addressBookBean;
    /**
     * Set by serviceConnection once binding completes and cleared on disconnect;
     * saveOutgoingMessage returns early while it is null.
     */
    private  CoreService coreService;

    /**
     * The base class's event hook is left empty; hang-up events are handled in onEventMainThread
     * instead.
     */
    @Override
    protected void handEventBus(EventBusData eventData) {
    }

    /**
     * Runs after initView, so backButton exists when checkOverlayPermission anchors its Snackbar
     * to it.
     */
    private void initData() {
        // A passed entity takes priority: its ids replace whatever "UserID" and "imUserId" extras
        // handleIntent stored.
        if (maillistEntity != null) {
            userId = maillistEntity.getUserId();
            imUserId = maillistEntity.getImUserId();
        }
        loadUserInfo();
        checkOverlayPermission();
    }

    /**
     * Called from initView after every view has been looked up, because each listener set below
     * dereferences one of those fields.
     */
    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        takeMsgWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IM id comes only from the loaded profile, so a tap before loading finishes
                // is ignored.
                if (userInfo == null) {
                    return;
                }
                String imUserId = getItemValue(ItemType.IM_USER_ID);
                String realName = getItemValue(ItemType.USERNAME);
                User user = BaseApplication.getInstance().mLoginUser;
                ChatParamEntity chatParamEntity = new ChatParamEntity();
                chatParamEntity.setChatType(1);//单聊
                chatParamEntity.setImUserId(imUserId);
                chatParamEntity.setToChatName(realName);
                chatParamEntity.setToChatUserId(userId);
                chatParamEntity.setToProfileImg(getItemValue(ItemType.PORTRAIT));
                if (user != null) {
                    // Opening a chat with yourself is blocked. When the page was opened from
                    // NewChatFragment, finishing simply returns to that screen; otherwise a toast
                    // explains the refusal.
                    if (TextUtils.equals(imUserId, user.getUserId())) {
                        if ("NewChatFragment".equals(comeFrom)) {
                            finish();
                        } else {
                            ToastUtils.showShortToast(mActivity, "不能和自己聊天");
                        }
                    } else {
                        // The profile page finishes after launching the chat so it is not left
                        // under the chat screen.
                        ChatActivity.launch(mActivity, chatParamEntity);
                        finish();
                    }
                } else {
                    ChatActivity.launch(mActivity, chatParamEntity);
                    finish();
                }
            }
        });
        // Opens the contact's business circle; circle_type 1 is passed as-is, with the IM id,
        // display name and avatar URL from getItemValue.
        businessCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BusinessCircleActivity.class);
                intent.putExtra("circle_type", 1);
                intent.putExtra("userId", getItemValue(ItemType.IM_USER_ID));
                intent.putExtra("nickName", getItemValue(ItemType.USERNAME));
                intent.putExtra("avatar_url", getItemValue(ItemType.PORTRAIT));
                startActivity(intent);
            }
        });
        portraitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarPreview(getItemValue(ItemType.PORTRAIT), portraitImg);
            }
        });

        // Starts an outgoing voice call ("isCaller" true) to the contact's IM id.
        voiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = BaseApplication.getInstance().mLoginUser;
                // The self-check compares the current imUserId field with the login user's id
                // before any replacement from addressBookBean below.
                if (TextUtils.equals(imUserId,user.getUserId())) {
                    ToastUtils.showShortToast(mActivity, "不支持和自己语音");
                    return;
                }
                // When the page came from a search result, the search entry's IM id is used as the
                // call target.
                if (addressBookBean != null){
                    imUserId = addressBookBean.getImUserId();
                }
                Intent intent = new Intent(mContext,VoipAudioActivity.class);
                intent.putExtra("isCaller", true);
                intent.putExtra("targetId", imUserId);
                intent.putExtra(VoipActivity.ACTION, VoipAudioActivity.CALLING);
                startActivity(intent);
            }
        });

        // Same flow as the voice item, but it starts VoipActivity with its own CALLING action for
        // a video call.
        videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = BaseApplication.getInstance().mLoginUser;
                if (TextUtils.equals(imUserId,user.getUserId())) {
                    ToastUtils.showShortToast(mActivity, "不支持和自己视频");
                    return;
                }
                if (addressBookBean != null){
                    imUserId = addressBookBean.getImUserId();
                }
                Intent intent = new Intent(mContext,VoipActivity.class);
                intent.putExtra("isCaller", true);
                intent.putExtra("targetId", imUserId);
                intent.putExtra(VoipActivity.ACTION, VoipActivity.CALLING);
                startActivity(intent);
            }
        });
    }

    /**
     * Makes the status bar transparent with light icons and lays the header over the top
     * background image.
     */
    private void initToolBar() {
        ImmersionBar immersionBar = ImmersionBar.with(mActivity);
        immersionBar.transparentStatusBar();
        immersionBar.navigationBarColor(R.color.black);
        immersionBar.fitsSystemWindows(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();

        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        // A transparent header lets the background image show through; the white back icon keeps
        // it visible on that image.
        headLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        backButton.setImageResource(R.drawable.back_icon_white);
        headTitle = (TextView) findViewById(R.id.head_text);
        headTitle.setVisibility(View.GONE);
        headRightView = (TextView) findViewById(R.id.head_right_view);
        // INVISIBLE rather than GONE keeps the right-hand view's space in the header layout.
        headRightView.setVisibility(View.INVISIBLE);
    }

    /**
     * initToolBar runs first so backButton is assigned before initListener attaches its click
     * handler.
     */
    private void initView() {
        initToolBar();
        portraitImg = (ImageView) findViewById(R.id.portrait_img);
        portraitName = (TextView) findViewById(R.id.portrait_name);
        takeMsgWrapper = findViewById(R.id.take_msg_wrapper);
        itemWrapper = (LinearLayout) findViewById(R.id.item_wrapper);
        businessCircleLayout = (LinearLayout) findViewById(R.id.ll_business_circle);
        topBgImg = (ImageView) findViewById(R.id.iv_top_bg);
        signText = (TextView) findViewById(R.id.tv_my_sign);
        voiceItem = findViewById(R.id.item_voice);
        videoItem = findViewById(R.id.item_video);

        initListener();
    }

    /**
     * Reads every extra the launch overloads may set. Keys that are absent leave their fields
     * null, and loadUserInfo then picks a different fetch path.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            maillistEntity = (MaillistPersonsEntity) intent.getSerializableExtra("UserInfoEntity");
            addressBookBean = (SearchResultEntity.AddressbookBean) intent.getSerializableExtra("AddressbookBean");
            userId = intent.getStringExtra("UserID");
            imUserId = intent.getStringExtra("imUserId");
            comeFrom = intent.getStringExtra("come_from");
        }
    }

    /**
     * The order matters: the layout must be set before initView looks up views, and initView must
     * finish before initData, whose callbacks write into those views.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState ) {
        setContentView(R.layout.activity_person_maillist_layout);
        initView();
        initData();
    }

    /**
     * Request code 100 is the one checkOverlayPermission uses when it opens the overlay settings
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("yang", "悬浮窗通过");
        switch (requestCode) {
            case 100:
                Settings.canDrawOverlays(this);
                break;
        }
    }

    /**
     * 检查 悬浮窗权限
     */
    private void checkOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23 (M); below that no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isDrawOverlays = Settings.canDrawOverlays(this);
            // When permission is already granted nothing is shown.
            if (isDrawOverlays) {

            } else {
                // The prompt stays for 5000 ms. Its action opens this package's overlay-permission
                // settings page, and the result returns to onActivityResult with code 100.
                Snackbar snackbar = Snackbar.make(backButton, "请开启悬浮窗权限", 5000);
                snackbar.setAction("去开启", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 100);
                    }
                });
                snackbar.setActionTextColor(Color.GREEN);
                snackbar.show();
            }
        }
    }

    /**
     * Only the video-call hang-up action is handled; every other event action is ignored here.
     */
    @Override
    public void onEventMainThread(EventBusData data) {
        EventBusData.EventAction action = data.getAction();
        Log.e("yang","onEventMainThread callingHangupVideo 555");
        if (action == EventBusData.EventAction.RTC_VIDEO_CALLING_HANDUP) {
            Log.e("yang","SelrobexServiceImpl callingHangupVideo 333");
            // getMsg carries the call-state text as a String, and getMsgList is cast to the int
            // result type that sendCallResultMessage maps to a message type.
            if (data.getMsg() != null && data.getMsg() instanceof String) {
                String someMsg = (String) data.getMsg();
                int type = (int) data.getMsgList();
                // When the page was opened from NewChatFragment no message is recorded; in that
                // case the service is never bound, so nothing could be sent anyway.
                if (!"NewChatFragment".equals(comeFrom)){
                    sendCallResultMessage(someMsg,type);
                }
            }
        }
    }

    /**
     * Shows a loading dialog and starts an asynchronous fetch. Each of the three callbacks
     * dismisses the dialog, and only onInfoLoaded goes on to render the page.
     */
    private void loadUserInfo() {
        showLoadingDialog();
        final UserInfoLoader userInfoLoader = new UserInfoLoader();
        userInfoLoader.setCallback(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onInfoLoaded(UserInfoBean userInfoBean) {
                dismissLoadingDialog();
                userInfo = userInfoBean;
                LogUtils.log("PersonMaillistActivity", new Object[]{"userInfoBean=" + String.valueOf(userInfo)});
                showUserInfo();
                if (!"NewChatFragment".equals(comeFrom)){
                    LogUtils.log("PersonMaillistActivity", new Object[]{"userInfoBean= 如果不是从聊天界面跳转到个人资料"});
                    // Binding to CoreService lets saveOutgoingMessage send call results later;
                    // pages opened from NewChatFragment skip it.
                    mActivity.bindService(CoreService.getIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void onAccesstokenError() {
                dismissLoadingDialog();
                // An expired or invalid access token logs the user out instead of showing the
                // page.
                LoginUtil.logout(PersonMaillistActivity.this);
            }

            @Override
            public void onError() {
                dismissLoadingDialog();
            }
        });
        // Pages opened from these five screens are looked up by IM id. For example, launch(ctx,
        // uid, imId, "ChatGroupViewAllActivity") calls fetchUserInfoByImId(imId), whatever uid
        // holds.
        if (TextUtils.equals("BusinessCircleActivity",comeFrom)
                || TextUtils.equals("NewChatFragment",comeFrom)
                || TextUtils.equals("ChatSingleDetailsActivity",comeFrom)
                || TextUtils.equals("ChatGroupDetailsActivityNew",comeFrom)
                || TextUtils.equals("ChatGroupViewAllActivity",comeFrom)) {
            userInfoLoader.fetchUserInfoByImId(imUserId);
        } else if (maillistEntity != null) {
            userInfoLoader.fetchUserInfo(maillistEntity.getUserId(), maillistEntity.getCompanyId(), maillistEntity.getOfficeId());
        } else if (addressBookBean != null) {
            userInfoLoader.fetchUserInfo(addressBookBean.getUserId(), addressBookBean.getCompanyId(), addressBookBean.getOfficeId());
        } else {
            userInfoLoader.fetchUserInfoById(userId);
        }
    }

    /**
     * Runs once per successful load. It draws the header and then appends the info rows to
     * itemWrapper.
     */
    private void showUserInfo() {
        // Glide loads the portrait as a circle, with the default face used while loading and on
        // error.
        RequestOptions mOption = RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        RequestManager mGlideLoaderRequestManager = Glide.with(this);
        mGlideLoaderRequestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face).
                error(R.drawable.portrait_default_face).centerCrop());
        RequestBuilder<Drawable> mGlideLoaderRequestBuilder = mGlideLoaderRequestManager.load(getItemValue(ItemType.PORTRAIT));
        mGlideLoaderRequestBuilder.apply(mOption);

        mGlideLoaderRequestBuilder.into(portraitImg);
        // The background, signature and gender icon come only from the loaded profile; the
        // portrait and name can also come from maillistEntity.
        if (userInfo != null) {
            RequestManager mGlideLoaderRequestManager1 = Glide.with(this);
            mGlideLoaderRequestManager1.setDefaultRequestOptions(new RequestOptions().
                    placeholder(R.drawable.ic_person_head_bg).error(R.drawable.ic_person_head_bg));
            mGlideLoaderRequestManager1.load(userInfo.getBackground()).into(topBgImg);
            String sign = userInfo.getSign();
            // An empty or null signature is replaced by a "no signature" label so the line is
            // never blank.
            if (TextUtils.isEmpty(sign)) {
                sign = "个性签名：" + "暂无";
            }
            signText.setText(sign);

            Drawable drawable;
            // Sex "2" shows the female icon; any other value, including null, shows the male icon.
            if (TextUtils.equals("2",userInfo.getSex())) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_gender_female);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_gender_male);
            }
            // setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic
            // minimum width and height and placed to the right of the name.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            portraitName.setCompoundDrawables(null,null,drawable,null);
        }
        if (!TextUtils.isEmpty(getItemValue(ItemType.USERNAME))) {
            portraitName.setText(getItemValue(ItemType.USERNAME));
        }
        businessCircleLayout.setVisibility(View.VISIBLE);
        takeMsgWrapper.setVisibility(View.VISIBLE);



        // Row order: address and mobile, a divider, then company, department, position, details
        // and company mobile. addItem drops any row whose value is empty, except Details, which is
        // always added because its value is constant.
        addItem(ItemType.ADDRESS);
        addItem(ItemType.MOBILE);
        itemWrapper.addView(createDivider());
        addItem(ItemType.COMPANY_NAME);
        addItem(ItemType.DEPARTMENT);
        addItem(ItemType.POSITION);
        addItem(ItemType.DETAILS);
        addCompanyMobileItem();
        checkLastItemView();
    }

    /**
     * Fetches the last row of itemWrapper, cast to CustomPhoneItemView; the result is not used
     * further.
     */
    private void checkLastItemView() {
        int childCount = itemWrapper.getChildCount();
        CustomPhoneItemView lastItemView = (CustomPhoneItemView) itemWrapper.getChildAt(childCount - 1);

    }

    /**
     * Builds a full-width spacer 15 dp high in the page background color to separate the personal
     * rows from the company rows.
     */
    private View createDivider() {
        View view = new View(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(mContext, 15.0F));
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.activity_mian));
        return view;
    }

    /**
     * Opens a full-screen preview of the avatar, with a shared-element transition from the tapped
     * image view.
     */
    private void openAvatarPreview(String imgUrl, View imgView) {
        Intent intent = new Intent(mContext, SingleImagePreviewActivity.class);
        intent.putExtra("image_uri", imgUrl);
        intent.putExtra("onlyPreview", true);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, imgView, SingleImagePreviewActivity.TRANSIT_PIC);
        try {
            ContextCompat.startActivity(mContext, intent, options.toBundle());
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(0, 0);
        }
    }

    /**
     * The entity travels as a Serializable under "UserInfoEntity", the key handleIntent reads; a
     * null entity starts the page with no extras.
     */
    public static void launch(Context context, MaillistPersonsEntity entity) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfoEntity", entity);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Same as above under "AddressbookBean"; handleIntent reads it into addressBookBean, and
     * loadUserInfo fetches by its ids.
     */
    public static void launch(Context context, SearchResultEntity.AddressbookBean entity) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AddressbookBean", entity);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the page with no extras, so loadUserInfo ends up calling fetchUserInfoById with a
     * null userId.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        context.startActivity(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * NEW_TASK allows a start from a non-Activity context; only "UserID" is set, so
     * fetchUserInfoById is used.
     */
    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        intent.putExtra("UserID", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * comeFrom decides the fetch path; with a screen name from the list in loadUserInfo, the
     * lookup uses imUserId, which this overload does not set.
     */
    public static void launch(Context context, String userId,String comeFrom) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        intent.putExtra("UserID", userId);
        intent.putExtra("come_from", comeFrom);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The overload to use for the IM-id lookups in loadUserInfo, since it is the only one that
     * supplies "imUserId" together with "come_from".
     */
    public static void launch(Context context, String userId,String imUserId,String comeFrom) {
        Intent intent = new Intent(context, PersonMaillistActivity.class);
        intent.putExtra("UserID", userId);
        intent.putExtra("come_from", comeFrom);
        intent.putExtra("imUserId", imUserId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Click handler for phone rows; it reads the number fresh through getItemValue instead of from
     * the row's text.
     */
    private void onPhoneItemClick(ItemType type) {
        LogUtils.log("PersonMaillistActivity", new Object[]{"call=" + type.getName()});
        String phone = getItemValue(type);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "号码为空不能拨打电话", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        callNumber(phone);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
     * CALL_PHONE request and a denial toast come first.
     */
    private void callNumber(final String phoneNumber) {
        com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPermissionDenied(com.qw.soul.permission.bean.Permission permissionDenied) {
                ToastUtils.showShortToast(mContext,"电话权限已被禁止");
            }
        });
    }

    /**
     * Resolves a display value for one row type. maillistEntity wins over userInfo, and "" is
     * returned when neither is set. For example, with both present, MOBILE comes from
     * maillistEntity.getMobile().
     */
    private String getItemValue(ItemType type) {
        String value = "";
        switch (type) {
            case PORTRAIT:
                if (maillistEntity != null) {
                    value = maillistEntity.getProfileImg();
                } else if (userInfo != null) {
                    value = userInfo.getProfileImg();
                }
                break;
            case USERNAME:
                if (maillistEntity != null) {
                    value = maillistEntity.getName();
                } else if (userInfo != null) {
                    value = userInfo.getName();
                }
                break;
            case SEX:
                if (maillistEntity != null) {
                    value = maillistEntity.getClearSex();
                } else if (userInfo != null) {
                    value = userInfo.getClearSex();
                }
                break;
            case ADDRESS:
                if (maillistEntity != null) {
                    value = maillistEntity.getAddress();
                } else if (userInfo != null) {
                    value = userInfo.getAddress();
                }
                break;
            case MOBILE:
                if (maillistEntity != null) {
                    value = maillistEntity.getMobile();
                } else if (userInfo != null) {
                    value = userInfo.getMobile();
                }
                break;
            case SHORTMOBILE:
                if (maillistEntity != null) {
                    value = maillistEntity.getShortMobile();
                } else if (userInfo != null) {
                    value = userInfo.getShortMobile();
                }
                break;
            case PHONE:
                if (maillistEntity != null) {
                    value = maillistEntity.getPhone();
                } else if (userInfo != null) {
                    value = userInfo.getPhone();
                }
                break;
            case SHORTPHONE:
                if (maillistEntity != null) {
                    value = maillistEntity.getShortPhone();
                } else if (userInfo != null) {
                    value = userInfo.getShortPhone();
                }
                break;
            case IMUSERNAME:
                if (maillistEntity != null) {
                    value = maillistEntity.getImUserName();
                } else if (userInfo != null) {
                    value = userInfo.getImUserName();
                }
                break;
            case COMPANYMOBILE:
                if (maillistEntity != null) {
                    value = maillistEntity.getCompanyMobile();
                } else if (userInfo != null) {
                    value = userInfo.getCompanyMobile();
                }
                break;
            case POSITION:
                if (maillistEntity != null) {
                    value = maillistEntity.getUserPosition();
                } else if (userInfo != null) {
                    value = userInfo.getUserPosition();
                }
                break;
            case DETAILS:
                // Details has a constant label so its row is always shown and leads to the full
                // profile.
                value = "详细资料";
                break;
            // The IM id is read only from the loaded profile, never from maillistEntity.
            case IM_USER_ID:
                if (userInfo != null) {
                    value = userInfo.getImUserId();
                }
                break;
            case COMPANY_NAME:
                // When an entity was passed, company and department stay "" so addItem leaves
                // those rows out; the profile's organ and office names are used only without an
                // entity.
                if (maillistEntity != null) {
                    break;
                } else if (userInfo != null) {
                    value = userInfo.getOrganName();
                }
                break;
            case DEPARTMENT:
                if (maillistEntity != null) {
                    break;
                } else if (userInfo != null) {
                    value = userInfo.getOfficeName();
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Builds one row from the type's label and value and wires its click behavior; empty or null
     * values add nothing.
     */
    private void addItem(ItemType type) {
        String value = getItemValue(type);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        CustomPhoneItemView infoItem1 = new CustomPhoneItemView(this);
        infoItem1.setItemname(type.getName());
        infoItem1.setItemcontent(value);
        setupItemView(type, infoItem1);
        addItemView(infoItem1);
    }

    /**
     * Guarded so a row built before initView has looked up itemWrapper is dropped instead of
     * throwing.
     */
    private void addItemView(CustomPhoneItemView item) {
        if (itemWrapper != null) {
            itemWrapper.addView(item);
        }
    }

    private void addCompanyMobileItem() {
        addItem(ItemType.COMPANYMOBILE);
    }

    /**
     * Configures a row by type. Informational rows have no arrow, phone rows are highlighted and
     * dial on tap, and Details shows an arrow and opens the full profile. Other types keep the
     * view's defaults.
     */
    private void setupItemView(final ItemType type, CustomPhoneItemView itemView) {
        switch (type) {
            case SEX:
            case ADDRESS:
            case POSITION:
            case COMPANY_NAME:
            case DEPARTMENT:
                itemView.setItemArrowVisibility(View.GONE);
                break;
            case MOBILE:
            case SHORTMOBILE:
            case PHONE:
            case SHORTPHONE:
            case COMPANYMOBILE:
                // phone number items dial the number on click
                itemView.setItemArrowVisibility(View.GONE);
                itemView.highlightContent();
                itemView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhoneItemClick(type);
                    }
                });
                break;
            case DETAILS:
                itemView.setItemArrowVisibility(View.VISIBLE);
                itemView.setItemArrowDrawable(R.drawable.arrow_right_icon);
                itemView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the loaded profile; if the tap happens before loading finishes,
                        // userInfo is still null here.
                        UserInfoActivity.launch(mContext, userInfo, true);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Records the outcome of a finished call as a chat message to this contact; nothing happens
     * before the profile has loaded.
     */
    private void sendCallResultMessage(String phoneState,int resultType) {
        if (userInfo == null) {
            return;
        }
        String imUserId = getItemValue(ItemType.IM_USER_ID);
        String realName = getItemValue(ItemType.USERNAME);
        User user = BaseApplication.getInstance().mLoginUser;
        // resultType 1 maps to message type 29, and any other value maps to 30.
        int type = resultType == 1 ? 29 : 30;
        if (user != null) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(type);
            chatMessage.setContent(phoneState);
            // Arguments in order: the login user's id, the contact's IM id, the contact's userId
            // field, display name and portrait URL, matching saveOutgoingMessage's parameters by
            // position.
            saveOutgoingMessage(chatMessage, BaseApplication.getInstance().mLoginUser.getUserId(), imUserId, userId, realName,getItemValue(ItemType.PORTRAIT));
        } else {
            Log.e("yang","personMaillistActivity user == null ");
        }
    }

    /**
     * Despite their names, userId here is the login user's id, fromimUserId is the contact's IM
     * id, and toimUserId is the contact's userId, as passed by sendCallResultMessage.
     */
    private void saveOutgoingMessage(ChatMessage chatMessage, String userId,
                                     String fromimUserId, String toimUserId, String realName,String userImg) {
        // Without a bound service the message is neither saved nor sent.
        if (coreService == null) {
            return;
        }
        chatMessage.setFromUserId(BaseApplication.getLogin().getInfoBean().getImUserId());
        chatMessage.setFromUserInfoId(BaseApplication.getInstance().mLoginUser.getUserId());
        int strTime = TimeUtils.sk_time_current_time();
        chatMessage.setTimeSend(strTime);

        TanX.Log(chatMessage.toJsonString(false));
        // A random UUID with its dashes removed gives a 32-character packet id; for example, a
        // 36-character UUID string loses its four dashes.
        String packetId = UUID.randomUUID().toString();
        packetId = packetId.replaceAll("-", "");
        chatMessage.setPacketId(packetId);
        chatMessage.setFromUserName(BaseApplication.getLogin().getImUserName());
        chatMessage.setToProfileImg(userInfo.getProfileImg());
        chatMessage.setToUserInfoId(toimUserId);
        chatMessage.setFromProfileImg(userImg);
        // A conversation entry is created only when none exists for this user/contact pair, so
        // repeated calls do not create duplicates.
        if (FriendDao.getInstance().getFriend(userId, fromimUserId) == null) {
            FriendDao.getInstance().createChatFriend(userId, fromimUserId, toimUserId, realName, chatMessage.getContent(),
                    chatMessage.getToProfileImg(), 0);

        }

        // The message is stored locally before being handed to the service for delivery.
        ChatMessageDao.getInstance()
                .saveNewSingleChatMessage(userId, fromimUserId, chatMessage, false);
        coreService.sendChatMessage(fromimUserId, chatMessage);
    }

    /**
     * Row types with their display labels; the label is the left-hand text of each row, and
     * Details has an empty label.
     */
    public enum ItemType {
        PORTRAIT("头像"), USERNAME("用户名"), SEX("性别"), ADDRESS("地区"), MOBILE("手机号"), SHORTMOBILE(
                "手机短号"), PHONE("固话号码"), SHORTPHONE("固话短号"), IMUSERNAME("IM用户名"), POSITION("岗位"), COMPANYMOBILE("公司手机"), IM_USER_ID(
                "IM用户id"), COMPANY_NAME("公司名称"), DEPARTMENT("部门"), DETAILS("");
        private String name;

        ItemType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are shared across the whole process, so a changed label applies to every
         * later use of that type.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Keeps coreService in step with the binding made in onInfoLoaded.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is cast to CoreService's own binder type to reach the service instance;
            // this works only for a service bound in this process.
            coreService = ((CoreService.CoreServiceBinder) rawBinder).getService();
            // Clears any pending notification for this contact once both the service and the
            // profile are available.
            if (coreService != null && userInfo != null) {
                coreService.removeNotification(userInfo.getImUserId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes saveOutgoingMessage skip sending until the service is
            // bound again.
            coreService = null;
        }
    };
}
