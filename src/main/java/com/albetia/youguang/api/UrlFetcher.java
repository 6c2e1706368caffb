package com.albetia.youguang.api;

import android.text.TextUtils;

import f.d_2;
import f.m;

import okhttp3.ResponseBody;

public class UrlFetcher {
    //network fetch
    public static void fetch(String url, d_2<ResponseBody> baseSubscriber) {
        // The base url is only a placeholder that Retrofit requires; the @t url passed to fetchUrl
        // replaces it for each call.
        m retrofit = new m.b_2()
                .a("https://www.baidu.com/")
                .a(f.p.a.a_2.a())
                .a();
        // Callers get no callback when the url is empty: the request is neither built nor started,
        // so the subscriber never fires.
        UrlService urlService = retrofit.a(UrlService.class);
        if (!TextUtils.isEmpty(url)) {
            urlService
                    .fetchUrl(url)
                    .a(baseSubscriber);
        }
    }
}
