/*
 * Declares a single Retrofit GET call whose full target address is supplied per call.
 */
package com.albetia.youguang.api;

import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface UrlService {
    @GET
    retrofit2.Call<ResponseBody> fetchUrl(@Url String url);
}
