/*
 * Lets a user pick a local file, upload it through the uploader and then register it with the
 * server, and also lists, deletes and renames the user's cloud files. The upload path is a chain:
 * startFilePick, then the permission check, then the system picker, then onActivityResult (which
 * sets fileType), then uploadLocalFile, then the uploader callback, and finally saveCloudFile.
 * Each request shares one progress dialog, whose tip text is reset by each operation. Results go
 * to the ResultListener given at construction, and changes to the file list are also broadcast on
 * EventBus.
 */
package com.albetia.youguang.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.im.ui.SingleImagePreviewActivity;
import com.albetia.youguang.model.AllCloudFileBean;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.CloudFileUploadBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.RecentCloudFileBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CloudFileHelper {
    private static final String TAG = "CloudFileHelper";
    /**
     * Request code for the picker; onActivityResult ignores any other code, so the host Activity
     * must forward its result with this code unchanged.
     */
    public final static int SELECT_FILE = 30;
    private QiNiuUploadHelper uploader;
    /**
     * Optional outer listener; each uploader event is handled here first and then relayed to it
     * only when it is non-null.
     */
    private QiNiuUploadHelper.UploadCallback listener;
    /**
     * Shared between calls: onActivityResult or setFileType writes it, and saveCloudFile sends it
     * as the "fileType" form field.
     */
    private String fileType;
    /**
     * One dialog reused by every operation; each operation sets its own tip before showing it.
     */
    private LoadingDialog progressDialog;
    private Context context;
    private ResultListener callback;

    /**
     * Builds the dialog and uploader once, so a helper instance is reused for every operation it
     * starts.
     */
    public CloudFileHelper(Context context, ResultListener callback) {
        this.context = context;
        this.callback = callback;
        createProgressDialog();
        initUploader();
    }

    /**
     * Wires uploader events to this helper: a finished upload is registered on the server through
     * saveCloudFile with isSaveOnly false, while errors only close the dialog.
     */
    private void initUploader() {
        uploader = new QiNiuUploadHelper();
        uploader.setListener(new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(String fileUrl, long fileSize, String fileName) {
                // The dialog is left open here; saveCloudFile's response handlers close it once
                // the server registration finishes.
                saveCloudFile(fileUrl, fileSize, fileName, false);
                if (listener != null) {
                    listener.onUploadSuccess(fileUrl, fileSize, fileName);
                }
            }

            @Override
            public void onAccesstokenError() {
                dismissProgressDialog();
                if (listener != null) {
                    listener.onAccesstokenError();
                }
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onPre() {
                // The tip is reset because loads, deletes and renames change it on the shared
                // dialog.
                progressDialog.setTip("上传中...,请耐心等待");
                showProgressDialog();
                if (listener != null) {
                    listener.onPre();
                }
            }
        });
    }

    /**
     * On grant it opens the picker; on denial it only shows a toast and no callback runs.
     */
    private void requestFilePermission() {
        com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE
                , new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
                    @Override
                    public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                        openFilePicker();
                    }

                    @Override
                    public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                        ToastUtils.showShortToast(context, "获取文件权限被禁止了");
                    }
                });
    }

    /**
     * Any MIME type is accepted, and CATEGORY_OPENABLE limits results to content that can be
     * opened as a stream. The cast means the context must be an Activity.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(intent, SELECT_FILE);
    }

    private void createProgressDialog() {
        progressDialog = new LoadingDialog(context);
        progressDialog.setTip("上传中...,请耐心等待");
    }

    /**
     * <li><b>Title:</b>保存到云盘</li>
     */
    public void saveCloudFile(String fileUrl, Long fileSize, String fileName, boolean isSaveOnly) {
        // Form fields for the server; fileType comes from the shared field, so it must be set
        // before this call.
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("fileUrls", fileUrl);
        treeMap.put("fileNames", fileName);
        treeMap.put("fileSizes", String.valueOf(fileSize));
        treeMap.put("fileType", fileType);
        treeMap.put("fileSource", "0");
        VolleyManager.getInstance().post("https://apps.service.example/member/v3/file/upload", treeMap, "uploadCloudFile",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSucceed(String json) {
                        // Dismissed before parsing, so the dialog closes even when the body cannot
                        // be parsed.
                        dismissProgressDialog();
                        CloudFileUploadBean result;
                        try {
                            result = new Gson().fromJson(json, CloudFileUploadBean.class);
                            // The header code is a string; a non-numeric code or missing header
                            // throws, and the catch below only prints it, so neither callback
                            // method runs.
                            int responseCode = Integer.parseInt(result.getH().getCode());
                            if (responseCode == 200) {
                                // isSaveOnly true (saving an existing URL) only toasts; false (a
                                // fresh upload) also posts UPDATE_CLOUD_FILE_LIST so list screens
                                // reload.
                                if (isSaveOnly) {
                                    ToastUtils.showShortToast(context, "保存成功");
                                } else {
                                    ToastUtils.showShortToast(context, "上传成功");
                                    //通知刷新界面
                                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_CLOUD_FILE_LIST, null));
                                }
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            } else {
                                // Shows the server's own message and reports an empty error
                                // string.
                                ToastUtils.showShortToast(context, result.getH().getMsg());
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * <li><b>Title:</b>最近访问的3条数据</li>
     */
    public void loadRecentFiles(boolean openProcess) {
        // With openProcess false no dialog is shown; the later dismiss calls are then harmless
        // because dismissProgressDialog checks isShowing.
        if (openProcess) {
            progressDialog.setTip("加载中...");
            showProgressDialog();
        }
        VolleyManager.getInstance().get("https://apps.service.example/member/v3/file/threeList",
                null, "getRecentCloudFile", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                dismissProgressDialog();
                // A network failure toasts and reports "请求失败" to the callback.
                ToastUtils.showShortToast(context, "请检查网络");
                if (callback != null) {
                    callback.onError("请求失败");
                }
            }

            @Override
            public void onSucceed(String json) {
                dismissProgressDialog();
                Logger.log(TAG, "getRecentCloudFile 发送成功 response~" + json);
                try {
                    RecentCloudFileBean pandect = new Gson().fromJson(json, RecentCloudFileBean.class);
                    int responseCode = Integer.parseInt(pandect.getH().getCode());
                    // On code 200 the parsed RecentCloudFileBean is passed to onSuccess; other
                    // codes show the server message and report "请求失败".
                    if (responseCode == 200) {
                        if (callback != null) {
                            callback.onSuccess(pandect);
                        }
                    } else {
                        ToastUtils.showShortToast(context, pandect.getH().getMsg());
                        if (callback != null) {
                            callback.onError("请求失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startFilePick() {
        requestFilePermission();
    }

    /**
     * A null path does nothing. Otherwise the dialog is shown immediately and the upload starts
     * 200 ms later.
     */
    private void uploadLocalFile(final String filePath) {
        if (filePath != null) {
            showProgressDialog();
            Logger.log(TAG, "UpLoadAndSave path~" + filePath);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread that delivers onActivityResult.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploader.upload(filePath);
                }
            }, 200);
        }
    }

    public void openImagePreview(String avatarHttpUrl) {
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra("image_uri", avatarHttpUrl);
        context.startActivity(intent);
    }

    /**
     * Used before a direct saveCloudFile call; without it the type left over from the last picked
     * file is sent.
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * <li><b>Title:</b>显示进度框</li>
     */
    public void showProgressDialog() {
        // The isShowing check makes repeated calls safe when several steps of one flow each try to
        // show the dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void loadAllCloudFiles(boolean openProcess) {
        if (openProcess) {
            progressDialog.setTip("加载中...");
            showProgressDialog();
        }
        // Same flow as loadRecentFiles, but onSuccess receives an AllCloudFileBean.
        VolleyManager.getInstance().get("https://apps.service.example/member/v3/file/allList",
                null, "doGetAllCloudFile", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                dismissProgressDialog();
                ToastUtils.showShortToast(context, "请检查网络");
                if (callback != null) {
                    callback.onError("请求失败");
                }
            }

            @Override
            public void onSucceed(String json) {
                dismissProgressDialog();
                Logger.log(TAG, "getRecentCloudFile 发送成功 response~" + json);
                try {
                    AllCloudFileBean pandect = new Gson().fromJson(json, AllCloudFileBean.class);
                    int responseCode = Integer.parseInt(pandect.getH().getCode());
                    // Only a 200 code reaches the callback here.
                    if (responseCode == 200) {
                        if (callback != null) {
                            callback.onSuccess(pandect);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * <li><b>Title:</b>删除文件</li>
     */
    public void deleteFile(final String fileId) {
        // The tip is set before showing because the dialog may still carry the upload or loading
        // text.
        progressDialog.setTip("请求中,请耐心等待");
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", fileId);
        VolleyManager.getInstance().get("https://apps.service.example/member/v3/file/delete", map, "doDeleteFile",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // A network failure only closes the dialog; no callback or toast follows.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSucceed(String json) {
                        dismissProgressDialog();
                        try {
                            BaseBean bean = new Gson().fromJson(json, BaseBean.class);
                            int responseCode = Integer.parseInt(bean.getH().getCode());
                            if (responseCode == 200) {
                                ToastUtils.showShortToast(context, "文件删除成功");
                                if (callback != null) {
                                    callback.onSuccess(bean);
                                }
                                // Posted after the callback, with the deleted id, so other screens
                                // holding the file can drop it.
                                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.DELETE_CLOUD_FILE, fileId));
                            } else {
                                ToastUtils.showShortToast(context, bean.getH().getMsg());
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * <li><b>Title:</b>重命名</li>
     */
    public void renameFile(final String fileId, final String newName) {
        progressDialog.setTip("请求中,请耐心等待");
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", fileId);
        // The id and new name are both posted, and both are sent again in the RENAME_CLOUD_FILE
        // event on success.
        map.put("newFileName", newName);
        VolleyManager.getInstance().post("https://apps.service.example/member/v3/file/rename", map, "doRenameFile",
                new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                dismissProgressDialog();
            }

            @Override
            public void onSucceed(String json) {
                dismissProgressDialog();
                try {
                    BaseBean bean = new Gson().fromJson(json, BaseBean.class);
                    int responseCode = Integer.parseInt(bean.getH().getCode());
                    if (responseCode == 200) {
                        ToastUtils.showShortToast(context, "文件已重命名");
                        if (callback != null) {
                            callback.onSuccess(bean);
                        }
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RENAME_CLOUD_FILE, fileId, newName));
                    } else {
                        ToastUtils.showShortToast(context, bean.getH().getMsg());
                        if (callback != null) {
                            callback.onError("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Resolves the picked Uri to a file path, classifies it and checks its size before starting
     * the upload; an empty path ends the flow silently.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == SELECT_FILE) {//选择本地文件
            Logger.log(TAG, "onActivityResult SELECT_FILE");
            Uri uri = data.getData();
            Logger.log(TAG,"--------------选择本地文件返回的数据=" + data.toString());
            // Turns the content Uri into a filesystem path; the name, size and suffix below are
            // all derived from this path.
            String fileTruePath = FileUtils.getPathFromUri(context, uri);
            if (TextUtils.isEmpty(fileTruePath)) {
                dismissProgressDialog();
                return;
            }
            // fileType is assigned before the size checks, so a rejected file still changes it.
            String fileName = new File(fileTruePath).getName();
            Long fileSize = FileUtils.getFileSize(fileTruePath);
            Logger.log(TAG,"URI" + uri + ",fileTruePath " + fileTruePath + ",fileSize=" + fileSize);
            String fileSuffix = FileUtils.getFileSuffix(fileTruePath);
            // getFileSuffix lower-cases the suffix, so "JPG" counts as an image, and of the video
            // names only "mp4" and "avi" can match: "3gp", for example, is treated as type "2".
            if (TextUtils.equals("jpg", fileSuffix) || TextUtils.equals("jpeg", fileSuffix) ||
                    TextUtils.equals("png", fileSuffix)) {
                //图片
                fileType = "0";
            } else if (TextUtils.equals("mp4", fileSuffix) || TextUtils.equals("3GP", fileSuffix)
                    || TextUtils.equals("AVI", fileSuffix) || TextUtils.equals("avi", fileSuffix)
                    || TextUtils.equals("RMVB", fileSuffix) || TextUtils.equals("MP4", fileSuffix)) {
                //视频
                fileType = "1";
            } else {
                //文件
                fileType = "2";
            }
            // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; for example, a 120 MB file
            // (125,829,120 bytes) is rejected with a toast.
            if (fileSize > 100 * 1024 * 1024) {
                dismissProgressDialog();
                ToastUtils.showShortToast(context, "文件不能超过100M");
                return;
            } else if (fileSize < 0) {
                dismissProgressDialog();
                ToastUtils.showShortToast(context, "该文件大小不符合");
                return;
            }
            uploadLocalFile(fileTruePath);
        }
    }

    /**
     * <li><b>Title:</b>关闭进度</li>
     */
    public void dismissProgressDialog() {
        // The isShowing check makes this safe to call from every response path, even when no
        // dialog was opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * onSuccess receives the parsed bean, whose type depends on the call (upload, recent list,
     * full list, delete or rename). onError gets either "请求失败" or an empty string.
     */
    public interface ResultListener {
        void onSuccess(Object bean);

        void onError(String msg);
    }


}
