/*
 * Runs a field sign-in screen. It shows the device position on a map, the server time, an optional
 * task reason, remarks and attached photos, then posts one sign record. Tapping the action area
 * stores the remarks and starts a location request flagged to submit. When a valid fix arrives,
 * the listener stops the client and messages MainHandler, which copies the coordinates and address
 * into signEntity and calls uploadPhotosOrSubmit. Photos upload one at a time: each success
 * appends a URL and posts message 200, which uploads the next index until all are done, then joins
 * the URLs and submits. signEntity, photoPaths and uploadedUrls are mutable state shared by these
 * callbacks, and EventBus events delete photos or set the selected task.
 */
package com.albetia.youguang.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.DailyPaperActivity;
import com.albetia.youguang.activity.ImageGalleryActivity;
import com.albetia.youguang.activity.SelectOutsideTaskActivityNew;
import com.albetia.youguang.adapter.GalleryAdapter;
import com.albetia.youguang.helper.QiNiuUploadHelper;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.model.OutsignEntity;
import com.albetia.youguang.model.Smscode;
import com.albetia.youguang.model.SystemTimeEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.popup.TakePhotoPopup;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.view.commonview.NobglimitEditText;
import com.albetia.youguang.view.dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can route grant results for request codes 101
 * (camera) and 102 (gallery) back into onPermissionsGranted.
 */
public class OutSideSignFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "OutSideSignFragment";
    /**
     * Set true only after the view is built; lazyLoad needs both this and isVisible before it
     * loads time and location.
     */
    private boolean isPrepared;
    private TextureMapView mapView = null;
    private BaiduMap baiduMap = null;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private VolleyManager httpManager;
    private SystemTimeEntity systemTime;
    private LocationClientOption locationOption;
    /**
     * Latitude and longitude stay 0.0 until the first valid fix, and MainHandler copies them into
     * signEntity.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Address text of the latest valid fix; shown in locationText and used for both address fields
     * of the sign.
     */
    private String address = "";
    private String locationDescription;
    private MainHandler handler;
    private TextView locationText;
    private TextView timeText;
    private TextView reasonText;
    private NobglimitEditText remarksEditText;
    private ImageView locationIcon;
    private ViewGroup actionWrapper;
    private RecyclerView photoRecyclerView;
    /**
     * Local file paths of attached photos; the adapter holds this same list, so any add, remove or
     * clear followed by notifyDataSetChanged refreshes the strip.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * URLs returned by the uploader; its size doubles as the index of the next photo to upload.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    private GalleryAdapter photoAdapter;
    private Activity activity;
    private ImageView addPhotoIcon;
    private ViewGroup reasonWrapper;
    /**
     * Cleared by onTaskSelected; when false the reason row only toasts, and a successful sign
     * finishes the host activity.
     */
    private boolean taskSelectable = true;
    /**
     * 定位完成后是否提交签到
     */
    private boolean locating = false;
    private LoadingDialog loadingDialog;
    /**
     * Output path handed to the camera in openCamera; it is read back when request 20 returns.
     */
    private String photoPath;
    private QiNiuUploadHelper imageUploader;
    /**
     * Fallback sign id read from SpUtil, used by submitSign when signEntity carries no task id.
     */
    private String applyId = "";
    /**
     * Preset reason read from SpUtil; when non-empty it is shown and the reason row is disabled.
     */
    private String content = "";
    private TakePhotoPopup pickPhotoDialog;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values default to empty strings when SpUtil has nothing stored.
        applyId = (String) SpUtil.get(getActivity(), "applyId", "");
        content = (String) SpUtil.get(getActivity(), "content", "");
        LogUtils.Logger.log(TAG, "applyId" + applyId + ",content" + content);
        httpManager = VolleyManager.getInstance();
        // Registration here pairs with the unregister in onDestroy so onEventMainThread receives
        // delete-photo and task-selection events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStateoutState) {
        LogUtils.Logger.log(TAG, "onCreateView()");
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_outside_sign, null);
        // initView must run before lazyLoad, because initData uses locationClient, which
        // bindListeners creates inside initView.
        initView(rootView);
        // Setting isPrepared before calling lazyLoad lets the first visible creation load data
        // right away instead of returning early.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    private void initData() {
        loadSystemTime();
        // false means display only: the fix updates the map and address text without submitting a
        // sign.
        startLocation(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 10 comes from pickImageFromGallery; the picked image is copied into a
                // temp file before it is listed.
                case 10:
                    if (data == null) {
                        return;
                    }
                    LogUtils.Logger.log(TAG, "onActivityResult CHOOSE_PICTURE");
                    Uri uri = data.getData();
                    saveImageFromUri(uri);
                    break;
                // Request 20 comes from openCamera; the camera wrote straight into photoPath
                // through EXTRA_OUTPUT, so the path is added without reading data.
                case 20:
                    LogUtils.Logger.log(TAG, "onActivityResult TAKE_PICTURE");

                    photoPaths.add(photoPath);
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initView(View rootView) {
        // The handler is created first because location callbacks post message 5 to it.
        handler = new MainHandler(this);
        mapView = (TextureMapView) rootView.findViewById(R.id.bmapView);
        mapView.showZoomControls(true);
        //开启定位图层
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);


        locationText = (TextView) rootView.findViewById(R.id.current_location_tv);
        timeText = (TextView) rootView.findViewById(R.id.current_time_tv);
        reasonText = (TextView) rootView.findViewById(R.id.reason);
        // Local time is shown until the server time arrives through loadSystemTime.
        timeText.setText(DateUtil.getCurrentTime());
        locationIcon = (ImageView) rootView.findViewById(R.id.current_location_icon);
        actionWrapper = (ViewGroup) rootView.findViewById(R.id.current_action_wrapper);

        addPhotoIcon = (ImageView) rootView.findViewById(R.id.add_picture);
        photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        reasonWrapper = (ViewGroup) rootView.findViewById(R.id.item_outside_reason);

        remarksEditText = (NobglimitEditText) rootView.findViewById(R.id.limitedittext);
        remarksEditText.setHint("填写签到备注");
        remarksEditText.init();
        // A preset reason disables the row, and a disabled view does not fire its click listener,
        // so task selection cannot be opened.
        if (content != null && !TextUtils.isEmpty(content)) {
            reasonText.setText(content);
            reasonWrapper.setEnabled(false);
        } else {
            reasonWrapper.setEnabled(true);
        }
        // The recycler setup must precede bindListeners, which attaches a click listener to
        // photoAdapter.
        initRecyclerView();
        bindListeners();
        initLoadingDialog();
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setTip("上传图片中...");
    }

    @Override
    protected void lazyLoad() {
        LogUtils.Logger.log(TAG, "isPrepared=" + isPrepared + " isVisible=" + isVisible);
        // May pass more than once; each passing call fetches the time again and restarts a
        // display-only location.
        if (!isPrepared || !isVisible) {
            return;
        }
        // 填充各控件的数据
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view and location client are released here; the listener is unregistered before
        // the client is stopped.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the TextureMapView, as the map SDK requires; onResume and
        // onDestroy do the same.
        mapView.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        android.util.Log.i(TAG, "请授权sd卡读写权限" + perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        android.util.Log.i(TAG, "获取成功的权限" + perms);
        // Resumes the action that asked for permissions: 101 opens the camera and 102 opens the
        // gallery.
        if (requestCode == 101) {
            openCamera();
        } else if (requestCode == 102) {
            pickImageFromGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private void bindListeners() {
        // Creates locationClient, which every startLocation call needs.
        initLocation();

        actionWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveRemarks starts the submit-flagged location while loadSystemTime refreshes
                // the shown time independently; the submission waits only for the fix.
                saveRemarks();
                loadSystemTime();
            }
        });
        photoAdapter.setItemClickListener(new GalleryAdapter.GalleryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes a copy of the current paths, so the gallery gets a snapshot together with
                // the tapped position.
                ArrayList<String> pics = new ArrayList<>(photoPaths);
                ImageDetailEntity imageDetailEntity = new ImageDetailEntity();
                imageDetailEntity.setData(pics);
                imageDetailEntity.setIndex_num(position);
                imageDetailEntity.setType(1);
                ImageGalleryActivity.launch(activity, imageDetailEntity);
            }
        });

        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-locates for display only and does not submit.
                startLocation(false);
            }
        });

        reasonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Task choice is open until onTaskSelected locks it.
                if (taskSelectable) {
                    SelectOutsideTaskActivityNew.launch(getActivity());
                } else {
                    Toast.makeText(activity, "任务已选择", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addPhotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickPhotoDialog();
            }
        });
    }

    private void initLocation() {
        //声明LocationClient类
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationListener = new BaiduLocationListener();
        locationClient.registerLocationListener(locationListener);

    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the photoPaths list itself rather than a copy.
        photoAdapter = new GalleryAdapter(activity, photoPaths);
        photoRecyclerView.setAdapter(photoAdapter);
    }

    private void saveRemarks() {
        // Created lazily, so remarks can be stored before any task has been chosen.
        if (signEntity == null) {
            signEntity = new OutsignEntity();
        }
        signEntity.setRemarks(remarksEditText.getText().toString().trim());
        // true sets locating, so MainHandler submits after the next valid fix.
        startLocation(true);
    }

    /**
     * 获取系统时间
     */
    private void loadSystemTime() {

        // The response is parsed with Gson; only header code 200 updates the time text, and a
        // failure only shows a toast.
        httpManager.get("https://apps.service.example/member/v3/public/get/time", null, "GET_SYSTEM_TIME", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "GET_SYSTEM_TIME 发送成功 response~" + response);

                Gson gson = new Gson();
                systemTime = gson.fromJson(response, SystemTimeEntity.class);
                LogUtils.Logger.log(TAG, "timeEntity~" + systemTime);

                if (Integer.parseInt(systemTime.getH().getCode()) == 200) {
                    showSystemTime();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "无法获取系统时间，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back to onActivityResult with request code 10.
        startActivityForResult(intent, 10);

    }

    /**
     * 显示系统时间
     */
    private void showSystemTime() {
        // Returns without change when the entity or its body is missing, leaving the local time on
        // screen.
        if (systemTime == null || systemTime.getB() == null) {
            return;
        }
        LogUtils.Logger.log(TAG, " getDate=" + systemTime.getB().getDate() + " getTime=" + systemTime.getB().getTime());
        timeText.setText(systemTime.getB().getTime());
    }

    private void openCamera() {
        // With four or more photos already listed, it toasts and opens no camera.
        if (photoPaths.size() >= 4) {
            ToastUtils.showSingleToast(BaseApplication.getAppContext(), "限制上传4张图片");
            return;
        }
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each shot gets a new temp path, exposed as a file provider URI so the camera can write
        // the full image there.
        photoPath = AppCommonUtil.createTempImagePath();
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                AppCommonUtil.getFileProviderUri(mContext, new File(photoPath)));
        startActivityForResult(takePhotoIntent, 20);
    }


    private void submitSign() {

        // With no signEntity there is nothing to send.
        if (signEntity == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        if (signEntity != null) {
            // A task id from setTask takes precedence; otherwise the applyId from preferences is
            // sent.
            if (signEntity.getId() == null) {
                params.put("id", applyId);
            } else {
                params.put("id", signEntity.getId());
            }

            params.put("address", signEntity.getAddress());
            // Coordinates are doubles turned into strings by concatenation.
            params.put("lon", signEntity.getLon() + "");
            params.put("lat", signEntity.getLat() + "");
            // pictureUrl is the comma-joined list from uploadPhoto, or whatever the entity holds
            // when there were no photos.
            params.put("pictureUrl", signEntity.getPictureUrl());
            params.put("remarks", signEntity.getRemarks());
            params.put("detailAddress", signEntity.getDetailAddress());
        }

        httpManager.post("https://apps.service.example/member/v3/outsign/sign", params, "OUTSIGN_SIGN", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "OUTSIGN_SIGN 发送成功 response~" + response);

                Gson gson = new Gson();
                Smscode mResult = gson.fromJson(response, Smscode.class);
                String code = mResult.getHeadEntity().getCode();
                LogUtils.Logger.log(TAG, "OUTSIGN_SIGN mResult~" + mResult);
                // The loading dialog is dismissed before any result code is handled.
                dismissLoadingDialog();
                switch (Integer.parseInt(code)) {

                    // On success it broadcasts TASKLISTCHNAGE, opens the detail page for the
                    // returned id (which also resets the form), and closes the host activity if
                    // the task was preselected.
                    case 200:
                        Toast.makeText(BaseApplication.getAppContext(), "外勤任务签到成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.TASKLISTCHNAGE, ""));
                        String signId = mResult.getB();
                        showSignDetail(signId);
                        if (!taskSelectable) {
                            activity.finish();
                        }
                        break;
                    // Code 10 logs the user out.
                    case 10:
                        LoginUtil.logout(activity);
                        break;
                    default:
                        // Any other code shows the server's message.
                        Toast.makeText(BaseApplication.getAppContext(), mResult.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "外勤任务签到失败", Toast.LENGTH_SHORT).show();
                LogUtils.Logger.log(TAG, "error=" + error);
                dismissLoadingDialog();

            }
        });

    }

    private void uploadPhotosOrSubmit() {

        // Without photos it submits directly; otherwise the upload chain submits once the last
        // photo is done.
        if (photoPaths == null || photoPaths.size() == 0) {
            submitSign();
        } else {
            // 清除上次签到遗留的图片地址
            uploadedUrls.clear();
            // Starts the chain at index 0; message 200 advances it.
            uploadPhoto(0);
        }
    }

    public void showPickPhotoDialog() {
        // The popup is built once and reused.
        if (pickPhotoDialog == null) {
            pickPhotoDialog = new TakePhotoPopup(activity, pickPhotoClickListener);

        }
        pickPhotoDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private View.OnClickListener pickPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Both buttons check permissions before acting: the action runs at once if granted,
            // otherwise after onPermissionsGranted; the popup is dismissed either way.
            switch (view.getId()) {
                case R.id.btn_take_photo:
                    checkPermissionsThenRun(101);
                    pickPhotoDialog.dismiss();
                    break;
                case R.id.btn_pick_photo:
                    checkPermissionsThenRun(102);
                    pickPhotoDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    private void showSignDetail(String id) {
        // The detail page is addressed by the sign id the server returned.
        String url = "https://apps.service.example/app-https/5.4.5/#/checkmap?id=" + id;
        DailyPaperActivity.launch(activity, url, "checkmap", "签到详情", "");
        //清空当前填写的值
        signEntity = new OutsignEntity();
        // The reason text shows whatever a fresh OutsignEntity reports, and the photo list is
        // emptied.
        reasonText.setText(signEntity.getReason());
        photoPaths.clear();
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

    }

    private OutsignEntity signEntity;
    private OutsideTaskEntity taskEntity;

    /**
     * EventBus delivers events to this method on the main thread because of its onEventMainThread
     * name.
     */
    public void onEventMainThread(EventBusData data) {
        if (data.getAction() == EventBusData.EventAction.DELPHOTO) {
            // DELPHOTO carries an int position; remove(int) removes by index, not by value.
            int index = (int) data.getMsg();
            LogUtils.Logger.log(TAG, "index=" + index);

            photoPaths.remove(index);
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        } else if (data.getAction() == EventBusData.EventAction.SELECTOUTSIDETASK) {
            // Payloads that are not OutsideTaskEntity are ignored; unlike onTaskSelected, this
            // path leaves taskSelectable true, so the task can be changed again.
            if (!(data.getMsg() instanceof OutsideTaskEntity)) {
                return;
            }
            setTask((OutsideTaskEntity) data.getMsg());

        }

    }

    /**
     * A null entity is ignored; otherwise task choice is locked and the task applied.
     */
    public void onTaskSelected(OutsideTaskEntity entity) {
        if (entity != null) {
            taskSelectable = false;
            setTask(entity);
        }
    }

    public void startLocation(boolean isUploadRemarks) {
        // locating is overwritten on every call, so a display-only call made before the fix clears
        // a pending submit.
        locating = isUploadRemarks;
        LogUtils.Logger.log(TAG, "getLocation");
        // The option is built once: high accuracy, bd09ll coordinates, a 5000 ms scan interval,
        // plus address and direction; later calls reuse it.
        if (locationOption == null) {
            //设置定位模式为高精度
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置返回经纬度坐标类型
            //bd09ll：百度经纬度坐标；

            locationOption.setCoorType("bd09ll");
            //设置发起定位请求的间隔，单位ms
            locationOption.setScanSpan(5000);
            //需要地址信息
            locationOption.setIsNeedAddress(true);
            //需要设备方向结果
            locationOption.setNeedDeviceDirect(true);
        }
        // The client is stopped after each valid fix, so each call restarts it with the same
        // option.
        locationClient.setLocOption(locationOption);
        locationClient.start();
    }

    /**
     * 接收定位结果
     */
    private class BaiduLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.Logger.log(TAG, "location=" + location);
            // A null result or any type other than GPS, network, offline or cache returns without
            // stopping the client, so polling continues.
            if (location == null || !(location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {
                return;
            }

            // Stored in fields because MainHandler reads them when it handles message 5.
            latitude = location.getLatitude();// 获取纬度信息
            longitude = location.getLongitude();// 获取经度信息
            address = location.getAddrStr();
            locationDescription = location.getLocationDescribe();

            LogUtils.Logger.log(TAG, "address:" + address + " latitude:" + latitude + " longitude:" + longitude + "---");

            // Stops after one valid fix (a failed one returns above and the client keeps polling),
            // so each startLocation call yields a single fix rather than one every 5 seconds.
            if (locationClient.isStarted()) {
                locationClient.stop();
            }

            // Message 5 makes MainHandler show the address and, if locating is set, fill
            // signEntity and submit.
            handler.sendEmptyMessage(5);
            showLocation(location);
        }
    }

    public void showLocation(BDLocation bdLocation) {
        // 显示目的地地图
        if (bdLocation == null || baiduMap == null) {
            return;
        }
        LogUtils.Logger.log(TAG, "showLocation=" + bdLocation);
        //构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                // 方向信息
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude())
                .build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);
        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // 更新地图状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        // Animates the map to the fix, then sets zoom level 19 immediately.
        baiduMap.animateMapStatus(mapStatusUpdate);
        // 更新地图缩放
        MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.zoomTo(19);
        baiduMap.setMapStatus(mapStatusUpdate1);

    }

    public void setTask(OutsideTaskEntity entity) {
        taskEntity = entity;
        // The entity is created here so the task id and reason are kept even before remarks are
        // saved.
        if (signEntity == null) {
            signEntity = new OutsignEntity();
        }
        if (taskEntity != null) {
            LogUtils.Logger.log(TAG, "EventBusData taskEntity=" + taskEntity.toString());

            // This id overrides applyId in submitSign.
            signEntity.setId(taskEntity.getId());
            signEntity.setReason(taskEntity.getReason());
            reasonText.setText(taskEntity.getReason());
        }
    }

    private void checkPermissionsThenRun(int requestCode) {
        // Camera and gallery both require all three permissions.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // When all are granted the action runs now; otherwise the same code is requested and
            // the result returns through onRequestPermissionsResult.
            if (requestCode == 102) {
                pickImageFromGallery();
            } else if (requestCode == 101) {
                openCamera();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(OutSideSignFragment.this, "请授权sd卡读写权限",
                    requestCode, perms);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; WeakHandler passes the fragment
     * in as element.
     */
    private static class MainHandler extends WeakHandler<OutSideSignFragment> {

        public MainHandler(OutSideSignFragment element) {
            super(element);
        }

        @Override
        public void onMessage(OutSideSignFragment element, Message msg) {
            // Returns without action when element or msg is null.
            if (element == null || msg == null) {
                return;
            }

            switch (msg.what) {
                case 5:
                    // The address is shown on every fix, submitting or not.
                    element.locationText.setText(element.address);
                    // locating is reset before submitting, so later fixes cannot submit a second
                    // time.
                    if (element.locating) {
                        element.locating = false;
                        if (element.signEntity != null) {
                            element.signEntity.setLon(element.longitude);
                            element.signEntity.setLat(element.latitude);
                            element.signEntity.setAddress(element.address);
                            // Both address fields receive the same address string.
                            element.signEntity.setDetailAddress(element.address);
                            element.uploadPhotosOrSubmit();
                        }
                    }
                    break;
                case 200:
                    LogUtils.Logger.log(TAG, "pictureurls=" + element.uploadedUrls.size());
                    // The next index equals the number of URLs uploaded so far. With 3 photos:
                    // size 1 uploads index 1, size 2 uploads index 2, and size 3 calls
                    // uploadPhoto(3), which joins the URLs and submits.
                    element.uploadPhoto(element.uploadedUrls.size());
                    break;
                default:
                    break;
            }
        }

    }

    public void showLoadingMessage(String message) {
        // Only the tip changes while the dialog is already showing, so progress updates in place.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.setTip(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void uploadPhoto(int index) {
        LogUtils.Logger.log(TAG, "index=" + index);
        // Returns without action when photoPaths is null or empty.
        if (photoPaths == null || photoPaths.size() == 0) {
            return;
        }
        if (index < photoPaths.size()) {
            // The progress count is 1-based: index 0 of 3 photos shows 1/3.
            showLoadingMessage("上传图片中..." + (index + 1) + "/" + photoPaths.size());
            // The uploader and its listener are created once and reused for later signs.
            if (imageUploader == null) {
                imageUploader = new QiNiuUploadHelper();
                imageUploader.setListener(new QiNiuUploadHelper.UploadCallback() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onUploadSuccess(String url, long fileSize, String key) {
                        // The next upload starts only after this success, so URLs are added in
                        // photoPaths order.
                        uploadedUrls.add(url);
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onAccesstokenError() {
                        // A token error logs the user out.
                        LoginUtil.logout(activity);
                    }

                    @Override
                    public void onError() {
                        // On error the dialog closes and no further message 200 is sent, so the
                        // chain stops without submitting.
                        dismissLoadingDialog();
                    }
                });
            }
            imageUploader.upload(photoPaths.get(index));
        } else {
            LogUtils.Logger.log(TAG, "pictureurls=" + uploadedUrls);
            // Returns without submitting when signEntity is null or no URL was collected.
            if (signEntity == null || uploadedUrls.size() == 0) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // Joins with commas and no trailing comma; for example, urls a and b give a,b.
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (i == uploadedUrls.size() - 1) {
                    builder.append(uploadedUrls.get(i));
                } else {
                    builder.append(uploadedUrls.get(i)).append(",");
                }
            }
            LogUtils.Logger.log(TAG, "outsignEntity pictureUrl=" + builder.toString());
            signEntity.setPictureUrl(builder.toString());
            submitSign();
        }
    }

    private void saveImageFromUri(Uri uri) {
        if (uri == null) {
            return;
        }
        // The picked image is decoded and saved again under a new temp path, so the list holds a
        // local file rather than a content URI.
        String path = AppCommonUtil.createTempImagePath();
        try {
            InputStream inputStream = mActivity.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                //创建一份原图的缓存
                Bitmap b = BitmapFactory.decodeStream(inputStream);
                if (b != null) {
                    BitmapUtils.saveBitmap(path, b);
                    // The bitmap is recycled after saving to free its pixel memory.
                    b.recycle();
                }
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The temp path is appended after the try block whether or not decoding and saving
        // succeeded.
        photoPaths.add(path);
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

    }

}
