/*
 * Hosts a web form page and connects it to native screens. The page sends marked protocol entities
 * to handleProtocolEntity, which opens pickers, the gallery, policy pages or the bind-mobile
 * screen, or finishes. Answers come back as EventBus events in handEventBus and are pushed into
 * the page by loading JavaScript URLs. For images, a picked or captured photo is decoded by Glide,
 * written to tempFilePath and uploaded after a short delay, and the returned key reaches the page
 * through UploadHandler. initDefaultToolBar must run before any upload, since it creates both the
 * handler and the loading dialog.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.model.AreaSelected;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.LoadingDialog;
import com.albetia.youguang.popup.AreaSelectPopup;
import com.albetia.youguang.popup.TakePhotoPopup;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import de.greenrobot.event.EventBus;

public class OrginizationCreateActivity extends BaseWebViewActivity {

    /**
     * Opens the default page with mark "daynews" and a fixed title.
     */
    public static void launch(Context context){
        launch(context, "https://mobile.portal.example/app-https/5.4.5/#/daynews","daynews","创建组织");
    }

    /**
     * Passes url, mark and title as extras under those keys. FLAG_ACTIVITY_NEW_TASK lets callers
     * start it from a context that is not an activity.
     */
    public static void launch(Context context, String url, String mark, String title) {
        Intent intent = new Intent(context, OrginizationCreateActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mark", mark);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {
        if (eventBusData.getAction() == EventBusData.EventAction.FINISHACTIVITY){
            Logger.log("OrginizationCreateActivity", new Object[]{"EventBusData FINISHACTIVITY~" + OrginizationCreateActivity.class.getSimpleName()});
            finish();
        }else if (eventBusData.getAction() == EventBusData.EventAction.DELPHOTO){
            int index = (Integer) eventBusData.getMsg();
            Logger.log("OrginizationCreateActivity", new Object[]{"index=" + index});
            // The index is wrapped in quotes, so the page receives it as a string; for example,
            // index 2 becomes epipe_removephoto_callback('2').
            String format = "JavaScript:epipe_removephoto_callback('" + index + "')";
            webView.loadUrl(format);
        }else if (eventBusData.getAction() == EventBusData.EventAction.EDITAREA){
            AreaSelected areaSelected = (AreaSelected) eventBusData.getMsg();

            Gson gson = new Gson();
            String jsonString = gson.toJson(areaSelected);
            Logger.log("OrginizationCreateActivity", new Object[]{"areaSelected=" + areaSelected + "  jsonString=" + jsonString});
            // The Gson JSON is placed inside single quotes, so the page receives it as a string
            // and has to parse it.
            String format = String.format("JavaScript:epipe_address_callback(\'%s\')",jsonString);
            webView.loadUrl(format);
        }else if (eventBusData.getAction() == EventBusData.EventAction.EDITMOBILE){
            String mobile = (String) eventBusData.getMsg();
            Logger.log("OrginizationCreateActivity", new Object[]{"mobile=" + mobile});
            String format = String.format("JavaScript:epipe_mobile_callback(\'%s\')",mobile);
            webView.loadUrl(format);
        }
    }


    /**
     * tempFilePath is the file each picked or captured image is saved to and uploaded from.
     * cameraUri is the FileProvider URI for that same file while the camera runs.
     */
    private TakePhotoPopup photoPopup;
    private String tempFilePath;
    private Uri cameraUri;
    private LoadingDialog loadingDialog;
    private QiNiuUploadHelper uploader;
    private UploadHandler handler;
    /**
     * Holds the key from the last successful upload until UploadHandler reads it on message 200.
     */
    private String uploadedUrl;
    private PseudoProtocolEntity mProtocolEntity = new PseudoProtocolEntity();

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity entity) {
        mProtocolEntity = entity;
        Logger.log("OrginizationCreateActivity", new Object[]{"mProtocolEntity= " + mProtocolEntity});
        if (TextUtils.equals("history_back",mProtocolEntity.getMark())){
            finish();
        }else if (TextUtils.equals("upload",mProtocolEntity.getMark())){
            showPopFormBottom(contentWrapper);
        }else if (TextUtils.equals("imgdetail",mProtocolEntity.getMark())){
            // For this mark the entity's url field carries JSON rather than a link. It is parsed
            // into an ImageDetailEntity and flagged as remote before the gallery opens.
            Gson gson = new Gson();
            ImageDetailEntity imageDetailEntity = gson.fromJson(mProtocolEntity.getUrl(), ImageDetailEntity.class);
            Logger.log("OrginizationCreateActivity", new Object[]{"imageDetailEntity~" + imageDetailEntity});
            imageDetailEntity.setRemote(true);
            ImageGalleryActivity.launch(OrginizationCreateActivity.this,imageDetailEntity);

        }else if (TextUtils.equals("area",mProtocolEntity.getMark())){
            showAreaPop(contentWrapper);
        }else if (TextUtils.equals("mobile",mProtocolEntity.getMark())){
            BindMobileActivity.launch(OrginizationCreateActivity.this);
        }else if (TextUtils.equals("agreement",mProtocolEntity.getMark())){
            PolicyActivity.launch(OrginizationCreateActivity.this,
                    "https://mobile.portal.example/app-https/5.4.5/#/agreement","agreement",
                    "服务使用协议");
        }else if (TextUtils.equals("registertext",mProtocolEntity.getMark())){
            PolicyActivity.launch(OrginizationCreateActivity.this,
                    "https://mobile.portal.example/app-https/5.4.5/#/registertext","registertext",
                    "隐私保护政策");
        }else if (TextUtils.equals("pending",mProtocolEntity.getMark())){
            // Posts PENDING with an empty message so subscribers can react, then closes this
            // screen.
            EventBusData eventBusData = new EventBusData(EventBusData.EventAction.PENDING,"");
            EventBus.getDefault().post(eventBusData);
            finish();
        }
    }

    /**
     * Called only from initDefaultToolBar, so the dialog exists only after toolbar setup.
     */
    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTip("上传图片中...");
    }

    /**
     * A new popup is built on each call, replacing the previous reference. The save option is
     * hidden because only picking and capturing apply here.
     */
    public void showPopFormBottom(View view) {
        photoPopup = new TakePhotoPopup(this, popClickListener);
        //显示窗口
        photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);//设置layout在PopupWindow中显示的位置
        photoPopup.hideSavePhoto();
    }

    /**
     * Dismisses the popup before starting the picker or camera, so it is gone when the result
     * comes back.
     */
    private View.OnClickListener popClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    photoPopup.dismiss();
                    pickPhoto();
                    break;
                case R.id.btn_take_photo:
                    photoPopup.dismiss();
                    takePhoto();
                    break;
                default:
                    break;
            }
        }
    };

    private AreaSelectPopup areaPopup;

    public void showAreaPop(View view) {

        // Built lazily on first use and reused on later calls.
        if (areaPopup == null) {
            areaPopup = new AreaSelectPopup(this,null);
        }
        //显示窗口
        areaPopup.showAtLocation(view, Gravity.CENTER, 0, 0);//设置layout在PopupWindow中显示的位置
    }

    /**
     * 显示等待框
     */
    @Override
    public void showLoadingDialog() {
        // The null check covers calls made before initLoadingDialog has run, and the isShowing
        // check avoids showing the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框
     */
    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initDefaultToolBar() {
        String decodedTitle;
        if (!TextUtils.isEmpty(title)) {
            try {
                decodedTitle = URLDecoder.decode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decodedTitle = "";
            }
        } else {
            decodedTitle = "";
        }
        titleText.setText(decodedTitle);
        int color = R.color.green;
        if (TextUtils.equals("create", mark)) {
            color = R.color.colorPrimary;
        }
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(color);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        headLayout.setBackgroundResource(color);
        headLayout.setVisibility(View.GONE);
        handler = new UploadHandler(this);
        initLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    Logger.log("OrginizationCreateActivity", new Object[]{"onActivityResult CHOOSE_PICTURE"});
                    Uri dataData = data.getData();
                    tempFilePath = AppCommonUtil.createTempImagePath();
                    loadImage(dataData);
                    break;
                case 20:
                    Logger.log("OrginizationCreateActivity", new Object[]{"onActivityResult TAKE_PICTURE"});
                    loadImage(cameraUri);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    /**
     * Delivers the upload result to the page on the handler. Only message code 200 is acted on.
     */
    private static class UploadHandler extends WeakHandler<OrginizationCreateActivity> {

        public UploadHandler(OrginizationCreateActivity orginizationCreateActivity) {
            super(orginizationCreateActivity);
        }

        @Override
        public void onMessage(OrginizationCreateActivity activity, Message msg) {
            if (activity != null && msg != null) {
                if (msg.what == 200) {
                    Logger.log("OrginizationCreateActivity", new Object[]{"UPLOADSUCCESS pictureurls=" + activity.uploadedUrl});
                    // The stored upload key, not the full file URL, is passed to the page inside
                    // quotes.
                    String format = String.format("JavaScript:epipe_upload_callback(\'%s\')",activity.uploadedUrl);
                    activity.webView.loadUrl(format);
                }
            }
        }
    }

    /**
     * The capture target is a new temp path, handed to the camera through the FileProvider. Later
     * save and upload steps reuse that same path.
     */
    private void takePhoto() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFilePath = AppCommonUtil.createTempImagePath();
        cameraUri = AppCommonUtil.getFileProviderUri(this, new File(tempFilePath));
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(captureIntent, 20);
    }

    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    /**
     * A null bitmap is ignored. The loading dialog is shown before the file is written. If saving
     * throws, the stack trace is printed and no upload is scheduled.
     */
    private void saveAndUpload(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                showLoadingDialog();
                Logger.log("OrginizationCreateActivity", new Object[]{"UpLoadAndSave tempfilepath~" + tempFilePath});
                BitmapUtils.saveBitmap(tempFilePath, bitmap);
                // The upload runs 200 ms later through the handler, not inline.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadImage();
                    }
                }, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The uploader and its callback are created once and reused. Each call uploads whatever file
     * is at tempFilePath at that moment.
     */
    private void uploadImage() {
        if (uploader == null) {
            uploader = new QiNiuUploadHelper();
            uploader.setListener(new QiNiuUploadHelper.UploadCallback() {

                @Override
                public void onUploadSuccess(String key, long fileSize, String fileUrl) {
                    dismissLoadingDialog();
                    // Keeps the key, then sends code 200 so that the page update goes through
                    // UploadHandler.
                    uploadedUrl = key;
                    handler.sendEmptyMessage(200);
                }

                @Override
                public void onPre() {
                }

                @Override
                public void onError() {
                    // Skips dismissing the dialog when the activity is already finishing.
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onAccesstokenError() {
                    // An access token failure logs the user out instead of retrying the upload.
                    LoginUtil.logout(OrginizationCreateActivity.this);
                }
            });
        }
        uploader.upload(tempFilePath);
    }


    /**
     * Decodes the chosen or captured image into a bitmap limited to 600x900, then hands it to
     * saveAndUpload. The load is tied to this activity's lifecycle, so it is cleared when the
     * activity is destroyed.
     */
    private void loadImage(Uri path) {
        RequestManager requestManager = Glide.with(this);
        // Disk and memory caches are both skipped, so every load decodes its URI afresh. These
        // options become the defaults of this activity's request manager, so they also apply to
        // its later Glide loads.
        RequestOptions options = new RequestOptions().override(600,900).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        requestManager.setDefaultRequestOptions(options);
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
        requestBuilder.load(path);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                Logger.log("OrginizationCreateActivity", new Object[]{"loadImg onResourceReady"});
                saveAndUpload(bitmap);
            }
        });
    }
}
