package com.albetia.youguang.api;

import android.text.TextUtils;

import retrofit2.Callback;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;

public class UrlFetcher {
    //network fetch
    public static void fetch(String url, Callback<ResponseBody> baseSubscriber) {
        // The base url is only a placeholder that Retrofit requires; the @Url url passed to fetchUrl
        // replaces it for each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.baidu.com/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        // Callers get no callback when the url is empty: the request is neither built nor started,
        // so the subscriber never fires.
        UrlService urlService = retrofit.create(UrlService.class);
        if (!TextUtils.isEmpty(url)) {
            urlService
                    .fetchUrl(url)
                    .enqueue(baseSubscriber);
        }
    }
}
