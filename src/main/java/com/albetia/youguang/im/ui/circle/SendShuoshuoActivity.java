/*
 * Lets the user compose and publish a circle post that is text only (type 1), text with up to nine
 * images (type 2), or a shared web page card (type 6). Intent extras and an optional
 * ShareContentEntity pick the type and any prefilled image, link or title. initView and loadData
 * then set up the header, the image grid or the web card. Pressing the header's right button
 * either publishes at once or first runs UploadPhoto to turn local photos into the JSON held in
 * mImageData. It then calls doPublishBusinessCircle, which posts the form and closes the screen on
 * a 200 reply. mPhotoList and mImageData are shared by the grid adapter, the result handlers and
 * the upload task.
 */
package com.albetia.youguang.im.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.im.helper.LoginHelper;
import com.albetia.youguang.im.helper.UploadService;
import com.albetia.youguang.im.model.UploadFileResult;
import com.albetia.youguang.im.ui.MultiImagePreviewActivity;
import com.albetia.youguang.im.util.CameraUtil;
import com.albetia.youguang.im.util.DeviceInfoUtil;
import com.albetia.youguang.im.util.GlideLoader;
import com.albetia.youguang.im.volley.Result;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ScreenUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.commonview.MyGridView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态发布
 */
public class SendShuoshuoActivity extends BaseActivity {

    /**
     * Events from the event bus are received but ignored by this screen.
     */
    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // A null intent leaves type, imagePath and shareContentEntity at their field defaults.
        if (intent != null) {
            // A missing "type" extra yields 0 here, replacing the field's initial 1; with 0,
            // neither branch of initView's switch runs.
            type = intent.getIntExtra("type", 0);
            imagePath = intent.getStringExtra("imagePath");
            shareContentEntity = (ShareContentEntity) intent.getSerializableExtra("ShareContentEntity");
        }
    }

    /**
     * loadData can still replace this from the share entity, since it runs after initView in
     * onCreate.
     */
    private int type = 1; // 1.文字 2.图片, 6.分享网页
    private String imagePath;
    private ShareContentEntity shareContentEntity;

    /**
     * Request codes for the camera, the single-image gallery pick and the multi-select
     * ImagePicker; onActivityResult branches on them.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_PHOTO = 2;
    private static final int REQUEST_SELECT_IMAGES_CODE = 3;

    private EditText mTextEdit;
    private TextView mSelectImagePromptTv;
    private MyGridView mGridView;
    private GridViewAdapter mAdapter;
    /**
     * Paths of the chosen images in grid order, at most nine as limited by the picker and the
     * adapter; entries may be compressed local files, picker paths or an http image URL from a
     * share.
     */
    private ArrayList<String> mPhotoList;
    /**
     * Target file of the last camera capture, set by takePhoto before launching the camera and
     * read back in onActivityResult.
     */
    private Uri mNewPhotoUri;
    /**
     * Web-share title and link, filled only for share type 4 and sent as "title" and "remark".
     */
    private String title;
    private String web_url;

    private ImageButton head_back_action;
    private TextView head_right_view;
    private TextView head_text;
    private ViewGroup rl_head;

    private LinearLayout ll_share_web;
    private ImageView iv_web_cover;
    private TextView tv_share_title;


    /**
     * Written by loadData for shared images and web cards, and by UploadPhoto after an upload; set
     * back to null whenever the photo list changes.
     */
    private String mImageData; // 图片数据的json字符串

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in this order because initView needs type from the intent, initAdapter
        // needs mPhotoList from initData and mGridView from initView, and loadData writes into
        // views and the adapter created before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_shuoshuo);
        initData();
        initView();
        initAdapter();
        initEvent();
        loadData();
    }

    /**
     * The layout is set directly in onCreate, so nothing is done here.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {

    }

    private void loadData() {
        // Without a share entity, the screen keeps what initView set up from the intent's type.
        if (shareContentEntity != null) {
            // Runs after initView, so this title replaces the one initView chose.
            head_text.setText("企业圈");
            int shareType = shareContentEntity.getShareType();
            // Share types map to post types as 1 to 1, 2 to 2 and 4 to 6; any other value leaves
            // type unchanged.
            switch (shareType) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    // A local path takes priority over a URL; the path is compressed and rotated
                    // into a new file before it enters the list.
                    if (!TextUtils.isEmpty(shareContentEntity.getImagePath())) {
                        imagePath = shareContentEntity.getImagePath();
                        mPhotoList.add(compressImage(imagePath));
                        mAdapter.notifyDataSetInvalidated();
                    } else if (!TextUtils.isEmpty(shareContentEntity.getImageUrl())) {
                        // A remote image needs no upload, so its JSON is prepared now with the
                        // same URL as both original and thumbnail, e.g. [{"oUrl":u,"tUrl":u}]. The
                        // publish click then skips UploadPhoto because mImageData is already set.
                        String imageUrl = shareContentEntity.getImageUrl();
                        JSONArray imageArray = new JSONArray();
                        JSONObject imageObj = new JSONObject();
                        try {
                            imageObj.put("oUrl", imageUrl);
                            imageObj.put("tUrl", imageUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        imageArray.put(imageObj);
                        mImageData = imageArray.toString();
                        mPhotoList.add(imageUrl);
                        mAdapter.notifyDataSetInvalidated();
                    }
                    break;
                case 4:
                    type = 6;
                    // Web shares show a title and cover card instead of the image grid.
                    mSelectImagePromptTv.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                    ll_share_web.setVisibility(View.VISIBLE);
                    tv_share_title.setText(shareContentEntity.getTitle());
                    loadSharePicture(shareContentEntity.getCoverUrl());
                    // Only the cover URL is sent as the post's image, built as [{"oUrl":cover}].
                    mImageData = urlToImageJson(shareContentEntity.getCoverUrl());
                    title = shareContentEntity.getTitle();
                    web_url = shareContentEntity.getUrl();
                    break;
            }
        }
    }

    private void loadSharePicture(String coverUrl) {
        // An empty cover URL leaves iv_web_cover with whatever the layout shows.
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            //使用Glide显示网络图片
            RequestManager glide = Glide.with(mContext);
            // The default image serves both while loading and when the request fails.
            glide.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
            glide.load(coverUrl).into(iv_web_cover);
        }
    }


    private void initData() {
        // Must run before initAdapter, since the adapter's getCount reads this list.
        mPhotoList = new ArrayList<>();
    }

    private void initView() {
        // The toolbar views are looked up first because the switch below writes to head_text.
        initToolBar();
        mTextEdit = (EditText) findViewById(R.id.text_edit);
        mSelectImagePromptTv = (TextView) findViewById(R.id.select_img_prompt_tv);
        mGridView = (MyGridView) findViewById(R.id.grid_view);
        ll_share_web = (LinearLayout) findViewById(R.id.ll_share_web);
        iv_web_cover = (ImageView) findViewById(R.id.iv_web_cover);
        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        // Only types 1 and 2 change the views here; type 6 is set up later in loadData.
        switch (this.type) {
            case 1:
                head_text.setText("发布文字");
                mSelectImagePromptTv.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
                break;
            case 2:
                head_text.setText("发布图片");
                mSelectImagePromptTv.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initToolBar() {
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_right_view = (TextView) findViewById(R.id.head_right_view);
        head_text = (TextView) findViewById(R.id.head_text);
        // The right-hand header view is the publish button wired in initEvent.
        head_right_view.setVisibility(View.VISIBLE);
        head_right_view.setText("发布");
        rl_head = (ViewGroup) findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.colorPrimary);
    }

    private void initAdapter() {
        mAdapter = new GridViewAdapter();
        mGridView.setAdapter(mAdapter);
    }

    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns false when there is nothing to lose, and then the screen
                // closes straight away.
                if (!showSaveDataDialog()) {
                    finish();
                }
            }
        });

        head_right_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text for type 1 makes the click do nothing, with no message.
                if (type == 1) {
                    if (!TextUtils.isEmpty(mTextEdit.getText().toString())) {
                        doPublishBusinessCircle();
                    }
                } else if (type == 2) {
                    // Type 2 may publish with photos and no text, or text and no photos.
                    if (mPhotoList.size() > 0 || !TextUtils.isEmpty(mTextEdit.getText().toString())) {
                        // mImageData is set in advance for a shared image URL or after a
                        // successful upload, and the publish then reuses it; it is never cleared
                        // here but whenever the photos change, so changed photos are uploaded again.
                        if (TextUtils.isEmpty(mImageData)) {
                            new UploadPhoto().execute();
                        } else {
                            doPublishBusinessCircle();
                        }
                    }
                } else if (type == 6) {
                    // Web shares publish without checks because loadData already prepared the
                    // title, link and image JSON.
                    doPublishBusinessCircle();
                }
            }
        });
    }

    /**
     * 发布一条商圈动态
     */
    private void doPublishBusinessCircle() {
        // The loading dialog is closed in both the failure and success callbacks.
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The fixed "flag", "visible" and "cityId" values are sent unchanged with every post.
        params.put("type", String.valueOf(type));
        params.put("flag", "3");
        params.put("visible", "3");
        params.put("text", mTextEdit.getText().toString());
        // For type 2, mImageData is whatever UploadPhoto or loadData produced just before this
        // call.
        if (type == 2 || type == 6) { // 带图片
            params.put("images", mImageData);
        }
        if (type == 6) { // 分享类型
            params.put("title", title);
            params.put("remark", web_url);
        }
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serialNumber", DeviceInfoUtil.getDeviceId(mContext));
        double latitude = BaseApplication.getInstance().getBdLocationHelper().getLatitude();
        double longitude = BaseApplication.getInstance().getBdLocationHelper().getLongitude();
        // A coordinate of exactly 0 is treated as no fix and left out. For example, latitude 0 and
        // longitude 116.4 send only "longitude".
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }
        String address = BaseApplication.getInstance().getBdLocationHelper().getAddress();
        if (!TextUtils.isEmpty(address)) {
            params.put("location", address);
        }
        params.put("cityId", "0");

        // The "add_business_circle" string is passed to mVolleyManager together with the form and
        // callback.
        mVolleyManager.post("https://apps.service.example/member/v3/skim/circle/msg/add",
                params, "add_business_circle", new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
                    }

                    @Override
                    public void onSucceed(String response) {
                        Logger.d("tag", "--------------doPublishBusinessCircle response=" + response);
                        dismissLoadingDialog();
                        try {
                            Gson gson = new Gson();
                            // The reply is read as a BaseBean whose header code, a numeric string,
                            // selects the outcome; a bad JSON or number is caught below and only
                            // printed, with the dialog already gone.
                            BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                            int code = Integer.parseInt(baseBean.getH().getCode());
                            switch (code) {
                                case 200:
                                    ToastUtils.showShortToast(getApplicationContext(), "发布成功");
                                    // Closing waits 500 ms after the toast, then returns RESULT_OK
                                    // to the caller.
                                    mTextEdit.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }, 500);
                                    break;
                                case 10: // 登出
                                    // Code 10 logs the user out and leaves this screen open.
                                    LoginUtil.logout(getApplicationContext());
                                    break;
                                default:
                                    // Any other code shows the server's message, and the user can
                                    // edit and try again.
                                    ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true when the confirm dialog appears consumes the back press; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return showSaveDataDialog() || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean showSaveDataDialog() {
        // Text that is empty with no photos counts as nothing to lose, so no dialog is shown.
        if (TextUtils.isEmpty(mTextEdit.getText().toString()) &&
                (mPhotoList == null || mPhotoList.size() <= 0)) {
            return false;
        }


        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(SendShuoshuoActivity.this);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button leaves the screen; the negative one just closes the dialog and
        // keeps the draft.
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setTitle("是否退出编辑？");
        builder.create().show();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != mNewPhotoUri) {
                    // The captured file is compressed and rotated into a new file, and that copy's
                    // path is what the grid shows and UploadPhoto sends.
                    mPhotoList.add(compressImage(mNewPhotoUri.getPath()));
                    mImageData = null;
                    mAdapter.notifyDataSetInvalidated();
                } else {
                    ToastUtils.showShortToast(mContext, "拍照失败");
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {//相册选择图片
            if (resultCode == Activity.RESULT_OK) {
                if (null != data && null != data.getData()) {
                    // The content Uri from the gallery is turned into a file path before
                    // compressing.
                    String filePath = CameraUtil.getImagePathFromUri(this, data.getData());
                    mPhotoList.add(compressImage(filePath));
                    mImageData = null;
                    mAdapter.notifyDataSetInvalidated();
                } else {
                    ToastUtils.showShortToast(this, "选取失败");
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    // The picker was started with the current list as its preselection, so its
                    // result replaces the whole list rather than adding to it.
                    mPhotoList = data.getStringArrayListExtra("selectItems");
                    mImageData = null;
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Shows one cell per photo plus a trailing add cell while there are fewer than nine photos;
     * with nine, only photos are shown.
     */
    private class GridViewAdapter extends BaseAdapter {

        /**
         * Three square cells per row, sharing the screen width minus 50dp. For example, a 1080px
         * screen at density 3 gives (1080 - 150) / 3 = 310px.
         */
        private int imgWidth = (ScreenUtil.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 50f)) / 3;

        @Override
        public int getCount() {
            // The count is the photo count plus one for the add cell, capped at 9. For example, 0
            // photos give 1 cell, 4 give 5, and 9 give 9.
            if (mPhotoList.size() >= 9) {
                return 9;
            }
            return mPhotoList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a photo cell and 1 is the add cell. With 4 photos, positions 0 to 3 are
            // photos and position 4 is the add cell; with 9 photos every position is a photo.
            if (mPhotoList.size() == 0) {
                return 1;
            }
            if (mPhotoList.size() < 9) {
                if (position < mPhotoList.size()) {
                    return 0;
                }
                return 1;
            }

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, and each cell's size is forced to the square
            // imgWidth.
            if (getItemViewType(position) == 0) {
                View v = LayoutInflater.from(SendShuoshuoActivity.this).inflate(R.layout.layout_send_circle_image_item, parent, false);
                ImageView img = (ImageView) v.findViewById(R.id.iv_photo);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgWidth, imgWidth);
                v.setLayoutParams(params);
                ImageView deleteImg = (ImageView) v.findViewById(R.id.iv_delete);
                String path = mPhotoList.get(position);
                // A null entry becomes an empty path, so Glide still gets a file Uri to load.
                if (path == null) {
                    path = "";
                }
                Glide.with(mContext).load(Uri.fromFile(new File(path)).toString())
                        .into(img);
                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the view is built; deletePhoto then refreshes
                        // the grid so positions match the list again.
                        deletePhoto(position);
                    }
                });
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(SendShuoshuoActivity.this, MultiImagePreviewActivity.class);
                        // The preview gets the whole list and the tapped index, with
                        // "change_selected" false.
                        intent.putExtra("images", mPhotoList);
                        intent.putExtra("position", position);
                        intent.putExtra("change_selected", false);
                        startActivity(intent);
                    }
                });
                return v;
            } else {
                View v = LayoutInflater.from(SendShuoshuoActivity.this).inflate(R.layout.layout_circle_add_more_item, parent, false);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgWidth, imgWidth);
                v.setLayoutParams(params);
                if (position >= 9) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is capped at nine images, shows the camera but not videos,
                        // and preselects mPhotoList; its result comes back under
                        // REQUEST_SELECT_IMAGES_CODE.
                        ImagePicker.getInstance().setTitle("选择图片").showCamera(true).showImage(true).showVideo(false).setMaxCount(9).setImagePaths(mPhotoList).setImageLoader(new GlideLoader()).start(mActivity, REQUEST_SELECT_IMAGES_CODE);
                    }
                });
                return v;
            }

        }
    }

    private void deletePhoto(int position) {
        // Removing an entry makes any earlier upload JSON stale, so it is cleared and the next
        // publish uploads again.
        mPhotoList.remove(position);
        mImageData = null;
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * 选择图片
     */
    private void selectPhoto() {
        // The result arrives in onActivityResult under REQUEST_CODE_PICK_PHOTO.
        CameraUtil.pickImageSimple(SendShuoshuoActivity.this, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The Uri is stored before launching the camera so onActivityResult can find the captured
        // file.
        Uri uri = CameraUtil.getOutputMediaFileUri(SendShuoshuoActivity.this, 1);
        mNewPhotoUri = uri;
        CameraUtil.captureImage(this, uri, REQUEST_CODE_CAPTURE_PHOTO);
    }

    private void showSelectPictureDialog() {
        String[] typeArray = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 opens the camera and item 1 the gallery; the dialog closes after either choice.
        builder.setSingleChoiceItems(typeArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePhoto();
                } else {
                    selectPhoto();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void showPictureActionDialog(final int position) {
        String[] info = new String[]{"查看", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("图片").setSingleChoiceItems(info, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the full-screen preview at this position and item 1 deletes the
                // photo.
                if (which == 0) {
                    Intent intent = new Intent(SendShuoshuoActivity.this, MultiImagePreviewActivity.class);
                    intent.putExtra("images", mPhotoList);
                    intent.putExtra("position", position);
                    intent.putExtra("change_selected", false);
                    startActivity(intent);
                } else {
                    deletePhoto(position);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns 1 when the token check fails, 2 when the upload fails and 3 when mImageData is
     * ready, and onPostExecute acts on that code.
     */
    private class UploadPhoto extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tip is set before the dialog is shown so the dialog displays it.
            setLoadingDialogTip("上传图片中...");
            showLoadingDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A failed token check ends the task with 1, which only closes the dialog.
            if (!LoginHelper.isTokenValidation()) {
                return 1;
            }

            Map<String, String> keyValues = new HashMap<>();
            keyValues.put("userId", "" + BaseApplication.getInstance().mLoginUser.getUserId());
            keyValues.put("access_token", BaseApplication.getInstance().mAccessToken);
            UploadService uploadService = new UploadService();
            // The local photos are uploaded in one call; a shared image URL (loadData) is no local
            // file and is posted as it is, ahead of them.
            ArrayList<String> files = new ArrayList<>();
            ArrayList<UploadFileResult.Item> images = new ArrayList<>();
            for (String path : mPhotoList) {
                // Matches both http and https URLs. Such entries keep their URL as both original
                // and thumbnail, while every other entry is uploaded as a file.
                if (path.startsWith("http")) {
                    UploadFileResult.Item image = new UploadFileResult.Item();
                    image.setOriginalUrl(path);
                    image.setThumbnailUrl(path);
                    images.add(image);
                } else {
                    files.add(path);
                }
            }
            // When every entry is already a URL, the JSON is built from them alone and no request
            // is sent.
            if (files.isEmpty() && !images.isEmpty()) {
                mImageData = JSON.toJSONString(images, UploadFileResult.sImagesFilter);
                return 3;
            }
            // All local files go in one request carrying the user id and access token.
            String result = uploadService.uploadFile(BaseApplication.getInstance().getConfig().UPLOAD_URL, keyValues, files);
            Log.d("roamer", "上传图片消息：" + result);
            if (!TextUtils.isEmpty(result)) {
                UploadFileResult uploadFileResult = JSON.parseObject(result, UploadFileResult.class);
                // The rest of the parsing runs only when Result.defaultParser returns true for
                // this result.
                if (Result.defaultParser(SendShuoshuoActivity.this, uploadFileResult, true)) {
                    // A partial upload counts as failure. For example, success 2 out of total 3
                    // returns 2 and nothing is published.
                    if (uploadFileResult.getSuccess() == uploadFileResult.getTotal()) {
                        if (uploadFileResult.getData() != null) {
                            UploadFileResult.Data data = uploadFileResult.getData();
                            if (data.getImages() != null && data.getImages().size() > 0) {
                                // Uploaded images are appended after any URL entries, so the JSON
                                // lists remote images first, then uploaded ones.
                                images.addAll(data.getImages());
                                mImageData = JSON.toJSONString(images, UploadFileResult.sImagesFilter);
                            }
                            Log.d("roamer", "mImageData:" + mImageData);
                            return 3;//图片上传成功
                        }
                    }
                }
            }
            return 2;//图片上传失败
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Code 3, and any other value, goes on to publish with the prepared mImageData.
            if (result == 1) {
                dismissLoadingDialog();
            } else if (result == 2) {
                dismissLoadingDialog();
                ToastUtils.showShortToast(mContext, "上传失败");
            } else {
                doPublishBusinessCircle();
            }
        }
    }

    private String compressImage(String path) {
        // The EXIF rotation is read from the source file first, because the saved copy is written
        // from a bitmap and does not carry it over.
        int degree = CameraUtil.readPictureDegree(path);
        Bitmap bitmap = BitmapUtils.decodeFile(path);
        bitmap = CameraUtil.rotaingImageView(degree, bitmap);
        // Returns the absolute path of the new compressed file, not the original path.
        return BitmapUtils.compressAndSave(bitmap).getAbsolutePath();
    }

    /**
     * 把图片地址转成图片数据的json字符串
     *
     * @return json字符串，出错时为空字符串
     */
    private String urlToImageJson(String coverUrl) {
        // Produces a one-element array with only "oUrl"; a JSONException leaves the empty string
        // as the result.
        JSONArray imageArray = new JSONArray();
        JSONObject imageObj = new JSONObject();
        try {
            imageObj.put("oUrl", coverUrl);
            imageArray.put(imageObj);
            return imageArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
