/*
 * Renders the signed-in user's "me" page: a profile header (name, signature, avatar, background),
 * a version row, a cache-size row, and a list of entries that open other screens. onCreate
 * registers with EventBus and builds the message handler. onCreateView inflates and binds the
 * views, marks them created and calls lazyLoad, which reveals the login-only sections, requests
 * user info and scans the cache once a saved login exists. The shared userInfo field is written by
 * the loader callback and by bus events, and refreshUserInfoView draws it. Cache scanning and
 * clearing run on plain threads and report back through MessageHandler with what 0 or 1.
 */
package com.albetia.youguang.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AboutActivity;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.FeedbackActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.MyCollectActivity;
import com.albetia.youguang.activity.PolicyActivity;
import com.albetia.youguang.activity.SecurityActivity;
import com.albetia.youguang.activity.ServiceAppointmentActivity;
import com.albetia.youguang.activity.SettingActivity;
import com.albetia.youguang.activity.UserInfoActivity;
import com.albetia.youguang.db.UpgradeDao;
import com.albetia.youguang.helper.ShareHelper;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.model.UpgradeEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.popup.SharePopup;
import com.albetia.youguang.manager.AppInfo;
import com.albetia.youguang.manager.UpdateChecker;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.FileSizeUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.view.commonview.CustomGroupItemView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.zhy.autolayout.AutoLinearLayout;

public class UserInfoFragment extends BaseFragment {

    /**
     * Set true only after initView has bound every view, so a lazyLoad call before that returns
     * without touching null fields.
     */
    private boolean viewCreated;//是否创建成功
    /**
     * Hosting activity, captured in onCreate and set to null in onDestroy; the loader callback
     * checks it to skip drawing after destruction.
     */
    private Context context;
    /**
     * A MessageHandler that the cache threads post their results to; created in onCreate, so it
     * exists before lazyLoad can start a scan.
     */
    private Handler handler;

    /**
     * Null until the loader or a login event supplies a bean; while null, refreshUserInfoView
     * draws nothing and the profile entry shows a warning instead of opening the editor.
     */
    private UserInfoBean userInfo = null;

    private ViewGroup portraitItem;//头像布局
    private ViewGroup settingWrapper;//登录后可见的布局
    private TextView portraitName;//头像昵称
    private TextView editButton;//编辑按钮
    private TextView signText;//签名
    private ImageView portraitImage;//头像
    private ImageView signBackground;//背景图

    private AutoLinearLayout shareItem;//分享朋友
    private LinearLayout securityItem;//账号安全
    private AutoLinearLayout myCollectItem;//我的收藏
    /**
     * Shown together with settingWrapper and the edit button once a login is known.
     */
    private AutoLinearLayout newLayout;
    private LinearLayout feedbackItem;//问题反馈

    private LinearLayout secretItem;//隐私保护政策
    private LinearLayout updateItem;//下载最新版本
    private LinearLayout aboutItem;//关于我们
    private LinearLayout cloudDiskItem;//云盘
    private LinearLayout appointmentItem;//服务预约

    private CustomGroupItemView cacheTotalItem;//缓存大小
    private CustomGroupItemView currentVersionItem;//当前版本

    /**
     * Created on the first share click and reused afterwards, listener included.
     */
    private SharePopup sharePopup;//分享弹出
    private LinearLayout cleanCacheItem;//清理缓存按钮

    /**
     * Built once in initView, so the clean-cache click can show it without a null check.
     */
    private CommonAlertDialog clearCacheDialog;

    private void initView(View view) {
        portraitItem = view.findViewById(R.id.item_person);
        settingWrapper = view.findViewById(R.id.setting_wapper);
        portraitName = view.findViewById(R.id.portrait_name);
        editButton = view.findViewById(R.id.tv_edit);
        signText = view.findViewById(R.id.tv_my_sign);
        portraitImage = view.findViewById(R.id.portrait_img);
        signBackground = view.findViewById(R.id.iv_sign_bg);
        shareItem = view.findViewById(R.id.item_share);
        securityItem = view.findViewById(R.id.item_security);
        myCollectItem = view.findViewById(R.id.item_my_collect);
        newLayout = view.findViewById(R.id.al_new_layout);
        feedbackItem = view.findViewById(R.id.item_feedback);
        secretItem = view.findViewById(R.id.item_secret);
        updateItem = view.findViewById(R.id.item_update);
        cleanCacheItem = view.findViewById(R.id.item_about_cleanCache);
        aboutItem = view.findViewById(R.id.item_about);
        cacheTotalItem = view.findViewById(R.id.item_cache_total);
        currentVersionItem = view.findViewById(R.id.item_current_version);
        cloudDiskItem = view.findViewById(R.id.ll_cloud_disk);
        appointmentItem = view.findViewById(R.id.ll_sevice_appointment);
        // Must come after the finds above, and setClickListeners dereferences every bound field,
        // so both depend on this order.
        initCacheDialog();
        setClickListeners();
    }

    @Override
    protected void lazyLoad() {
        // Both flags must hold: viewCreated guards the view fields, and isVisible, kept by the
        // base class, holds back network and disk work until the page is shown.
        if (viewCreated && isVisible) {
            LogUtils.Logger.log("UserInfoFragment", "lazyLoad");
            // Without a saved login the login-only sections keep their layout visibility and
            // neither request nor scan starts.
            if (LoginUtil.restoreSavedLogin()) {
                settingWrapper.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                // The user request and the cache scan run concurrently and each reports back on
                // its own.
                requestUserInfo();
                loadCacheSize();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus stops delivering to this fragment
        // once it is gone.
        de.greenrobot.event.EventBus.getDefault().register(this);
        this.context = getActivity();
        this.handler = new MessageHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.Logger.log("UserInfoFragment", "onCreateView()");
        // Inflated with a null root, so the layout's root parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_person, null);
        initView(view);
        // Set after initView so the lazyLoad call below sees bound views.
        viewCreated = true;
        lazyLoad();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Clearing this makes a late loader callback keep the bean but skip redrawing.
        context = null;
    }

    /**
     * EventBus calls this on the main thread, so views are updated directly; the msg type depends
     * on the action: a UserInfoBean for EDITUSERINFO and a String for EDITMOBILE and
     * EDITBACKGROUND.
     */
    public void onEventMainThread(EventBusData eventBusDate) {
        if (eventBusDate.getAction() == EventBusData.EventAction.EDITUSERINFO) {//修改用户信息
            userInfo = (UserInfoBean) eventBusDate.getMsg();
            refreshUserInfoView();
        } else if (eventBusDate.getAction() == EventBusData.EventAction.LOGIN_SUCCESS) {//登录成功
            // The bean cached on the application is drawn first for an immediate header; the
            // request below runs either way, so a missing cached bean is still filled when the
            // response arrives.
            if (BaseApplication.getLogin() != null && BaseApplication.getLogin().getInfoBean() != null) {
                userInfo = BaseApplication.getLogin().getInfoBean();
                refreshUserInfoView();
            }
            requestUserInfo();
        } else if (eventBusDate.getAction() == EventBusData.EventAction.EDITMOBILE) {//修改手机号
            String mobile = (String) eventBusDate.getMsg();
            // Only the held bean is patched; no view is redrawn here.
            if (userInfo != null) {
                userInfo.setMobile(mobile);
            }
        } else if (eventBusDate.getAction() == EventBusData.EventAction.EDITBACKGROUND) {
            String background = (String) eventBusDate.getMsg();
            if (userInfo != null) {
                userInfo.setBackground(background);
            }
            // The background is loaded even when no bean is held; placeholder and error both use
            // sign_bg, so an empty or failing URL shows the default image.
            com.bumptech.glide.RequestManager req = com.bumptech.glide.Glide.with(context);
            req.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.mipmap.sign_bg)
                    .error(R.mipmap.sign_bg));
            req.load(background).into(signBackground);
        }
    }

    public void showSharePop(View view) {

        // Only the first call builds the popup and attaches the listener; later calls just show it
        // again.
        if (sharePopup == null) {
            sharePopup = new SharePopup(context);

            sharePopup.setItemClickListener(new SharePopup.ShareItemClickListener() {
                @Override
                public void itemClick(final SharePlatformEntity platformEntity) {
                    // The share content is the same fixed title, text, links and image for every
                    // platform; only the chosen platform entity differs.
                    sharePopup.dismiss();
                    LogUtils.Logger.log("UserInfoFragment", "platformEntity=" + platformEntity);

                    ShareContentEntity shareContentEntity = new ShareContentEntity();
                    shareContentEntity.setTitle("推荐一个好平台");
                    shareContentEntity.setText("中国管道产业互联网平台");
                    shareContentEntity.setTitleUrl("https://www.platform.example/loading.html");
                    shareContentEntity.setUrl("https://www.platform.example/loading.html");
                    shareContentEntity.setImageUrl("https://cdn.platform.example/ic_launcher.png");
                    platformEntity.setShareContentEntity(shareContentEntity);

                    ShareHelper.getInstance().share2(platformEntity);
                }
            });
        }
        // The anchor view only supplies the window; the popup is centred with zero offsets.
        sharePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void refreshVersionInfo() {
        // The flag defaults to false when never stored. Example: true shows the tip icon and
        // "新版本可用"; false with version name 5.4.5 shows "V5.4.5   当前最新".
        boolean newversion = (boolean) SpUtil.get(BaseApplication.getAppContext(), "newversion", false);

        currentVersionItem.setTipIconVisibility(newversion ? View.VISIBLE : View.GONE);

        if (newversion) {
            currentVersionItem.setItemContent("新版本可用");
        } else {
            String versionStr = AppInfo.getVersionName(context);
            currentVersionItem.setItemContent("V" + versionStr + "   当前最新");
        }

    }

    /**
     * 查找缓存大小
     */
    private void loadCacheSize() {

        // Measuring the cache means walking files, so it runs off the main thread; the size string
        // travels as a what-0 message and MessageHandler writes it into cacheTotalItem.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String totalSize = FileSizeUtils.getTotalCacheSize(BaseApplication.getAppContext());
                    Message message = Message.obtain();
                    message.obj = totalSize;
                    message.what = 0;
                    handler.sendMessage(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 请求用户对象
     */
    private void requestUserInfo() {
        // A new loader is made on every call and nothing cancels earlier ones, so whichever
        // callback arrives last sets userInfo.
        UserInfoLoader userInfoLoader = new UserInfoLoader();
        userInfoLoader.setCallback(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onInfoLoaded(UserInfoBean user) {
                // The bean is stored even when context is null; only the redraw is skipped.
                userInfo = user;
                if (context == null) {
                    return;
                }
                refreshUserInfoView();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onAccesstokenError() {
                // A rejected access token ends the login through LoginUtil.
                LoginUtil.logout(context);
            }
        });
        userInfoLoader.fetchCurrentUserInfo();
    }

    /**
     * 生成缓存对话框
     */
    private void initCacheDialog() {
        // Uses the activity context stored in onCreate, which is why initView must run after
        // onCreate.
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(context);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Clearing runs on its own thread; on success a what-1 message is posted 500 ms
                // later, and the handler toasts and rescans so the row shows the size after
                // clearing. A failure is only printed, with no toast and no rescan.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileSizeUtils.clearCache(BaseApplication.getAppContext(), AppCommonUtil.getCacheDirPath());
                            handler.sendEmptyMessageDelayed(1, 500);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        builder.setTitle("是否清除缓存?");
        clearCacheDialog = builder.create();
    }

    /**
     * Each view gets its own listener instance, but every one routes through
     * ItemClickListener.onClick by view id, so a view added here needs a matching case there.
     */
    private void setClickListeners() {
        portraitItem.setOnClickListener(new ItemClickListener());
        shareItem.setOnClickListener(new ItemClickListener());
        securityItem.setOnClickListener(new ItemClickListener());
        secretItem.setOnClickListener(new ItemClickListener());
        aboutItem.setOnClickListener(new ItemClickListener());
        cleanCacheItem.setOnClickListener(new ItemClickListener());
        myCollectItem.setOnClickListener(new ItemClickListener());
        updateItem.setOnClickListener(new ItemClickListener());
        feedbackItem.setOnClickListener(new ItemClickListener());
        cloudDiskItem.setOnClickListener(new ItemClickListener());
        appointmentItem.setOnClickListener(new ItemClickListener());
        settingWrapper.setOnClickListener(new ItemClickListener());
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfoView() {
        // The display name falls back from name to userName to mobile; if all three are empty the
        // previous text stays. Example: name "" and userName "abc" shows "abc". The application's
        // userName is set from getName() even when that is empty.
        if (userInfo != null) {
            BaseApplication.getInstance().userName = userInfo.getName();
            String name = userInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                portraitName.setText(name);
            } else {
                name = userInfo.getUserName();
                if (!TextUtils.isEmpty(name)) {
                    portraitName.setText(name);
                } else {
                    name = userInfo.getMobile();
                    if (!TextUtils.isEmpty(name)) {
                        portraitName.setText(name);
                    }
                }
            }

            String sign = userInfo.getSign();
            // An empty signature shows the placeholder "个性签名".
            if (TextUtils.isEmpty(sign)) {
                signText.setText("个性签名");
            } else {
                signText.setText(userInfo.getSign());
            }

            String profileImg = userInfo.getProfileImg();
            // The avatar goes through loadPortrait, which uses the application context, while the
            // background below uses the fragment's context.
            loadPortrait(profileImg);

            com.bumptech.glide.RequestManager req = com.bumptech.glide.Glide.with(context);
            req.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.mipmap.sign_bg)
                    .error(R.mipmap.sign_bg));
            req.load(userInfo.getBackground()).into(signBackground);

            // Revealed here as well, so a login arriving by event shows these sections even when
            // lazyLoad skipped them earlier.
            settingWrapper.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);

            // The version row is redrawn every time the user info is.
            refreshVersionInfo();
        }

    }

    /**
     * 查找最新版本
     */
    private void checkUpdate() {
        LogUtils.Logger.log("UserInfoFragment", "下载最新版本");
        // Reads the same flag as refreshVersionInfo; when it is set but no UpgradeEntity is
        // stored, nothing happens and no toast appears.
        boolean newversion = (boolean) SpUtil.get(BaseApplication.getAppContext(), "newversion", false);
        if (newversion) {
            UpgradeDao dao = new UpgradeDao(BaseApplication.getAppContext());
            UpgradeEntity appInfo = dao.queryUpgradeEntity();
            if (appInfo != null) {
                LogUtils.Logger.log("UserInfoFragment", "UpgradeEntity version" + appInfo.getVersion());
                UpdateChecker u = new UpdateChecker(context);
                u.startDownload(appInfo);
            }
        } else {
            ToastUtils.show(context, "已是最新版本");
        }
    }

    /**
     * 设置头像
     */
    private void loadPortrait(String portraitStr) {
        // The processing parameters are appended to whatever string comes in; a failed load shows
        // the default face.
        LogUtils.Logger.log("UserInfoFragment", "url=" + portraitStr);
        // 缩略图、去除元信息、压缩并转为webp
        String tempurl = portraitStr + "?imageMogr2/thumbnail/500x/strip/quality/50/format/webp";
        LogUtils.Logger.log("UserInfoFragment", "tempurl=" + tempurl);
        // CircleCrop is applied on top of the placeholder and error defaults, giving a round
        // avatar.
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        com.bumptech.glide.RequestManager req = com.bumptech.glide.Glide.with(BaseApplication.getAppContext());
        req.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.portrait_default_face)
                .error(R.drawable.portrait_default_face));
        com.bumptech.glide.RequestBuilder<Drawable> builder = req.load(tempurl);
        builder.apply(options);
        builder.into(portraitImage);
    }

    /**
     * 0：显示缓存大小；1：缓存已清理
     */
    private static class MessageHandler extends WeakHandler<UserInfoFragment> {
        public MessageHandler(UserInfoFragment owner) {
            super(owner);
        }

        @Override
        public void onMessage(final UserInfoFragment mFragment, final Message msg) {
            // Returns when the fragment is no longer available, so late thread results are
            // dropped.
            if (mFragment == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // The obj is the String set in loadCacheSize.
                    final String totalSize = (String) msg.obj;
                    mFragment.cacheTotalItem.setItemContent(totalSize);
                    break;
                }

                case 1:
                    // Sent by the clearing thread; the rescan replaces the old size in the row.
                    ToastUtils.show(BaseApplication.getAppContext(), "缓存已清理");
                    mFragment.loadCacheSize();
                    break;
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                //我的收藏
                case R.id.item_my_collect:
                    // The collection and policy pages each get a web address, a key and a title.
                    MyCollectActivity.launch(context, "https://apps.platform.example/app-https/5.4.5/#/myCollection", "myCollection", "我的收藏");
                    break;

                //问题反馈
                case R.id.item_feedback:
                    FeedbackActivity.launch(getActivity());
                    break;

                //隐私保护政策
                case R.id.item_secret:
                    PolicyActivity.launch(context, "https://apps.platform.example/app-https/5.4.5/#/registertext", "registertext", "隐私保护政策");
                    break;

                //下载最新版本
                case R.id.item_update:
                    checkUpdate();
                    break;

                //关于我们
                case R.id.item_about:
                    AboutActivity.launch(context);
                    break;

                //个人基本资料
                case R.id.item_person:
                    // Login is checked again on each click; without one the login screen opens and
                    // nothing else happens.
                    if (!LoginUtil.restoreSavedLogin()) {
                        LogUtils.Logger.log("UserInfoFragment", "未登录");
                        LoginActivity.launch(context);
                        return;
                    }
                    if (userInfo != null) {
                        UserInfoActivity.launch(context, userInfo);
                    } else {
                        ToastUtils.showWarning(context, "未获取到个人信息");
                    }
                    break;

                //账号安全
                case R.id.item_security:
                    // Security and settings receive userInfo as held, which can still be null
                    // here.
                    SecurityActivity.launch(context, userInfo);
                    break;

                //分享朋友
                case R.id.item_share:
                    // The share popup is anchored to the profile header.
                    showSharePop(portraitItem);
                    break;

                //清理缓存
                case R.id.item_about_cleanCache:
                    // Confirming runs the clearing thread set up in initCacheDialog.
                    clearCacheDialog.show();
                    break;
                //云盘
                case R.id.ll_cloud_disk:
                    CloudDiskActivity.launch(context);
                    break;
                //服务预约
                case R.id.ll_sevice_appointment:
                    ServiceAppointmentActivity.launch(context);
                    break;
                //设置
                case R.id.setting_wapper:
                    SettingActivity.launch(context, userInfo);
                    break;
            }
        }
    }
}
