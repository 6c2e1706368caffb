/*
 * Shows one image in a zoomable view: it first checks whether the full image is already in Glide's
 * cache, and if it is not and the image is large, it loads a reduced version and offers a button
 * to fetch the full one. Instances come from newInstance, which stores the URL and size as
 * arguments that onCreate reads back. onCreateView binds the views and passes a cache-only lookup
 * to a_2.a().a(...). That lookup always ends in onImageLoaded, which picks a URL on the UI thread
 * and calls loadImage. loadImage downloads the file through Glide and shows it when ready; a long
 * press opens a popup whose save button stores the image after a storage-permission check.
 */
package com.albetia.youguang.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.popup.TakePhotoPopup;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.FileSizeUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.loadingView.Loading;
import com.lcw.library.imagepicker.d.a_2;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片预览
 */
public class ImagePreviewFragment extends Fragment {

    /**
     * 图片的URL
     */
    private String imageUrl;
    /**
     * Size passed to newInstance; it chooses between reduced and full loading, and its formatted
     * value is shown on the original-image button.
     */
    private int imageSize;
    /**
     * 图片控件
     */
    private SubsamplingScaleImageView photoView;

    /**
     * Button that loads the full image; only a successful load with isOriginal true makes it
     * visible.
     */
    private TextView originalImageText;
    /**
     * 上下文引用
     */
    private Context context;


    private Loading loadingView;

    /**
     * 菜单
     */
    private TakePhotoPopup popupMenu;

    /**
     * A long press opens the save menu; returning false leaves the event unconsumed.
     */
    private void initEvent() {
        //长按监听
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(v);
                return false;
            }
        });

        originalImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button first matters because the full load runs with isOriginal
                // false, which keeps it hidden when that load completes.
                originalImageText.setVisibility(View.GONE);
                loadImage(imageUrl, false);
            }
        });
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set by newInstance; without them imageUrl stays null and imageSize stays
        // 0.
        if (null != getArguments()) {
            imageUrl = getArguments().getString("image");
            imageSize = getArguments().getInt("size");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used by the popup, the toasts and the gallery save; onDestroy clears it again.
        context = getActivity();
        View view = inflater.inflate(R.layout.image_gallery_item, container, false);
        photoView = (SubsamplingScaleImageView) view.findViewById(R.id.photoview);
        originalImageText = (TextView) view.findViewById(R.id.tv_original_image);
        loadingView = (Loading) view.findViewById(R.id.loading_view);
        LogUtils.Logger.log("ImageFragment", "imageUrl~" + imageUrl);
        // This is a cache-only probe: onlyRetrieveFromCache(true) makes Glide fail instead of
        // downloading, so get() either returns the cached file or throws. Each path calls
        // onImageLoaded, passing null when the lookup failed.
        a_2.a().a(new Runnable() {

            @Override
            public void run() {
                File file = null;
                try {
                    com.bumptech.glide.RequestBuilder<File> load = com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).downloadOnly();
                    load.load(imageUrl);
                    load.apply(new com.bumptech.glide.request.RequestOptions().onlyRetrieveFromCache(true));
                    file = load.submit().get();
                    onImageLoaded(file);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    onImageLoaded(file);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    onImageLoaded(file);
                }
            }
        });
        initEvent();
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        context = null;

    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * 保存图片
     */
    private void savePhoto() {
        // Saving needs write-external-storage permission. When it is granted, the popup closes and
        // BitmapUtils saves imageUrl using context; when it is denied, a toast is shown.
        com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                popupMenu.dismiss();
                BitmapUtils.saveImageToGallery(context, imageUrl);
            }

            @Override
            public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                ToastUtils.showShortToast(context, "文件存储权限被禁止了");
            }
        });
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 监听
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_photo: {
                    savePhoto();
                    break;
                }
            }
        }
    };

    /**
     * 获取实例
     */
    public static ImagePreviewFragment newInstance(String imageUrl, int size) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        // The keys "image" and "size" must match the ones onCreate reads.
        bundle.putString("image", imageUrl);
        bundle.putInt("size", size);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early if the fragment has no activity, because there is then no UI thread to post
     * to. Otherwise it switches to the UI thread, since the views are changed there.
     */
    private void onImageLoaded(final File file){
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //缓存中没有原图且原图较大时先加载压缩图
                if(file == null){
                    // This is integer division. With imageSize 150000, 150000/1024 = 146 > 100, so
                    // the reduced URL loads first. With 102400 the result is exactly 100, so the
                    // full URL loads directly. The switch happens at 103424 (101*1024).
                    if (imageSize / 1024 > 100) {
                        // Appends a fixed query to imageUrl and passes true, so the original-image
                        // button appears once this load succeeds.
                        loadImage(imageUrl + "?imageMogr2/format/jpg/quality/30", true);
                    } else {
                        originalImageText.setVisibility(View.GONE);
                        loadImage(imageUrl, false);
                    }
                }else{
                    originalImageText.setVisibility(View.GONE);
                    loadImage(imageUrl, false);
                }
            }
        });
    }

    /**
     * Downloads url to a File through Glide's downloadOnly. preload() starts the request without a
     * view target, so the listener is the only place the result is used.
     */
    private void loadImage(String url, final boolean isOriginal){
        showLoading();
        com.bumptech.glide.RequestBuilder<File> load = com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).downloadOnly();
        load.load(url);
        load.listener(new com.bumptech.glide.request.RequestListener<File>(){

            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<File> target, boolean isFirstResource) {
                // On failure only the spinner is hidden; returning false lets Glide carry on with
                // its normal failure handling.
                hideLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(File file, Object model, com.bumptech.glide.request.target.Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // Skips the view updates if the activity is gone or finishing by the time the
                // download completes.
                if(getActivity() != null && !getActivity().isFinishing()){
                    hideLoading();
                    // isOriginal true shows the button so the user can switch to the full image;
                    // its text carries the formatted imageSize.
                    originalImageText.setVisibility(isOriginal ? View.VISIBLE : View.GONE);
                    originalImageText.setText("查看原图("+ FileSizeUtils.formatFileSize(imageSize)+")");
                    photoView.setImage(ImageSource.uri(Uri.fromFile(file)));
                }
                return false;
            }});

        load.preload();
    }

    /**
     * 显示菜单
     */
    public void showMenu(View v) {
        // The popup is built once and reused. Its pick-photo, take-photo and select-file entries
        // are hidden, so the save action remains.
        if (null == popupMenu) {
            popupMenu = new TakePhotoPopup(context, menuClickListener);
            popupMenu.hidePickPhoto();
            popupMenu.hideTakePhoto();
            popupMenu.hideSelectFile();
        }

        popupMenu.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
