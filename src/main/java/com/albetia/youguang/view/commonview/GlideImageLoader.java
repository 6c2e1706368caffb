/*
 * Banner image loader: an ADEntity is loaded by its image url, and any other path object, such as
 * a url string, is passed straight to Glide.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.widget.ImageView;

import com.albetia.youguang.model.ADEntity;
import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the banner's images (ADEntity or plain urls) with Glide.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Object source = path instanceof ADEntity ? ((ADEntity) path).getImgUrl() : path;
        Glide.with(context).load(source).into(imageView);
    }
}
