package com.albetia.youguang.api;

import f.q.d_2;
import f.q.t;

import okhttp3.ResponseBody;

public interface UrlService {
    @d_2
    f.b_2<ResponseBody> fetchUrl(@t String url);
}
