/*
 * Uploads a local file to Qiniu cloud storage in two network steps: a GET request to the app
 * server returns an upload key, token and access URL, and the Qiniu UploadManager then puts the
 * file under that key. Callers register an UploadCallback and then call upload. upload fires onPre
 * and either goes straight to the token request or first decodes, downsamples and re-saves an
 * image on a pool thread. The file size, read before the token request, is kept in a field so the
 * completion handler can report it with the public URL and base name. A volatile flag is read by
 * the upload's cancellation signal and is reset to false when each put starts.
 */
package com.albetia.youguang.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.model.UploadTokenEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.ThreadPoolUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于上传文件到七牛服务器<br>
 *
 * 1. 获取uploadToken<br>
 * 2. 上传文件到七牛<br>
 */
public class QiNiuUploadHelper {

    /**
     * Read by the UpCancellationSignal on the SDK's thread, hence volatile. putToQiniu resets it
     * to false before each put, so a true value left from an earlier upload does not cancel the
     * next one.
     */
    private volatile boolean cancelled=false;

    private UploadCallback listener;
    /**
     * Measured from the file actually sent (the compressed copy when compressing) just before the
     * token request, and read later in the completion handler; a second upload on the same
     * instance overwrites it.
     */
    private long fileSize;

    /**
     * 先压缩，再上传
     */
    private void compressAndUpload(String filePath){
        // Decoding and saving run on a pool thread, so onError and the later callbacks of this
        // path may arrive off the main thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Decodes with sampling bounded by 1024, so a large photo is downscaled before
                // compression; a null result is reported through onError.
                Bitmap bitmap= BitmapUtils.decodeSampledBitmap(filePath,1024f);
                if(bitmap==null){
                    if(listener!=null){
                        listener.onError();
                    }
                    return;
                }
                bitmap.getByteCount();
                // From here on, the compressed copy rather than the original path is what gets
                // measured and uploaded.
                File outputFile=BitmapUtils.compressAndSave(bitmap);
                //去上传
                requestTokenAndUpload(outputFile.getAbsolutePath());
            }
        });
    }
    

    /**
     * 发送请求得到令牌，然后上传文件到七牛<br>
     *
     * @param filePath 文件路径
     */
    private void requestTokenAndUpload(final String filePath) {
        String suffix = FileUtils.getFileSuffix(filePath);
        fileSize=FileUtils.getFileSize(filePath);
        // Only the suffix is sent to the server; the storage key comes back in the response.
        Map<String, String> paramsMap = new ArrayMap<>();
        paramsMap.put("suffix", suffix);
        LogUtils.Logger.info("QiNiuUploadHelper","suffix = " + suffix + ",fileSize="+fileSize);
        // On network failure the listener gets onError and a short toast is shown from the
        // application context.
        VolleyManager.getInstance().get("https://api.example/member/v3/public/upload/token", paramsMap, "GET_UPLOAD_TOKEN",new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                if(listener!=null){
                    listener.onError();
                }
                Toast.makeText(BaseApplication.getAppContext(), "无法获取上传凭证，请检查网络", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSucceed(String data) {
                LogUtils.Logger.info("QiNiuUploadHelper","GET_UPLOAD_TOKEN 发送成功");
                //解析返回值信息
                UploadTokenEntity infoEntity = new Gson().fromJson(data, UploadTokenEntity.class);

                // The header code is a string parsed as an int, so a non-numeric code throws
                // NumberFormatException here. Code 200 proceeds to upload, 10 is reported as a
                // token error, and any other code reports onError and toasts the server's message.
                switch (Integer.parseInt(infoEntity.getH().getCode())) {
                    case 200:
                        if (infoEntity.getB() != null) {
                            //上传到七牛
                            putToQiniu(filePath, infoEntity.getB().getKey(), infoEntity.getB().getUploadToken(), infoEntity.getB().getAccessUrl());
                        }
                        break;
                    case 10:
                        if(listener!=null){
                            listener.onAccesstokenError();
                        }
                        break;
                    default:
                        if(listener!=null){
                            listener.onError();
                        }
                        Toast.makeText(BaseApplication.getAppContext(),infoEntity.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 开始上传到七牛
     *
     * @param filePath 文件路径
     * @param key  文件名
     * @param token uploadToken
     * @param accessUrl 可访问的路径
     */
    private void putToQiniu(final String filePath, String key, String token, final String accessUrl) {
        // A new UploadManager is built for each upload.
        UploadManager uploadManager = new UploadManager();
        final Map<String, String> params = new HashMap<String, String>();
        // An empty path, key or token ends the upload with onError before any network call.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
            if(listener!=null){
                listener.onError();
            }
            return;
        }
        cancelled=false;
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("QiNiuUploadHelper", "Key=" + key + ",\r\n ResponseInfo= " + info + ",\r\n res=" + res);
                // A failed or cancelled upload is reported through onError.
                if (info.isOK()) {
                    // For example, accessUrl "base" and key "a.jpg" give "base/a.jpg"; the key
                    // used is the one echoed back by the completion callback.
                    String fileUrl=accessUrl + "/" + key;
                    long fileSize=QiNiuUploadHelper.this.fileSize;
                    // The base name comes from the path that was uploaded, so after compression it
                    // names the compressed file rather than the original.
                    String fileName=FileUtils.getBaseName(filePath);
                    if(listener!=null){
                        LogUtils.Logger.info("QiNiuUploadHelper","fileUrl="+fileUrl+",fileSize="+fileSize+",fileName="+fileName);
                        listener.onUploadSuccess(fileUrl,fileSize,fileName);
                    }

                } else if (listener != null) {
                    listener.onError();
                }
            }
        }, new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Log.i("qiniu", key + ": " + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        }));
    }

    /**
     * 上传文件，根据文件路径 上传文件到七牛
     *
     * @param filePath 文件路径
     * @param needCompress 是否需要先压缩，如果是图片可以先压缩
     */
    public void upload(String filePath,boolean needCompress) {
        // This is the entry point. Set the listener first, because onPre and every later callback
        // read the field when they fire and are skipped while it is null.
        LogUtils.Logger.info("QiNiuUploadHelper","上传的文件"+filePath);
        if(listener!=null){
            listener.onPre();
        }
        if(needCompress){
            compressAndUpload(filePath);
        }else{
            //直接上传
            requestTokenAndUpload(filePath);
        }

    }

    /**
     * 上传文件，根据文件路径 上传文件到七牛
     *
     * @param filePath 文件路径
     */
    public void upload(String filePath) {
        // Uploads without compression, which is the path for non-image files.
        upload(filePath,false);
    }

    /**
     * Holds a single listener. Callbacks of an upload already in progress go to whichever listener
     * is set at the moment they fire.
     */
    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * 文件上传回调
     */
    public interface UploadCallback{
        /**
         * 获取凭证失败
         */
        void onAccesstokenError();
        /**
         * 调用上传方法前的回调
         */
        void onPre();

        /**
         * 上传出错的回调
         */
        void onError();

        /**
         * 上传成功的回调
         *
         * @param fileUrl   文件可访问的网络路径，它包含文件名
         * @param fileSize  文件大小
         * @param fileName  未加后缀
         */
        void onUploadSuccess(String fileUrl, long fileSize, String fileName);
    }
}
