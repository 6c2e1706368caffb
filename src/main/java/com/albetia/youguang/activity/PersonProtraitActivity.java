/*
 * Lets the user replace their portrait (type 0) or background image (type 1). Tapping the image or
 * the confirm button opens a bottom popup. Pick and take first pass a camera and storage
 * permission check, then open the gallery or the camera, then the system crop screen. The cropped
 * file is decoded with Glide, shown, written to a temporary path and uploaded; on success the new
 * URL is posted on EventBus and the activity finishes. Request codes 101 and 102 drive the
 * permission step and 10, 20 and 30 drive onActivityResult, while the uri field carries first the
 * camera file and then the crop output between steps.
 */
package com.albetia.youguang.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.popup.TakePhotoPopup;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.FileUtils2;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 更新头像类
 * 添加权限处理
 */
public class PersonProtraitActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks {
    private LoadingDialog loadingDialog;
    private ImageButton backButton, confirmButton;
    private TextView titleText;
    private ImageView portraitView;
    private ViewGroup imageWrapper;
    private TakePhotoPopup photoPopup;
    /**
     * Shared between steps: takePhoto stores the camera output here, then startPhotoZoom
     * overwrites it with the crop output that result code 30 loads.
     */
    private Uri uri;
    /**
     * Last decoded image, from either the remote preview or the cropped file; uploadAndSave writes
     * this field and Destroy recycles it.
     */
    private Bitmap bitmap;
    private TextView rightText;
    /**
     * 0 selects portrait and 1 selects background; the title, the crop shape and the posted event
     * are chosen from this value, which defaults to 0 when the extra is missing.
     */
    private int pageType;
    /**
     * Computed once per instance, so every upload from this screen writes to and reads from this
     * same path.
     */
    private String temppath = AppCommonUtil.createTempImagePath();
    /**
     * Address of the image being previewed, used by the save choice and replaced by the returned
     * URL on upload success; it is null when launched without the "currenturl" extra.
     */
    private String currentUrl = "";

    /**
     * Pick and take each pass their own request code to the permission check, so the same action
     * can be resumed in onPermissionsGranted after the system dialog.
     */
    private OnClickListener pickerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    requestPhotoPermission(102);
                    photoPopup.dismiss();
                    break;
                case R.id.btn_take_photo:
                    requestPhotoPermission(101);
                    photoPopup.dismiss();
                    break;
                case R.id.btn_save_photo:
                    // 保存图片到本地
                    photoPopup.dismiss();
                    // Saves from the remote address in currentUrl, not from the locally decoded
                    // bitmap.
                    BitmapUtils.saveImageToGallery(PersonProtraitActivity.this, currentUrl);
                    break;
            }
        }
    };

    /**
     * 请求访问本地图库和相机权限
     */
    private void requestPhotoPermission(int requestCodePhoto) {
        // Gallery and camera both need all three permissions before the direct path is taken;
        // otherwise EasyPermissions asks for them using requestCodePhoto as the request code.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经打开权限
            if (requestCodePhoto == 102) {
                pickFromGallery();
            } else if (requestCodePhoto == 101) {
                takePhoto();
            }
        } else {
            // 没有打开相关权限、申请权限
            EasyPermissions.requestPermissions(this, "请授权sd卡读写权限", requestCodePhoto, perms);
        }
    }

    /**
     * 弹出底部框
     */
    public void showPopFormBottom(View view) {
        // A new popup is built on each call, and pickerListener dismisses whichever instance is
        // held here.
        photoPopup = new TakePhotoPopup(this, pickerListener);
        // 显示窗口
        photoPopup.setupWindow();
        photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PersonProtraitActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * url is the current image to preview; type 0 opens portrait mode and 1 opens background mode.
     */
    public static void launch(Context context, String url, int type) {
        Intent intent = new Intent(context, PersonProtraitActivity.class);
        intent.putExtra("currenturl", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            currentUrl = intent.getStringExtra("currenturl");
            // Missing type falls back to 0, the portrait mode.
            pageType = intent.getIntExtra("type", 0);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protrait_layout);
        // initViews reads pageType and currentUrl, so both must already be set from the intent at
        // this point.
        initViews();
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        // Guards against recycling twice; clearing the field stops later use of the recycled
        // bitmap through this reference.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored, leaving the preview and the uri field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: the chosen image URI arrives as the result data and goes
                // straight to cropping.
                case 10:
                    LogUtils.log("PersonProtraitActivity", "onActivityResult CHOOSE_PICTURE");
                    // 调用相册
                    Uri originalUri = intent.getData();
                    getContentResolver();
                    // 来自相册
                    startPhotoZoom(originalUri);
                    break;
                case 20:
                    // 调用相机拍照
                    LogUtils.log("PersonProtraitActivity", "onActivityResult TAKE_PICTURE");
                    // Camera result: the photo sits at the uri that takePhoto stored, because
                    // EXTRA_OUTPUT makes the camera write to that location.
                    startPhotoZoom(uri);
                    break;
                case 30:
                    // Crop result: return-data is false, so the image is read from the output uri
                    // that startPhotoZoom stored, not from the intent.
                    loadLocalImage(uri);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        Log.e("uri=====", uri + "");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Background requests a 2:1 crop scaled to 1080x563; every other type requests a square
        // 450x450 portrait.
        if (pageType == 1) {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 1080);
            intent.putExtra("outputY", 563);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 450);
            intent.putExtra("outputY", 450);
        }
        //android 7.0及以上需要临时添加读写Uri的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI cannot be handed to another app, so the output becomes a
            // FileProvider URI. Putting it in ClipData lets the read and write grant flags cover
            // the output as well as the input.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The assignment inside the call replaces the field; the parameter named uri stays the
            // input image while this.uri becomes the output.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, this.uri = AppCommonUtil.getFileProviderUri(this,
                    new File(Environment.getExternalStorageDirectory().getPath() + "/" + "clip.jpg"))));
        } else {
            // Older versions get a plain file URI to the same clip.jpg, so each crop overwrites
            // one file.
            this.uri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "clip.jpg");
        }
        Log.e("uriClipUri=====", this.uri + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
        // The cropped image comes back only through the output file, with no bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 30);
    }

    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");// 相片类型
        intent.setAction(Intent.ACTION_PICK);
        // ACTION_PICK on the external images collection returns a content URI via result code 10.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    private void takePhoto() {
        // 指定调用相机拍照后照片的储存路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture goes to the same DCIM image.jpg and overwrites the previous one; the URI is
        // kept in the field for the result step.
        uri = AppCommonUtil.getFileProviderUri(this,
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + "image.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 20);
    }

    private void initViews() {
        initToolBar();
        portraitView = (ImageView) findViewById(R.id.protrait_img);
        imageWrapper = (ViewGroup) findViewById(R.id.img_wrapper);
        initLoadingDialog();
        initListener();
        // The existing image is loaded only when a non-empty URL was passed.
        if (!TextUtils.isEmpty(currentUrl)) {
            loadRemoteImage(currentUrl);
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button and the image itself both open the same popup, anchored on
                // the image wrapper.
                showPopFormBottom(imageWrapper);
            }
        });
        portraitView.setClickable(true);
        portraitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopFormBottom(imageWrapper);
            }
        });

    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTip("上传图片中...");
    }

    @Override
    protected void handEventBus(EventBusData eventData) {

    }

    private void initToolBar() {
        backButton = findViewById(R.id.head_back_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        titleText = findViewById(R.id.head_text);
        // Types other than 0 or 1 leave the title text as the layout defines it.
        if (pageType == 0) {
            titleText.setText("更换头像");
        } else if (pageType == 1) {
            titleText.setText("更换背景");
        }
        rightText = findViewById(R.id.head_right_view);
        rightText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void showLoadingDialog() {
        // The show and dismiss guards keep repeated upload callbacks from showing or dismissing
        // the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 加载本地图片
     */
    private void loadLocalImage(Uri localPath) {
        RequestManager requestManager = Glide.with(BaseApplication.getAppContext());
        // Both caches are skipped because every crop writes to the same clip.jpg path, so a cached
        // result would show the previous image.
        RequestOptions requestOptions = new RequestOptions().override(600, 900).diskCacheStrategy(
                DiskCacheStrategy.NONE).skipMemoryCache(true);
        requestManager.setDefaultRequestOptions(requestOptions);
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
        requestBuilder.load(localPath);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Stored before uploading because uploadAndSave reads the field rather than taking
                // a parameter.
                PersonProtraitActivity.this.bitmap = resource;
                LogUtils.log("PersonProtraitActivity", "loadImg onResourceReady newBitmap~"
                        + bitmap);
                portraitView.setImageBitmap(resource);
                uploadAndSave();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadAndSave() {
        try {
            // If no bitmap has loaded, nothing is saved or uploaded.
            if (bitmap != null) {
                // The bitmap is written only when FileUtils2.isFileAvailable(temppath) is true;
                // the upload below runs on the same path either way.
                if (FileUtils2.isFileAvailable(temppath)) {
                    LogUtils.log("PersonProtraitActivity",
                            "UpLoadAndSave newBitmap~" + bitmap);
                    // If this throws IOException, the catch below is reached before postDelayed,
                    // so no upload is scheduled.
                    BitmapUtils.saveBitmap(temppath, bitmap);
                }
                // The upload starts 200 ms later on a Handler bound to the calling thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QiNiuUploadHelper qiNiuUploadHelper = new QiNiuUploadHelper();
                        qiNiuUploadHelper.setListener(new QiNiuUploadHelper.UploadCallback() {

                            @Override
                            public void onPre() {
                                showLoadingDialog();
                            }

                            @Override
                            public void onUploadSuccess(String imgHost, long width, String imgType) {
                                dismissLoadingDialog();
                                // The returned URL becomes the current image; type 0 posts
                                // EDITPHOTO and type 1 posts EDITBACKGROUND, and any other type
                                // posts nothing but still finishes.
                                PersonProtraitActivity.this.currentUrl = imgHost;
                                if (pageType == 0) {
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITPHOTO, imgHost));
                                } else if (pageType == 1) {
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITBACKGROUND, imgHost));
                                }
                                finish();
                            }

                            @Override
                            public void onAccesstokenError() {
                                dismissLoadingDialog();
                                // A token error signs the user out instead of retrying the upload.
                                LoginUtil.logout(PersonProtraitActivity.this);
                            }

                            @Override
                            public void onError() {
                                // On other errors the activity stays open, so the user can choose
                                // an image again.
                                dismissLoadingDialog();
                            }
                        });
                        qiNiuUploadHelper.upload(temppath, false);
                    }
                }, 200);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载网络大图
     */
    private void loadRemoteImage(String url) {
        LogUtils.log("PersonProtraitActivity", "url=" + url);
        // A fixed query suffix is added only for this preview load, while currentUrl keeps the
        // plain address used for saving.
        String tempurl = url + "?imageMogr2/thumbnail/500x/strip/quality/50/format/webp";
        LogUtils.log("PersonProtraitActivity", "tempurl=" + tempurl);
        RequestManager requestManager = Glide.with(BaseApplication.getAppContext());
        RequestOptions requestOptions = new RequestOptions().override(600, 900).diskCacheStrategy(
                DiskCacheStrategy.NONE).skipMemoryCache(true);
        requestManager.setDefaultRequestOptions(requestOptions);
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
        requestBuilder.load(tempurl);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                LogUtils.log("PersonProtraitActivity", "loadremoteImg onResourceReady resource~" + resource);
                // Kept for display and recycling only; uploadAndSave runs after loadLocalImage,
                // which replaces this field first.
                PersonProtraitActivity.this.bitmap = resource;
                portraitView.setImageBitmap(resource);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("PersonProtraitActivity", "获取成功的权限" + perms);
        // Resumes the action that triggered the request, using the code passed to
        // requestPhotoPermission.
        if (requestCode == 101) {
            takePhoto();
        } else if (requestCode == 102) {
            pickFromGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial is only logged; the popup was already dismissed, so the user must open it
        // again.
        Log.i("PersonProtraitActivity", "请授权sd卡读写权限" + perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
