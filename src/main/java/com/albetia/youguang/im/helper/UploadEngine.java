/*
 * Uploads the local file attached to a chat message and turns the server's reply into a remote URL
 * that is stored on the message. uploadFile builds a multipart form, sends it through Retrofit and
 * hands the response to parseUploadResult; uploadImFile posts a smaller form through
 * AsyncHttpClient and parses the reply inline. Both routes pick the URL by message type using the
 * get*Url helpers, record the outcome with ChatMessageDao.updateMessageUploadState and report to
 * an optional ImFileUploadResponse. Both read the logged-in user id and access token from the
 * BaseApplication singleton, so a user must be logged in before either is called.
 */
package com.albetia.youguang.im.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.model.UploadFileBaseBean;
import com.albetia.youguang.im.model.UploadFileParamBean;
import com.albetia.youguang.im.model.UploadFileResult;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.network.upload.FileUploadApi;
import com.albetia.youguang.util.ApiClient;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.Header;

public class UploadEngine {

    /**
     * Returns the original URL of the first image in the reply, or "" when the list is null or
     * empty; the thumbnail URL is only logged. The four helpers below follow the same rule for
     * audios, videos, files and others.
     */
    private static String getImagesUrl(UploadFileResult.Data mData) {
        TanX.Log("图片格式");
        if (mData.getImages() != null && mData.getImages().size() > 0) {
            LogUtils.d("tag","--------------getImagesUrl ThumbnailUrl=" + mData.getImages().get(0).getThumbnailUrl());
            LogUtils.d("tag","--------------getImagesUrl OriginalUrl=" + mData.getImages().get(0).getOriginalUrl());
            return mData.getImages().get(0).getOriginalUrl();
        }
        return "";
    }

    private static String getAudiosUrl(UploadFileResult.Data mData) {
        TanX.Log("语音格式");
        if (mData.getAudios() != null && mData.getAudios().size() > 0) {
            LogUtils.d("tag","--------------getAudiosUrl ThumbnailUrl=" + mData.getAudios().get(0).getThumbnailUrl());
            LogUtils.d("tag","--------------getAudiosUrl OriginalUrl=" + mData.getAudios().get(0).getOriginalUrl());
            return mData.getAudios().get(0).getOriginalUrl();
        }
        return "";
    }

    private static String getVideosUrl(UploadFileResult.Data mData) {
        TanX.Log("视频格式");
        if (mData.getVideos() != null && mData.getVideos().size() > 0) {
            LogUtils.d("tag","--------------getVideosUrl ThumbnailUrl=" + mData.getVideos().get(0).getThumbnailUrl());
            LogUtils.d("tag","--------------getVideosUrl OriginalUrl=" + mData.getVideos().get(0).getOriginalUrl());
            return mData.getVideos().get(0).getOriginalUrl();
        }
        return "";
    }

    private static String getFilesUrl(UploadFileResult.Data mData) {
        TanX.Log("文件格式");
        if (mData.getFiles() != null && mData.getFiles().size() > 0) {
            LogUtils.d("tag","--------------getFilesUrl ThumbnailUrl=" + mData.getFiles().get(0).getThumbnailUrl());
            LogUtils.d("tag","--------------getFilesUrl OriginalUrl=" + mData.getFiles().get(0).getOriginalUrl());
            return mData.getFiles().get(0).getOriginalUrl();
        }
        return "";
    }

    /**
     * Used only as the last fallback for type-9 messages, after files, videos, audios and images
     * all came back empty.
     */
    private static String getOthersUrl(UploadFileResult.Data mData) {
        TanX.Log("其他格式");
        if (mData.getOthers() != null && mData.getOthers().size() > 0) {
            LogUtils.d("tag","--------------getOthersUrl ThumbnailUrl=" + mData.getOthers().get(0).getThumbnailUrl());
            LogUtils.d("tag","--------------getOthersUrl OriginalUrl=" + mData.getOthers().get(0).getOriginalUrl());
            return mData.getOthers().get(0).getOriginalUrl();
        }
        return "";
    }

    /**
     * Handles the Retrofit reply from uploadFile, where the result sits one level down inside
     * UploadFileBaseBean. The listener may be null; DAO updates still happen where shown, but the
     * message is only changed when a listener exists.
     */
    private static void parseUploadResult(
            final UploadFileParamBean paramBean,
            Response<UploadFileBaseBean> getRes,
            ImFileUploadResponse listener) {
        ChatMessage message= paramBean.getMessage();
        String toUserId = paramBean.getToUserId();
        String userId = BaseApplication.getInstance().mLoginUser.getUserId();
        UploadFileResult result = null;
        // body() is null for non-2xx responses, so an HTTP error ends up in the failure branch
        // below through a null result.
        UploadFileBaseBean getB = getRes.body();
        if (getB != null) {
            result = getB.getB();
        }
        TanX.Log("服务器返回上传成功，getB：" + result);
        // Any partial upload counts as failure: with success 1 and total 2 the counts differ and
        // the method toasts, calls onFailure and returns before any DAO update.
        if (result == null || result.getFailure() == 1 || result.getData() == null || result.getSuccess()!= result.getTotal()){
            ToastUtils.showShortToast(BaseApplication.getAppContext(), "文件上传失败");
            if (listener != null) {
                listener.onFailure(toUserId, message);
            }
            return;
        }
        UploadFileResult.Data mData = result.getData();

        String url = null;
        // Types 2 and 4 read images, 3 audios and 6 videos. Type 9 tries files, then videos,
        // audios, images and others, taking the first non-empty URL. Any other type leaves url
        // null, which TextUtils.isEmpty treats as empty, so such messages take the failure branch.
        if (message.getType() == 2 || message.getType() == 4) {
            url = getImagesUrl(mData);
        } else if (message.getType() == 3) {
            url = getAudiosUrl(mData);
        } else if (message.getType() == 6) {
            url = getVideosUrl(mData);
        } else if (message.getType() == 9) {
            url = getFilesUrl(mData);
            if (TextUtils.isEmpty(url)) {
                url = getVideosUrl(mData);
                if (TextUtils.isEmpty(url)) {
                    url = getAudiosUrl(mData);
                    if (TextUtils.isEmpty(url)) {
                        url = getImagesUrl(mData);
                        if (TextUtils.isEmpty(url)) {
                            url = getOthersUrl(mData);
                        }
                    }
                }
            }
        }

        // A successful reply with no usable URL is stored in the DAO as a failed upload with an
        // empty URL.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailure(toUserId, message);
            }
            ToastUtils.showShortToast(BaseApplication.getAppContext(), "文件上传失败");
            ChatMessageDao.getInstance().updateMessageUploadState(userId, toUserId, message.get_id(), false, url, message.getType());
            TanX.Log("服务器返回上传成功，url却为空???");
        } else {
            ChatMessageDao.getInstance().updateMessageUploadState(userId, toUserId, message.get_id(), true, url, message.getType());
            if (listener != null) {
                Log.d("roamer", "上传文件成功了");
                TanX.Log("文件上传成功");
                // Type-4 messages keep the remote URL in filePath; all other types put it in
                // content. Callers reading the URL must look in the matching field.
                if (message.getType() == 4) {
                    message.setFilePath(url);
                } else {
                    message.setContent(url);
                }
                message.setUpload(true);
                listener.onSuccess(toUserId, message);
            }

        }
    }

    /**
     * 上传多媒体文件
     */
    public static final void uploadFile(final Context context,
                                        final UploadFileParamBean paramBean,
                                        final ImFileUploadResponse listener) {
        // A null parameter bean returns with no callback, so the listener never hears about this
        // call.
        if (paramBean == null) {
            return;
        }

        final ChatMessage message = paramBean.getMessage();
        final String toUserId = paramBean.getToUserId();
        final String userId = BaseApplication.getInstance().mLoginUser.getUserId();

        MultipartBody.Builder mulPartBuilder = new MultipartBody.Builder();
        mulPartBuilder.setType(MultipartBody.FORM);
        mulPartBuilder = mulPartBuilder.addFormDataPart("userId", userId);
        mulPartBuilder = mulPartBuilder.addFormDataPart("access_token", BaseApplication.getInstance().mAccessToken);

        // The source is sent as 1 for a single chat and 2 for a group. A group upload adds the
        // room id and name from the message; a single chat adds the recipient's IM id and name
        // from the bean.
        int uploadSource; //1 单聊 2群聊
        if (paramBean.isGroupChat()) {
            uploadSource = 2;
            mulPartBuilder = mulPartBuilder.addFormDataPart("room_id", message.getjId());
            mulPartBuilder = mulPartBuilder.addFormDataPart("room_name", message.getGroupName());
        } else {
            uploadSource = 1;
            mulPartBuilder = mulPartBuilder.addFormDataPart("to_user_id", paramBean.getToChatIMId());
            mulPartBuilder = mulPartBuilder.addFormDataPart("to_user_name", paramBean.getToChatName());
        }

        mulPartBuilder = mulPartBuilder.addFormDataPart("upload_source", String.valueOf(uploadSource));   //来源标示 1单聊 2群聊

        int fileType;
        // The extension is compared exactly as FileUtils.getExtension returns it. jpg, png, jpeg
        // and mp4 give file_type 2; every other extension, and a missing one, gives 3.
        String fileSuffix = FileUtils.getExtension(message.getFilePath());

        if ("jpg".equals(fileSuffix) || "png".equals(fileSuffix) || "jpeg".equals(fileSuffix) || "mp4".equals(fileSuffix)) {
            fileType = 2;
        } else {
            fileType = 3;
        }


        mulPartBuilder = mulPartBuilder.addFormDataPart("file_type", String.valueOf(fileType));

        mulPartBuilder = mulPartBuilder.addFormDataPart("from_user_id", userId);
        mulPartBuilder = mulPartBuilder.addFormDataPart("from_user_name", message.getFromUserName());
        // length is sent as a string of message.getTimeLen(), which is the clip duration for audio
        // or video.
        mulPartBuilder = mulPartBuilder.addFormDataPart("length", String.valueOf(message.getTimeLen()));


        // The file is not read here; RequestBody.create with a File streams its bytes only when
        // the request body is written. The part's filename is the file's own name.
        File file = new File(message.getFilePath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        mulPartBuilder = mulPartBuilder.addFormDataPart("file", file.getName(), requestFile);


        Log.d("roamer", "开始上传...类型" + message.getType() + "...." + message.getFilePath());

        // The built multipart body is taken apart into a list of parts because
        // FileUploadApi.uploadFiles takes the parts rather than the body.
        List<MultipartBody.Part> parts = mulPartBuilder.build().parts();

        FileUploadApi service = ApiClient.getInstance().getRetrofit().create(FileUploadApi.class);
        Call<UploadFileBaseBean> call = service.uploadFiles(parts);

        // enqueue runs the call asynchronously, so uploadFile returns before any result and all
        // reporting happens in these callbacks.
        call.enqueue(new Callback<UploadFileBaseBean>() {
            @Override
            public void onResponse(Call<UploadFileBaseBean> call, Response<UploadFileBaseBean> getRes) {
                parseUploadResult(paramBean, getRes, listener);
            }

            @Override
            public void onFailure(Call<UploadFileBaseBean> call, Throwable t) {
                TanX.Log("上传失败");
                if (listener != null) {
                    listener.onFailure(toUserId, message);
                }
            }
        });
    }


    /**
     * A second upload route that posts to the configured UPLOAD_URL with only the user id, token
     * and the file under the name "file1". It reads the reply as UploadFileResult directly, not
     * wrapped in UploadFileBaseBean.
     */
    public final static void uploadImFile(final String toUserId, final ChatMessage message, final ImFileUploadResponse listener) {
        Log.d("roamer", "开始上传...");
        RequestParams params = new RequestParams();
        final String userId = BaseApplication.getInstance().mLoginUser.getUserId();
        params.put("userId", userId);
        params.put("access_token", BaseApplication.getInstance().mAccessToken);
        Log.d("roamer", "userId..." + userId);
        // If the file is missing the exception is only logged, and the request is still posted
        // without a file part.
        try {
            params.put("file1", new File(message.getFilePath()));
            Log.d("roamer", "开始上传...类型" + message.getType() + "...." + message.getFilePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        TanX.Log("上传文件：" + message.getFilePath());
        TanX.Log("上传URL：" + BaseApplication.getInstance().getConfig().UPLOAD_URL);
        httpClient.post(BaseApplication.getInstance().getConfig().UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                TanX.Log("相应码：" + statusCode);
                TanX.Log("Message:" + message.toJsonString(false));
                UploadFileResult getB = null;
                String url = null;
                // A non-200 status leaves url null here, which leads to the empty-URL branch
                // below.
                if (statusCode == 200) {
                    try {
                        // A body that fastjson cannot parse leaves getB null, so the reply counts
                        // as having no URL.
                        getB = JSON.parseObject(new String(bodyBytes), UploadFileResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The early return happens only when a listener exists; with no listener a
                    // failure==1 reply goes on to the check below and fails there for lack of a
                    // URL.
                    if (getB != null && getB.getFailure() == 1) {   //failure = 1; 失败
                        if (listener != null) {
                            listener.onFailure(toUserId, message);
                            return;
                        }
                    }

                    // Unlike parseUploadResult, this route also needs resultCode == 1 and the
                    // success and total counts to match before it reads any URL.
                    if (getB != null && getB.getResultCode() == 1 && getB.getData() != null && getB.getSuccess() == getB.getTotal()) {
                        UploadFileResult.Data mData = getB.getData();

                        if (message.getType() == 2 || message.getType() == 4) {
                            url = getImagesUrl(mData);
                        } else if (message.getType() == 3) {
                            url = getAudiosUrl(mData);
                        } else if (message.getType() == 6) {
                            url = getVideosUrl(mData);
                        } else if (message.getType() == 9) {
                            url = getFilesUrl(mData);
                            if (TextUtils.isEmpty(url)) {
                                url = getVideosUrl(mData);
                                if (TextUtils.isEmpty(url)) {
                                    url = getAudiosUrl(mData);
                                    if (TextUtils.isEmpty(url)) {
                                        url = getImagesUrl(mData);
                                        if (TextUtils.isEmpty(url)) {
                                            url = getOthersUrl(mData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Here onFailure and the DAO failure record both happen only when a listener is
                // given, unlike parseUploadResult, which records the failure either way.
                if (TextUtils.isEmpty(url)) {
                    if (listener != null) {
                        listener.onFailure(toUserId, message);
                        ChatMessageDao.getInstance().updateMessageUploadState(userId, toUserId, message.get_id(), false, url, message.getType());
                        TanX.Log("服务器返回上传成功，url却为空???");
                    }
                } else {
                    // Success is written to the DAO whether or not a listener is given. The
                    // message itself gets the URL and upload flag only when one exists.
                    ChatMessageDao.getInstance().updateMessageUploadState(userId, toUserId, message.get_id(), true, url, message.getType());
                    if (listener != null) {
                        Log.d("roamer", "上传文件成功了");
                        TanX.Log("文件上传成功");
                        if (message.getType() == 4) {
                            message.setFilePath(url);
                        } else {
                            message.setContent(url);
                        }
                        message.setUpload(true);
                        listener.onSuccess(toUserId, message);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bodyBytes, Throwable error) {
                TanX.Log("上传失败");
                TanX.Log(error.toString());
                if (listener != null) {
                    listener.onFailure(toUserId, message);
                }
            }
        });
    }


    /**
     * Callbacks receive the recipient id and the message. On success the message already has the
     * remote URL in filePath or content and its upload flag set.
     */
    public interface ImFileUploadResponse {
        void onSuccess(String toUserId, ChatMessage message);
        void onFailure(String toUserId, ChatMessage message);
    }

}
