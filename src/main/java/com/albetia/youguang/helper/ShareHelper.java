/*
 * Turns a ShareContentEntity into ShareSDK ShareParams for Sina Weibo, WeChat, WeChat Moments and
 * QQ, then hands them to the matching platform's share call, or opens an in-app screen with the
 * entity as an Intent extra. The entity's share type picks which fields are copied. Image shares
 * prefer a local path over a URL, webpage shares add title, link, text and image URL, and text
 * shares copy title and text. share2 and share3 dispatch on a platform type string; share3 can
 * also route to the posting and contacts screens, so it takes a Context. Callers share one lazily
 * created instance, which holds no other state.
 */
package com.albetia.youguang.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.im.ui.circle.SendShuoshuoActivity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.util.LogUtils;

/**
 * 分享模块的帮助类
 */
public class ShareHelper {

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ShareHelper() {}

    /**
     * Checks the field before and after taking the lock; once it is set, later calls return it
     * without locking.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    private static ShareHelper instance = null;
    private static final Object lock = new Object();


    /**
     * 分享到新浪微博
     */
    public void shareToSinaWeibo(ShareContentEntity contentEntity){
        // A null entity is ignored silently; each share method and screen opener begins with the
        // same check.
        if(contentEntity==null)return;
        LogUtils.Logger.info("ShareHelper"," showToSinaWeibo contentEntity="+contentEntity);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Weibo gets no separate link field here, so the link is appended straight onto the title:
        // title "News" and url "u" give text "Newsu" with no separator, and the entity's own text
        // is not used in that case.
        if(TextUtils.isEmpty(contentEntity.getUrl())){
            sp.setText(contentEntity.getText());
        }else {
            // 分享标题后面加上网址
            sp.setText(contentEntity.getTitle() + contentEntity.getUrl());
        }
        //分享图片，可以传Url路径和文件路径，只能选其一
        switch (contentEntity.getShareType()) {
            // When both are set, the local path wins and the image URL is ignored.
            case Platform.SHARE_IMAGE:
                if(!TextUtils.isEmpty(contentEntity.getImagePath())){
                    sp.setImagePath(contentEntity.getImagePath());
                }else if(!TextUtils.isEmpty(contentEntity.getImageUrl())){
                    sp.setImageUrl(contentEntity.getImageUrl());
                }
                break;
            // Webpage shares attach only the image URL; other types, such as text, add no image
            // and keep only the text set above.
            case Platform.SHARE_WEBPAGE:
                if(!TextUtils.isEmpty(contentEntity.getImageUrl())) {
                    sp.setImageUrl(contentEntity.getImageUrl());
                }
                break;
        }

        // The share call is made whichever case matched, including when none did.
        Platform qzone = ShareSDK.getPlatform(SinaWeibo.NAME);
        qzone.share(sp);
    }

    /**
     * 分享到微信
     */
    public  void shareToWechat(ShareContentEntity contentEntity){
        if(contentEntity==null)return;
        LogUtils.Logger.info("ShareHelper"," showToWechat contentEntity="+contentEntity);
        Platform.ShareParams sp = new Platform.ShareParams();
        //分享图片，可以传Url路径和文件路径，只能选其一
        switch (contentEntity.getShareType()) {
            // As for Weibo, a local image path takes priority over an image URL.
            case Platform.SHARE_IMAGE:
                if(!TextUtils.isEmpty(contentEntity.getImagePath())){
                    sp.setImagePath(contentEntity.getImagePath());
                }else if(!TextUtils.isEmpty(contentEntity.getImageUrl())){
                    sp.setImageUrl(contentEntity.getImageUrl());
                }
                break;
            // All four webpage fields are copied without empty checks, so null values reach
            // ShareSDK as they are.
            case Platform.SHARE_WEBPAGE:
                sp.setTitle(contentEntity.getTitle());
                sp.setUrl(contentEntity.getUrl());
                sp.setText(contentEntity.getText());
                sp.setImageUrl(contentEntity.getImageUrl());
                break;
            // Text shares carry only title and text.
            case Platform.SHARE_TEXT:
                sp.setTitle(contentEntity.getTitle());
                sp.setText(contentEntity.getText());
                break;
        }
        // 设置分享类型
        sp.setShareType(contentEntity.getShareType());

        // The share type set just above tells WeChat which of the copied fields to use; it is set
        // even for types no case handled.
        Platform qzone = ShareSDK.getPlatform(Wechat.NAME);
        qzone.share(sp);
    }

    /**
     * 分享到微信朋友圈
     */
    public  void shareToWechatMoments(ShareContentEntity contentEntity){
        // Same field mapping as shareToWechat; only the platform name taken at the end differs.
        if(contentEntity==null)return;
        LogUtils.Logger.info("ShareHelper"," showToWechatMoments contentEntity="+contentEntity);
        Platform.ShareParams sp = new Platform.ShareParams();
        //分享图片，可以传Url路径和文件路径，只能选其一
        switch (contentEntity.getShareType()) {
            case Platform.SHARE_IMAGE:
                if(!TextUtils.isEmpty(contentEntity.getImagePath())){
                    sp.setImagePath(contentEntity.getImagePath());
                }else if(!TextUtils.isEmpty(contentEntity.getImageUrl())){
                    sp.setImageUrl(contentEntity.getImageUrl());
                }
                break;
            case Platform.SHARE_WEBPAGE:
                sp.setTitle(contentEntity.getTitle());
                sp.setUrl(contentEntity.getUrl());
                sp.setText(contentEntity.getText());
                sp.setImageUrl(contentEntity.getImageUrl());
                break;
            case Platform.SHARE_TEXT:
                sp.setTitle(contentEntity.getTitle());
                sp.setText(contentEntity.getText());
                break;
        }
        // 设置分享类型
        sp.setShareType(contentEntity.getShareType());

        Platform qzone = ShareSDK.getPlatform(WechatMoments.NAME);
        qzone.share(sp);
    }

    /**
     * 分享到QQ
     */
    public  void shareToQQ(ShareContentEntity contentEntity){
        if(contentEntity==null)return;
        LogUtils.Logger.info("ShareHelper"," showToQQ contentEntity="+contentEntity);
        Platform.ShareParams sp = new Platform.ShareParams();
        //分享图片，可以传Url路径和文件路径，只能选其一
        switch (contentEntity.getShareType()) {
            case Platform.SHARE_IMAGE:
                if(!TextUtils.isEmpty(contentEntity.getImagePath())){
                    sp.setImagePath(contentEntity.getImagePath());
                }else if(!TextUtils.isEmpty(contentEntity.getImageUrl())){
                    sp.setImageUrl(contentEntity.getImageUrl());
                }
                break;
            case Platform.SHARE_WEBPAGE:
                sp.setTitle(contentEntity.getTitle());
                // QQ receives the link through the title URL field, read from getTitleUrl rather
                // than getUrl.
                sp.setTitleUrl(contentEntity.getTitleUrl());
                sp.setText(contentEntity.getText());
                sp.setImageUrl(contentEntity.getImageUrl());
                break;
            case Platform.SHARE_TEXT:
                // For text the switch only shows this toast, and the share call below still runs
                // with no fields set.
                Toast.makeText(BaseApplication.getAppContext(),"不支持纯文本分享",Toast.LENGTH_SHORT).show();
                break;
        }

        Platform qzone = ShareSDK.getPlatform(QQ.NAME);
        qzone.share(sp);
    }

    /**
     * 打开发说说界面,需传递内容过去
     */
    public  void openShuoshuo(Context context, ShareContentEntity entity){
        // The entity is handed to the posting screen as an extra under the key
        // "ShareContentEntity".
        if(entity==null)return;
        Intent intent=new Intent();
        intent.setClass(context, SendShuoshuoActivity.class);
        intent.putExtra("ShareContentEntity",entity);
        context.startActivity(intent);
    }

    /**
     * 打开通讯录界面
     */
    public  void openAddress(Context context, ShareContentEntity entity){
        if(entity==null)return;
        Intent intent=new Intent();
        intent.setClass(context, AddressActivity.class);
        // Sets operateType to 1 together with the entity extra.
        intent.putExtra("operateType",1);
        intent.putExtra("ShareContentEntity",entity);
        context.startActivity(intent);
    }

    /**
     * 分享到第三方平台，第三方平台包括QQ，微信，新浪微博
     * @param entity 分享参数实体
     */
    public void share2(SharePlatformEntity entity) {
        // Matching is exact and case-sensitive; a null or unknown type does nothing.
        if(entity==null) return;
        if(TextUtils.equals("QQ", entity.getType())){
            shareToQQ(entity.getShareContentEntity());
        }else if(TextUtils.equals("SinaWeibo", entity.getType())){
            shareToSinaWeibo(entity.getShareContentEntity());
        }else if(TextUtils.equals("Wechat", entity.getType())){
            shareToWechat(entity.getShareContentEntity());
        }else if(TextUtils.equals("WechatMoments", entity.getType())){
            shareToWechatMoments(entity.getShareContentEntity());
        }
    }

    /**
     * 分享到第三方平台（QQ，微信，新浪微博），或打开发说说、通讯录界面
     * @param entity 分享参数实体
     */
    public void share3(Context context, SharePlatformEntity entity) {
        // Same platform dispatch as share2, plus "businessCircle" for the posting screen and
        // "Contacts" for the contacts screen. Only those two use the Context.
        if(entity==null) return;
        if(TextUtils.equals("QQ", entity.getType())){
            shareToQQ(entity.getShareContentEntity());
        }else if(TextUtils.equals("SinaWeibo", entity.getType())){
            shareToSinaWeibo(entity.getShareContentEntity());
        }else if(TextUtils.equals("Wechat", entity.getType())){
            shareToWechat(entity.getShareContentEntity());
        }else if(TextUtils.equals("WechatMoments", entity.getType())){
            shareToWechatMoments(entity.getShareContentEntity());
        }else if(TextUtils.equals("businessCircle", entity.getType())){
            openShuoshuo(context, entity.getShareContentEntity());
        }else if(TextUtils.equals("Contacts", entity.getType())){
            openAddress(context, entity.getShareContentEntity());
        }
    }
}
