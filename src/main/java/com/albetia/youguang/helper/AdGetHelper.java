/*
 * Fetches one advertisement from a server, remembers its image address, link and title in shared
 * preferences, and later shows the remembered image. fetchAd sends a tagged GET through
 * VolleyManager, parses the JSON with Gson, checks the header code, takes the first body entry,
 * passes it to updateAdInfo and then notifies the listener. updateAdInfo writes a new image
 * address only after Glide has finished loading that bitmap, so hasImageUrl and showAdToImageView
 * read an address whose image has already been fetched once. One shared instance and one listener
 * field serve every call.
 */
package com.albetia.youguang.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.model.ADBean;
import com.albetia.youguang.model.ADEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdGetHelper {

    /**
     * Monitor used by clearInstance.
     */
    private static final Object lock = new Object();
    private static AdGetHelper instance;

    private AdGetHelper() {

    }

    /**
     * Creates the instance on first use and returns the same object afterwards, until
     * clearInstance sets it back to null.
     */
    public static AdGetHelper getInstance() {
        if (instance == null) {
            synchronized (AdGetHelper.class) {
                if (instance == null) {
                    instance = new AdGetHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Read when a response arrives, so a listener set after fetchAd but before the reply still
     * gets notified; a new setListener replaces the previous one.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(ADEntity adEntity);

        void onError();
    }

    public void fetchAd() {

        // Without a network the method returns before sending anything, and the listener gets
        // neither onSuccess nor onError.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String url = "https://apps.epipe.cn/member/v3/content/show/index";

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("locationId", "20");
        // The tag GET_ADVERTISEMENT is what cancelRequest uses to cancel this request.
        VolleyManager.getInstance().get(url, params, "GET_ADVERTISEMENT", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onSucceed(String response) {
                Logger.log("ADGetHelper", "GET_ADVERTISEMENT 发送成功" + " response~" + response);
                ADBean adBean = new Gson().fromJson(response, ADBean.class);
                Logger.log("ADGetHelper", "adBean~" + adBean);
                // The code arrives as a string; a missing or non-numeric value is reported through
                // onError.
                int code;
                try {
                    code = Integer.parseInt(adBean.getH().getCode());
                } catch (NullPointerException | NumberFormatException e) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }
                if (code != 200) {
                    if (listener != null) {
                        listener.onError();
                    }
                } else {
                    // Only the first entry is used; a null or empty list yields a new, empty
                    // ADEntity, which still goes through updateAdInfo and onSuccess.
                    List<ADEntity> ads = adBean.getB();
                    ADEntity adEntity = new ADEntity();
                    if (ads != null && ads.size() > 0) {
                        adEntity = ads.get(0);
                    }
                    // 更新数据
                    updateAdInfo(adEntity);

                    // Called as soon as updateAdInfo returns, so a changed image may still be
                    // loading and preferences may still hold the previous ad.
                    if (listener != null) {
                        listener.onSuccess(adEntity);
                    }
                }
            }
        });

    }

    /**
     * A non-empty address is stored only from the image-load callback in updateAdInfo, so true
     * means that image was loaded at least once.
     */
    public boolean hasImageUrl() {
        String imgUrl = (String) SpUtil.get(BaseApplication.getAppContext(), "AD_Image_url", "");
        return !TextUtils.isEmpty(imgUrl);
    }

    public void cancelRequest() {
        VolleyManager.getInstance().cancelRequests("GET_ADVERTISEMENT");
    }


    public String getExternalTitle() {
        return (String) SpUtil.get(BaseApplication.getAppContext(), "ad_external_title", "");
    }

    public String getExternalUrl() {
        return (String) SpUtil.get(BaseApplication.getAppContext(), "AD_External_URL", "");
    }

    /**
     * For example, with "a.png" stored and "b.png" received, b.png is loaded and all three keys
     * are written when the bitmap is ready; if that load never completes, the old values stay. If
     * the address is unchanged, only link and title are rewritten.
     */
    private void updateAdInfo(ADEntity adEntity) {
        Logger.log("ADGetHelper", "UpdateADInfo adEntity=" + adEntity);
        if (adEntity == null) {
            return;
        }
        // 已经存下来的广告图片地址
        String imgUrl = (String) SpUtil.get(BaseApplication.getAppContext(), "AD_Image_url", "");
        Logger.log("ADGetHelper", "imgurl=" + imgUrl);
        // 图片地址变化时先加载新图片再保存，否则只更新链接和标题
        if (!TextUtils.equals(adEntity.getImgUrl(), imgUrl)) {
            final String url = adEntity.getImgUrl();
            if (!TextUtils.isEmpty(url)) {
                RequestBuilder<Bitmap> load = Glide.with(BaseApplication.getAppContext())
                        .asBitmap()
                        .load(url);
                // Link and title are written together with the image address here, so the three
                // keys change as one set.
                load.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Logger.log("ADGetHelper", "图片加载完毕");
                        SpUtil.put(BaseApplication.getAppContext(), "AD_Image_url", adEntity.getImgUrl());
                        SpUtil.put(BaseApplication.getAppContext(), "AD_External_URL", adEntity.getUrl());
                        SpUtil.put(BaseApplication.getAppContext(), "ad_external_title", adEntity.getTitle());
                    }
                });
            } else {
                // An empty new address clears the stored image, making hasImageUrl false, while
                // the old link and title are left in place.
                SpUtil.put(BaseApplication.getAppContext(), "AD_Image_url", "");
            }
        } else {
            SpUtil.put(BaseApplication.getAppContext(), "AD_External_URL", adEntity.getUrl());
            SpUtil.put(BaseApplication.getAppContext(), "ad_external_title", adEntity.getTitle());
        }
    }

    /**
     * Loads the stored image asynchronously into the view; if no address is stored the view is
     * left untouched.
     */
    public void showAdToImageView(final ImageView imageView) {
        String imgUrl = (String) SpUtil.get(BaseApplication.getAppContext(), "AD_Image_url", "");
        Logger.log("ADGetHelper", "showADToImageView imgurl=" + imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestManager requestManager = Glide.with(BaseApplication.getAppContext());
            // Caches both the source data and the decoded image on disk for the RequestManager of
            // the application context.
            requestManager.setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Bitmap> load = requestManager
                    .asBitmap()
                    .load(imgUrl);
            load.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * 释放资源
     */
    public static void clearInstance() {
        // The next getInstance call creates a fresh instance with no listener.
        synchronized (lock) {
            instance = null;
        }
    }
}
