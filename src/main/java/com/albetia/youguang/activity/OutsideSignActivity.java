/*
 * Shows an outside-work sign-in page for a sign record passed in the intent, where the user picks
 * a task, adds up to four camera photos and a remark, then posts the sign-in. Submitting checks
 * the record, then either posts at once or runs an upload chain. In that chain fetchUploadToken
 * gets a token for one photo and uploadImage sends it. Each success appends a URL to uploadedUrls
 * and sends message 200, so UiHandler calls uploadNextPhoto with the list size as the next index.
 * When every photo is uploaded the URLs are joined and submitSign posts the record. A delayed
 * message queued in initData shows a non-cancelable dialog that closes the page after ten minutes.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GalleryAdapter;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.model.OutsignEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.UploadTokenEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.view.commonview.NobglimitEditText;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class OutsideSignActivity extends BaseActivity {

    private ImageButton backButton;

    private TextView titleText;

    private ImageButton confirmButton;

    private TextView signTimeText, signAddressText, reasonText;

    private ViewGroup reasonContainer;

    private NobglimitEditText remarksEdit;

    private RecyclerView pictureRecycler;

    private ImageView addPictureButton;

    private Button submitButton;

    private GalleryAdapter pictureAdapter;

    /**
     * Target file of the camera shot in progress; set in takePhoto before the camera starts, and
     * appended to photoPaths only when the result comes back OK.
     */
    private String photoPath;

    /**
     * Local file paths of taken photos, at most four (checked in takePhoto); their order is the
     * upload order and the order within the joined pictureUrl.
     */
    private List<String> photoPaths = new ArrayList<>();

    private LoadingDialog loadingDialog;

    private CommonAlertDialog expiredDialog;

    /**
     * Holds one access URL per successful upload, in photo order; UiHandler reads its size to pick
     * the next photo to upload.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Polled by the upload's cancellation signal; volatile so a write from any thread is seen by
     * that poll. It is reset to false before each upload.
     */
    private volatile boolean uploadCancelled = false;

    private UiHandler handler;

    /**
     * Sign record being edited: it supplies time and address, receives the chosen task id and
     * reason, remarks and picture URLs, and is the source of every posted parameter. When it is
     * null, submit does nothing.
     */
    private OutsignEntity signEntity;
    /**
     * Message code, not a delay: the delay is passed separately in initData.
     */
    private static final int MSG_EXPIRED_TIMEOUT = 10000;

    /**
     * Routes messages back to the activity; onMessage is handed the owner and does nothing when it
     * or the message is null.
     */
    private static class UiHandler extends WeakHandler<OutsideSignActivity> {

        public UiHandler(OutsideSignActivity owner) {
            super(owner);
        }

        @Override
        public void onMessage(OutsideSignActivity owner, Message msg) {
            if (owner == null || msg == null) return;
            switch (msg.what) {
                case MSG_EXPIRED_TIMEOUT:
                    // Shows the expiry dialog once, and not while the page is already closing.
                    if (!owner.expiredDialog.isShowing() && !owner.isFinishing()) {
                        owner.expiredDialog.show();
                    }
                    break;
                // Sent after each successful upload. The count of uploaded URLs is the index of
                // the next photo, e.g. after two successes it uploads photoPaths[2]; once the
                // count reaches photoPaths.size(), uploadNextPhoto finishes the chain.
                case 200:
                    LogUtils.Logger.log("OutsideSignActivity", new Object[]{"pictureurls=" + owner.uploadedUrls.size()});
                    owner.uploadNextPhoto(owner.uploadedUrls.size());
                    break;
            }
        }

    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
        if (handler != null) {
            // Drops the pending expiry message so the dialog is not shown after the page is gone.
            handler.removeMessages(MSG_EXPIRED_TIMEOUT);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            signEntity = (OutsignEntity) intent.getSerializableExtra("OutsideTaskEntity");
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_outside_sign_layout);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.orange);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        // The handler must exist before initData, which queues the expiry message on it.
        handler = new UiHandler(this);
        initViews();
        initData();

    }

    private void initData() {
        if (signEntity != null) {
            signTimeText.setText(signEntity.getSigntime());
            signAddressText.setText(signEntity.getAddress());
            reasonText.setText(signEntity.getReason());
        }
        // The countdown starts when the page opens and nothing in this class resets it on user
        // activity.
        handler.sendEmptyMessageDelayed(MSG_EXPIRED_TIMEOUT, 600_000);//10分钟过期时间
    }

    private void initViews() {
        // Runs first because initListener, called below, needs backButton, which initToolBar
        // finds.
        initToolBar();
        signTimeText = (TextView) findViewById(R.id.sign_time);
        signAddressText = (TextView) findViewById(R.id.sign_address);
        reasonText = (TextView) findViewById(R.id.reason);
        reasonContainer = (ViewGroup) findViewById(R.id.item_outside_reason);
        remarksEdit = (NobglimitEditText) findViewById(R.id.limitedittext);
        pictureRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        addPictureButton = (ImageView) findViewById(R.id.add_picture);
        submitButton = (Button) findViewById(R.id.sumit_btn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Photos are shown as a horizontal strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pictureRecycler.setLayoutManager(layoutManager);
        pictureAdapter = new GalleryAdapter(this, photoPaths);
        pictureRecycler.setAdapter(pictureAdapter);
        // Listeners are set after the adapter is created, since one of them is attached to it.
        initListener();
        initLoadingDialog();
        initExpiredDialog();


    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTip("上传图片中...");
    }

    private void initExpiredDialog() {
        CommonAlertDialog.AlertBuilder alertBuilder = new CommonAlertDialog.AlertBuilder(this);
        // Both buttons close the page; with setCancelable(false) below, the user cannot dismiss
        // the dialog and stay.
        alertBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertBuilder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertBuilder.setTitle("你停留太久,当前页面已失效,请重新签到!");
        expiredDialog = alertBuilder.create();
        expiredDialog.setCancelable(false);
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addPictureButton.setOnClickListener(new ClickListener());
        pictureAdapter.setItemClickListener(new GalleryAdapter.GalleryItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The viewer gets a copy of the local paths plus the tapped position as its start
                // index.
                ArrayList<String> urls = new ArrayList<>(photoPaths);//显示本地图片
                ImageDetailEntity detailEntity = new ImageDetailEntity();
                detailEntity.setData(urls);
                detailEntity.setIndex_num(position);
                ImageGalleryActivity.launch(OutsideSignActivity.this, detailEntity);
            }
        });
        reasonContainer.setOnClickListener(new ClickListener());
        submitButton.setOnClickListener(new ClickListener());

    }

    private static final int TAKE_PICTURE = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture adds nothing, so the photoPath of that attempt is dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    LogUtils.Logger.log("OutsideSignActivity", new Object[]{"onActivityResult TAKE_PICTURE"});
                    // photoPath was fixed in takePhoto because the camera writes to the given file
                    // instead of returning a path here.
                    photoPaths.add(photoPath);
                    pictureAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * One listener serves the add-picture, reason and submit views, dispatched on view id.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_picture:
                    takePhoto();
                    break;
                case R.id.item_outside_reason:
                    // The chosen task comes back through the event bus as SELECTOUTSIDETASK and is
                    // applied in handEventBus.
                    SelectOutsideTaskActivityNew.launch(OutsideSignActivity.this);
                    break;
                case R.id.sumit_btn:
                    submit();
                    break;
            }
        }
    }

    private void takePhoto() {
        // Caps the list at four photos; a fifth tap only shows a toast.
        if (photoPaths.size() >= 4) {
            ToastUtils.showSingleToast(BaseApplication.getAppContext(), "限制上传4张图片");
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Date date = new Date();
        // Names follow yyyyMMddHHmmssSSS plus .jpg, so shots taken in different milliseconds get
        // distinct files.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStamp = format.format(date);
        String photoName = timeStamp + ".jpg";
        photoPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + photoName;
        // The camera gets a content URI from AppCommonUtil.getFileProviderUri for the file, not a
        // raw file path.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, AppCommonUtil.getFileProviderUri(this, new File(photoPath)));
        startActivityForResult(camera, TAKE_PICTURE);
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("签到");
        confirmButton.setVisibility(View.GONE);
    }

    public static void launch(Context context) {
        // Starts the page without a sign record, so signEntity stays null and submit does nothing.
        OutsideSignActivity.launch(context, null);
    }

    @Override
    protected void handEventBus(EventBusData busData) {
        if (busData.getAction() == EventBusData.EventAction.DELPHOTO) {
            // The cast to primitive int makes the call below use the List.remove(int index)
            // overload, not remove(Object); the index must be within photoPaths.
            int index = (int) busData.getMsg();
            LogUtils.Logger.log("OutsideSignActivity", new Object[]{"index=" + index});
            photoPaths.remove(index);
            pictureAdapter.notifyDataSetChanged();

        } else if (busData.getAction() == EventBusData.EventAction.SELECTOUTSIDETASK) {
            // The instanceof test also rejects a null message.
            if (!(busData.getMsg() instanceof OutsideTaskEntity)) {
                return;
            }
            OutsideTaskEntity taskEntity = (OutsideTaskEntity) busData.getMsg();
            LogUtils.Logger.log("OutsideSignActivity", new Object[]{"EventBusData taskEntity=" + taskEntity.toString()});
            // A selection with no sign record is ignored; otherwise the task id and reason replace
            // those on the record and on screen.
            if (signEntity != null && taskEntity != null) {
                signEntity.setId(taskEntity.getId());
                signEntity.setReason(taskEntity.getReason());
                reasonText.setText(taskEntity.getReason());
            }
        }
    }


    /**
     * Reuses one dialog: the tip text is updated even while it is showing, which lets
     * uploadNextPhoto show progress such as 1/3 then 2/3.
     */
    public void showLoadingDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setTip(msg);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when the dialog is missing or already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void uploadNextPhoto(int index) {
        LogUtils.Logger.log("OutsideSignActivity", new Object[]{"index=" + index});
        // With no photos there is nothing to upload or post here; submit posts directly in that
        // case.
        if (photoPaths == null || photoPaths.size() == 0) {
            return;
        }
        // Indexes below the photo count fetch a fresh token for that photo; the dialog shows the
        // 1-based position, e.g. index 0 of 3 shows 1/3.
        if (index < photoPaths.size()) {
            showLoadingDialog("上传图片中..." + (index + 1) + "/" + photoPaths.size());
            fetchUploadToken(index);
        } else {
            dismissLoadingDialog();
            LogUtils.Logger.log("OutsideSignActivity", new Object[]{"pictureurls=" + uploadedUrls});
            // The sign-in is posted only when at least one URL was collected.
            if (signEntity != null && uploadedUrls.size() != 0) {
                StringBuilder builder = new StringBuilder();
                // Joins URLs with commas and no trailing comma, e.g. [a, b, c] gives a,b,c.
                for (int i = 0; i < uploadedUrls.size(); i++) {
                    if (i == uploadedUrls.size() - 1) {
                        builder.append(uploadedUrls.get(i));
                    } else {
                        builder.append(uploadedUrls.get(i));
                        builder.append(",");
                    }
                }
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"outsignEntity pictureUrl=" + builder.toString()});
                signEntity.setPictureUrl(builder.toString());
                submitSign();
            }


        }
    }

    private void submitSign() {
        LogUtils.Logger.log("OutsideSignActivity", new Object[]{"taskSign"});
        Map<String, String> paraMap = new HashMap<>();
        if (signEntity != null) {
            paraMap.put("id", signEntity.getId());
            paraMap.put("address", signEntity.getAddress());
            // lon and lat are turned into strings by concatenation with an empty string.
            paraMap.put("lon", signEntity.getLon() + "");
            paraMap.put("lat", signEntity.getLat() + "");
            paraMap.put("pictureUrl", signEntity.getPictureUrl());
            paraMap.put("remarks", signEntity.getRemarks());
        }
        // A failed request only shows a toast; the page stays open so the user can submit again.
        mVolleyManager.post("https://api.service.example/member/v3/outsign/sign", paraMap, "OUTSIGN_SIGN", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "外勤任务签到失败", Toast.LENGTH_SHORT).show();
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"error=" + error});
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"OUTSIGN_SIGN 发送成功 response~" + result});
                Gson gson = new Gson();
                Smscode mResult = gson.fromJson(result, Smscode.class);
                String code = mResult.getHeadEntity().getCode();
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"OUTSIGN_SIGN mResult~" + mResult});
                // The header code decides the outcome: 200 broadcasts TASKLISTCHNAGE and closes
                // the page, 10 logs out, and any other value shows the server's message.
                switch (Integer.parseInt(code)) {
                    case 200:
                        Toast.makeText(BaseApplication.getAppContext(), "外勤任务签到成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.TASKLISTCHNAGE, ""));//刷新单据列表
                        finish();
                        break;
                    case 10:
                        LoginUtil.logout(OutsideSignActivity.this);
                        break;
                    default:
                        Toast.makeText(BaseApplication.getAppContext(), mResult.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Validates in order id, sign time, address, stopping at the first empty one with a toast.
     */
    private void submit() {
        if (signEntity == null)
            return;
        if (TextUtils.isEmpty(signEntity.getId())) {
            Toast.makeText(BaseApplication.getAppContext(), "请选择一个外勤任务", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(signEntity.getSigntime())) {
            Toast.makeText(BaseApplication.getAppContext(), "请获取签到时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(signEntity.getAddress())) {
            Toast.makeText(BaseApplication.getAppContext(), "请获取签到地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // Remarks are trimmed and stored on the record before either branch, so both paths post
        // them.
        signEntity.setRemarks(remarksEdit.getText().toString().trim());
        if (photoPaths == null || photoPaths.size() == 0) {
            submitSign();
        } else {
            // the upload index follows the count of uploaded urls, so start from an empty list
            uploadedUrls.clear();
            uploadNextPhoto(0);
        }
    }

    /**
     * Each photo gets its own token request; index is final so the callback uploads the photo the
     * token was fetched for.
     */
    private void fetchUploadToken(final int index) {
        mVolleyManager.get("https://api.service.example/member/v3/public/upload/token", null, "GET_UPLOAD_TOKEN", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                dismissLoadingDialog();
                if (!isFinishing())
                    Toast.makeText(BaseApplication.getAppContext(), "无法获取上传凭证，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"GET_UPLOAD_TOKEN 发送成功"});
                Gson gson = new Gson();
                UploadTokenEntity infoEntity = gson.fromJson(result, UploadTokenEntity.class);
                String code = infoEntity.getH().getCode();
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{"infoEntity code~" + code});
                switch (Integer.parseInt(code)) {
                    case 200:
                        // Drops the result if photoPaths has shrunk below index meanwhile, e.g.
                        // after a photo was deleted during the upload.
                        if (infoEntity.getB() != null) {
                            if (photoPaths == null || photoPaths.size() == 0) return;
                            if (index >= photoPaths.size()) return;
                            // The response supplies the object key, upload token and base access
                            // URL for this photo.
                            uploadImage(photoPaths.get(index),
                                    infoEntity.getB().getKey(),
                                    infoEntity.getB().getUploadToken(),
                                    infoEntity.getB().getAccessUrl());
                        }

                        break;
                    // Code 10 logs the user out instead of continuing the upload.
                    case 10:
                        LoginUtil.logout(OutsideSignActivity.this);
                        break;
                    default:
                        dismissLoadingDialog();
                        if (!isFinishing())
                            Toast.makeText(BaseApplication.getAppContext(), infoEntity.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Uploads one file under the given key and, on success, records the access URL and triggers
     * the next step through the handler.
     */
    private void uploadImage(String path, String key, String uploadToken, final String accessUrl) {
        // A new UploadManager is built for each photo.
        UploadManager uploadManager = new UploadManager();
        // Custom variables handed to the upload through UploadOptions below.
        Map<String, String> maps = new HashMap<>();
        maps.put("x:phone", "12345678");
        // An empty path, key or token returns before uploading, so no URL is added and the chain
        // stops here.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(key) || TextUtils.isEmpty(uploadToken)) {
            return;
        }
        uploadCancelled = false;
        uploadManager.put(path, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtils.Logger.log("OutsideSignActivity", new Object[]{key + ",\r\n " + info + ",\r\n " + response});
                if (info.isOK()) {
                    // The stored URL is the base and the key joined by a slash, e.g. base and k1
                    // give base/k1.
                    uploadedUrls.add(accessUrl + "/" + key);
                    // Continues through UiHandler rather than calling uploadNextPhoto directly, so
                    // the next step runs on the handler's thread with the activity obtained from
                    // it.
                    handler.sendEmptyMessage(200);
                } else {
                    // a failed upload ends the chain: the sign-in is not posted, and the user is told
                    dismissLoadingDialog();
                    Toast.makeText(BaseApplication.getAppContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new UploadOptions(maps, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Log.i("qiniu", key + ": " + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return uploadCancelled;
            }
        }));
    }

    /**
     * Stores the record under the key handleIntent reads; FLAG_ACTIVITY_NEW_TASK lets callers
     * start the page from a non-activity context.
     */
    public static void launch(Context context, OutsignEntity signEntity) {
        Intent intent = new Intent(context, OutsideSignActivity.class);
        if (signEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("OutsideTaskEntity", signEntity);
            intent.putExtras(bundle);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
