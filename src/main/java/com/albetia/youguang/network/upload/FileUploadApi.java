/*
 * Retrofit service: uploadFiles sends the given parts as one multipart POST to skim/file/upload,
 * relative to the base URL, and parses the reply as UploadFileBaseBean.
 */
package com.albetia.youguang.network.upload;

import com.albetia.youguang.im.model.UploadFileBaseBean;

import retrofit2.http.POST;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.Part;

/**
 * 功能:文件上传
 */

public interface FileUploadApi {

    @Multipart
    @POST("skim/file/upload")
    Call<UploadFileBaseBean> uploadFiles(@Part List<MultipartBody.Part> map);
}
