/*
 * Home tab built on BaseWebViewFragment. When logged in, it puts a child HomeLoggedInFragment in
 * the web container and shows the scan button; when logged out, it shows the web page and a login
 * link. initHeader swaps the header, then runs releaseWebView and initEvent. releaseWebView runs
 * again on each login or logout event from EventBus, which is registered in onCreate and
 * unregistered in onRelease. The header buttons open the message center, search, voice search,
 * login or the QR scanner; scanning is gated by camera permission, and its result returns under
 * request code 111.
 */
package com.albetia.youguang.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albetia.youguang.R;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.LoginActivity;
import com.albetia.youguang.activity.MessageCenterActivity;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.activity.VoiceSearchActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ScanResultHandler;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.zxing.ScanQrCodeActivity;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

public class MyHomeFragment extends BaseWebViewFragment {

    /**
     * Page name returned by getPageName and used as the log tag.
     */
    private String tag4 = "MyHomeFragment";

    /**
     * Child fragment shown while logged in.
     */
    private Fragment nestedFragment;

    @Override
    public String getPageName() {
        return tag4;
    }
    @Override
    public void initHeader(){
        headLayout.setVisibility(View.GONE);
        homeHead.setVisibility(View.VISIBLE);
        releaseWebView();
        initEvent();
    }

    /**
     * 根据登录状态显示子页面
     */
    private void releaseWebView(){
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Looking the child up by tag on every call keeps nestedFragment in step with the child
        // fragment manager, even after this fragment is recreated, so the child is not added
        // twice.
        nestedFragment = getChildFragmentManager().findFragmentByTag("nested_fragment_tag");

        // LoginUtil.restoreSavedLogin() picks the branch on every call, which lets this method be
        // rerun after each login change.
        if(LoginUtil.restoreSavedLogin()){
            scanQrLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            if (nestedFragment == null) {
                nestedFragment = new HomeLoggedInFragment();
                // Added to webContainer under the same tag searched for above.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, though the change is then not part of that saved state.
                transaction.add(R.id.webContainer,nestedFragment,"nested_fragment_tag");
                transaction.commitAllowingStateLoss();
            }else {
                transaction.show(nestedFragment);
                transaction.commitAllowingStateLoss();

            }

        }else {
            scanQrLayout.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // The child is hidden rather than removed, so a later login only needs show().
            if (nestedFragment != null) {
                transaction.hide(nestedFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The message entry and the message button behave the same way: they open the message center
     * when logged in and the login screen otherwise.
     */
    private void initEvent(){
        //消息标题栏跳转
        sysMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginUtil.restoreSavedLogin()){
                    MessageCenterActivity.launch(getActivity());
                }else{
                    LoginActivity.launch(getActivity());
                }
            }
        });
        //消息中心按钮跳转
        sysMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginUtil.restoreSavedLogin()){
                    MessageCenterActivity.launch(getActivity());
                }else{
                    LoginActivity.launch(getActivity());
                }
            }
        });

        //扫一扫
        scanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
        //搜索标题框
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text box and the search icon open the same search page.
                CommonWebViewActivity.launch(getActivity(),"https://apps.sample.example/app-https/5.4.5/#/homeSearch","homeSearch");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewActivity.launch(getActivity(),"https://apps.sample.example/app-https/5.4.5/#/homeSearch","homeSearch");
            }
        });

        //语音转文字
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentVoice = new Intent(getActivity(), VoiceSearchActivity.class);
                startActivity(intentVoice);
            }
        });
        //登录
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(getActivity());
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
         // Refreshes only while the fragment is visible and logged in. In this class the tag is
         // used only for a HomeLoggedInFragment, which is what the cast relies on.
         if(isVisible){//判断是否可见再刷新界面
             if(nestedFragment !=null && LoginUtil.restoreSavedLogin()){
                 ((HomeLoggedInFragment)nestedFragment).refreshData();
             }
         }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Matches the register call in onCreate; without it EventBus keeps a reference to this
        // fragment and keeps delivering login events to it.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //单纯扫码
        if (requestCode == 111) {
            ScanResultHandler.handleScanResult(mActivity, data);
        }
    }

    /**
     * 判断拍照权限
     */
    private void checkCameraPermission() {
        // The scanner starts only after camera permission is granted; a denial just shows a toast.
        com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                Intent intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                startActivityForResult(intent, 111);
            }

            @Override
            public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                ToastUtils.showShortToast(context, "拍照权限被禁止,将无法使用扫码功能");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance() is called only for its side effect; the returned value is discarded.
        VolleyManager.getInstance();
        // Registering enables onEventMainThread below, which EventBus delivers on the main thread,
        // so releaseWebView can change views there.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public String getUrl() {
        return "https://office.sample.example/app/#/home/tuijian?type=0";
    }

    /**
     * Only login success and logout rebuild the page; other actions are ignored.
     */
    public void onEventMainThread(EventBusData eventBusData) {
        if(eventBusData.getAction() == EventBusData.EventAction.LOGIN_SUCCESS
                ||eventBusData.getAction() == EventBusData.EventAction.LOGIN_OUT){//监听登录与未登录状态，刷新界面
            releaseWebView();
        }
    }
    /**
     * 跳转
     * @param pseudoProtocolEntity 伪协议对象
     */
    @Override
    public void onPseudoProtocol(PseudoProtocolEntity pseudoProtocolEntity) {
        LogUtils.Logger.log(tag4,"mProtocolEntity= " + pseudoProtocolEntity);
        // The checks run in order: a newsdetail mark comes first, then any non-empty URL is opened
        // as given. So the icloud, login and dissertation marks take effect only when the URL is
        // null or empty; for example, a dissertation mark with a URL set opens that URL.
        if (TextUtils.equals("newsdetail",pseudoProtocolEntity.getMark())){
            NewsdetailActivity.launch(getActivity(),pseudoProtocolEntity);
        }else if (pseudoProtocolEntity.getUrl() != null && !pseudoProtocolEntity.getUrl().isEmpty()){
            CommonWebViewActivity.launch(getActivity(),pseudoProtocolEntity.getUrl(),pseudoProtocolEntity.getMark());
        } else if (TextUtils.equals("icloud",pseudoProtocolEntity.getMark())){
            //跳转了解更多详情
            CommonWebViewActivity.launch(getActivity(), "https://office.sample.example/app/#/youzhiyun", pseudoProtocolEntity.getMark());
        }else if (TextUtils.equals("login", pseudoProtocolEntity.getMark())) {
            // The login mark opens DailyPaperActivity with a fixed title and the entity's data,
            // not a plain web view.
            DailyPaperActivity.launch(mActivity, "https://apps.sample.example/app-https/5.4.5/#/login", pseudoProtocolEntity.getMark(), "移动办公", pseudoProtocolEntity.getData());
        } else if (TextUtils.equals("dissertation", pseudoProtocolEntity.getMark())) {
            CommonWebViewActivity.launch(getActivity(), "https://wiki.sample.example/app/#/find?type=app", "dissertation");
        }else {
            // The fallback builds the address from a fixed base plus the mark, so the mark "abc"
            // becomes that base followed by "abc".
            CommonWebViewActivity.launch(getActivity(),"https://apps.sample.example/app-https/5.4.5/#/" + pseudoProtocolEntity.getMark(),pseudoProtocolEntity.getMark());
        }
    }
}
