/*
 * Lets the user pick a gallery image, take a photo or choose a document, then uploads the result
 * through a QiNiuUploadHelper while a loading dialog is shown. The popup's buttons go through
 * pickClickListener to a permission check, which dismisses the popup and starts an activity with
 * request code 10 (gallery), 20 (camera) or 30 (file picker). The host activity must pass its
 * results to onActivityResult. A chosen file is checked and uploaded directly. An image is decoded
 * with Glide, shown in the optional ImageView, saved to tempFilePath, and that copy is uploaded.
 * Upload callbacks hide the dialog and are passed on to the listener set by setUploadListener.
 */
package com.albetia.youguang.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.popup.CancelListener;
import com.albetia.youguang.popup.TakePhotoPopup;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.dialog.LoadingDialog;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

import java.io.File;
import java.io.IOException;

/**
 * 选择头像帮助类
 */
public class ImageUploadHelper {

    private static String TAG = "UploadImageHelper";

    /**
     * Must be an Activity: each picker launch casts it to Activity, so any other Context fails
     * with ClassCastException when a picker starts.
     */
    private Context context;
    //选择头像
    private TakePhotoPopup pickDialog;
    //头像文件路径(用于拍照，取相册后处理)
    private String tempFilePath;
    //拍照时生成的路径
    private Uri photoUri;
    //加载动画
    private LoadingDialog loadingDialog;
    //用于设置头像 图片显示
    private ImageView imageView;
    //上传帮助类
    private QiNiuUploadHelper uploader;
    /**
     * Optional outer listener; each upload event is passed to it after the loading dialog is
     * handled, and with null the events go nowhere.
     */
    private QiNiuUploadHelper.UploadCallback uploadListener;
    /**
     * Handed to the popup on each showPickDialog call, so it must be set before that call to take
     * effect.
     */
    private CancelListener selectedFile;

    /**
     * The dialog is built before the uploader because the uploader's callbacks show and hide it.
     */
    public ImageUploadHelper(Context context) {
        this.context = context;
        initLoadingDialog();
        initUploader();
    }

    /**
     * Gallery and file both ask for storage read permission first, and camera asks for camera
     * permission. The cloud button dismisses the popup and opens CloudDiskActivity with no
     * permission check.
     */
    private View.OnClickListener pickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pick_photo:  //相册
                    requestStorageAndPick(1);
                    break;
                case R.id.btn_take_photo:  //拍照
                    requestCameraPermission();
                    break;
                case R.id.btn_select_cloud:
                    //选择云盘文件
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    CloudDiskActivity.launch(context, true);
                    break;
                case R.id.btn_select_file:  //选择文件
                    requestStorageAndPick(2);
                    break;
            }
        }
    };

    /**
     * The popup is dismissed and the camera started only after permission is granted; a denial
     * leaves the popup open and shows a toast. Expects pickDialog to have been created by
     * showPickDialog.
     */
    private void requestCameraPermission() {
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
                pickDialog.dismiss();
                launchCamera();
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                ToastUtils.showShortToast(context, "拍照权限被禁止了");
            }
        });
    }

    /**
     * Opens the document picker straight away, without the pick dialog.
     */
    public void showFileChooser(View view) {
        // The result comes back through onActivityResult with request code 30, the same path as
        // the popup's file option.
        openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(intent, 30);
    }

    private void openGallery() {
        // A fresh temp path is made for each gallery pick; saveAndUpload later writes the decoded
        // bitmap here, so what gets uploaded is a re-encoded copy of the picked image.
        tempFilePath = AppCommonUtil.createTempImagePath();
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * The isShowing check lets every upload callback call this whether or not the dialog is
     * visible.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setTip("上传中...,请耐心等待");
    }

    /**
     * One uploader serves every upload path; its callback owns the loading dialog and then passes
     * each event on to uploadListener when one is set.
     */
    private void initUploader() {
        uploader = new QiNiuUploadHelper();
        uploader.setListener(new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onPre() {
                // The dialog is normally already visible from uploadFile or saveAndUpload;
                // showLoadingDialog skips show() when it is showing.
                showLoadingDialog();
                if (uploadListener != null) {
                    uploadListener.onPre();
                }
            }

            @Override
            public void onAccesstokenError() {
                hideLoadingDialog();
                if (uploadListener != null) {
                    uploadListener.onAccesstokenError();
                }
            }

            @Override
            public void onUploadSuccess(String imgUrl, long fileSize, String path) {
                hideLoadingDialog();
                if (uploadListener != null) {
                    uploadListener.onUploadSuccess(imgUrl, fileSize, path);
                }
            }

            @Override
            public void onError() {
                hideLoadingDialog();
                if (uploadListener != null) {
                    uploadListener.onError();
                }
            }
        });
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new temp path, which is both where the camera writes and the file
        // saveAndUpload later overwrites with the decoded bitmap.
        tempFilePath = AppCommonUtil.createTempImagePath();
        // The capture is written to this FileProvider uri, so the result intent carries no data and
        // the image is read back through photoUri.
        photoUri = AppCommonUtil.getFileProviderUri(context, new File(tempFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        ((Activity) context).startActivityForResult(intent, 20);
    }

    /**
     * The popup is built only on the first call, with file, save and cloud options hidden. Later
     * calls, from either overload, reuse it, so the layout chosen first lasts for this helper's
     * lifetime.
     */
    public void showPickDialog(View view) {
        if (pickDialog == null) {
            pickDialog = new TakePhotoPopup(context, pickClickListener);
            pickDialog.hideSelectFile();
            pickDialog.hideSavePhoto();
            pickDialog.hideDividers();
            pickDialog.setCloudVisible(false);
        }
        if (selectedFile != null) {
            pickDialog.setCancelListener(selectedFile);
        }
        pickDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The flag matters only when the popup is first created: true keeps the file option and shows
     * cloud, false hides file and leaves cloud as the popup sets it.
     */
    public void showPickDialog(View view, boolean isShowSelectFile) {
        if (pickDialog == null) {
            pickDialog = new TakePhotoPopup(context, pickClickListener);
            if (isShowSelectFile) {
                pickDialog.hideSavePhoto();
                pickDialog.setCloudVisible(true);
            } else {
                pickDialog.hideSavePhoto();
                pickDialog.hideSelectFile();
            }
        }
        if (selectedFile != null) {
            pickDialog.setCancelListener(selectedFile);
        }
        pickDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //type 1: 相册, 其他: 选择文件
    private void requestStorageAndPick(final int type) {
        // type 1 opens the gallery and any other value opens the file picker, e.g. 2 from the file
        // button. In both cases the popup is dismissed only after read permission is granted.
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
                if (type == 1) {
                    pickDialog.dismiss();
                    openGallery();
                } else {
                    pickDialog.dismiss();
                    openFilePicker();
                }
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                ToastUtils.showShortToast(context, "获取文件权限被禁止了");
            }
        });
    }

    /**
     * Null until the camera has been launched once; after that it holds the uri of the latest
     * capture target.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setUploadListener(QiNiuUploadHelper.UploadCallback listener) {
        this.uploadListener = listener;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Takes no result code, so each of the three request codes is handled as a finished pick.
     * Codes 30 and 10 read the intent's data; code 20 reads photoUri instead.
     */
    public void onActivityResult(int requestCode, Intent intent) {
        switch (requestCode) {
            case 30:  //选择文件
                LogUtils.Logger.a(TAG, "onActivityResult SELECT_FILE");
                Uri uri = intent.getData();
                if (uri != null) {
                    LogUtils.Logger.d("---------------选择文件uri.getPath()=", uri.getPath());
                }
                // The content uri is resolved to a file path so that size and suffix can be read
                // from it.
                String fileTruePath = FileUtils.getPathFromUri(context, uri);
                long fileSize = FileUtils.getFileSize(fileTruePath);
                LogUtils.Logger.a(TAG, "URI" + uri + ",fileTruePath " + fileTruePath + ",fileSize=" + fileSize);
                //PDF，WORD，EXCEL，PPT，TXT，压缩包，图片,文件大小不能超过300M
                String filesufix = FileUtils.getFileSuffix(fileTruePath);
                // getFileSuffix returns the suffix lower-cased ("" when there is none), so "JPG" is
                // accepted like "jpg".
                if (TextUtils.equals("jpg", filesufix) || TextUtils.equals("jpeg", filesufix) ||
                        TextUtils.equals("png", filesufix) || TextUtils.equals("doc", filesufix) ||
                        TextUtils.equals("docx", filesufix) || TextUtils.equals("exls", filesufix) ||
                        TextUtils.equals("exl", filesufix) || TextUtils.equals("ppt", filesufix) ||
                        TextUtils.equals("pptx", filesufix) || TextUtils.equals("txt", filesufix) ||
                        filesufix.equalsIgnoreCase("xlsx") || filesufix.equalsIgnoreCase("xls") ||
                        TextUtils.equals("pdf", filesufix) || TextUtils.equals("zip", filesufix) ||
                        TextUtils.equals("rar", filesufix)) {
                    //300M=300*1024*1024=314572800
                    if (fileSize > 314572800L) {
                        ToastUtils.showShortToast(context, "文件不能超过300M");
                        return;
                    } else if (fileSize < 0L) {
                        ToastUtils.showShortToast(context, "该文件大小不符合");
                        return;
                    }
                    // Reached only when the size lies in 0..314572800 inclusive. For example, a
                    // 314572801-byte file stops at the first toast, a negative size from
                    // getFileSize stops at the second, and 0 passes.
                    uploadFile(fileTruePath);
                } else {
                    // Any suffix not in the list above lands here and nothing is uploaded.
                    ToastUtils.showShortToast(context, "暂不支持上传该格式附件，请重新选择");
                }
                break;
            case 10:  //相册选取
                LogUtils.Logger.a(TAG, "onActivityResult CHOOSE_PICTURE");
                // Gallery results carry the picked image's uri as the intent data.
                loadPickedImage(intent.getData());
                break;
            case 20:  //相机数据
                LogUtils.Logger.a(TAG, "onActivityResult TAKE_PICTURE");
                // Relies on photoUri and tempFilePath still holding the values set in launchCamera
                // for this capture.
                loadPickedImage(photoUri);
                break;
        }
    }

    /**
     * A null path from uri resolution does nothing, with no toast. Otherwise the upload starts 200
     * ms after the dialog is shown. new Handler() binds to the calling thread's looper, so the
     * caller must be on a looper thread such as the main thread.
     */
    private void uploadFile(final String path) {
        if (path != null) {
            showLoadingDialog();
            LogUtils.Logger.a(TAG, "UpLoadAndSave path~" + path);
            //开启延迟
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploader.upload(path);
                }
            }, 200);
        }
    }

    //加载图片（拍照或相册）
    private void loadPickedImage(Uri uri) {
        // Uses the application context so the load is not tied to an activity. Disk and memory
        // caching are off so that a reused temp path or a fresh capture is decoded again rather
        // than served from cache.
        final RequestManager mGlideRequestManager = Glide.with(BaseApplication.getAppContext());
        mGlideRequestManager.setDefaultRequestOptions(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true));
        final RequestBuilder<Bitmap> bitmapRequestBuilder = mGlideRequestManager.asBitmap();
        bitmapRequestBuilder.load(uri);
        // A SimpleTarget with no size loads the bitmap at its original size. A failed load has no
        // handler here, so nothing is shown or uploaded.
        bitmapRequestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                LogUtils.Logger.a(TAG, "loadImg onResourceReady");
                if (imageView != null) {
                    imageView.setImageBitmap(resource);
                }
                saveAndUpload(resource);
            }
        });
    }

    /**
     * Overwrites tempFilePath with the bitmap, then uploads that file 200 ms later. If saving
     * throws IOException, the stack trace is printed and the dialog, already shown, stays up.
     */
    private void saveAndUpload(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                showLoadingDialog();
                BitmapUtils.saveBitmap(tempFilePath, bitmap);
                //开启延迟
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploader.upload(tempFilePath);
                    }
                }, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes effect on the next showPickDialog call, which passes it to the popup.
     */
    public void setSelectedFile(CancelListener selectedFile) {
        this.selectedFile = selectedFile;
    }
}
