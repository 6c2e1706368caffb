/*
 * Implemented by callers to receive either the decoded body or the VolleyError of a request.
 */
package com.albetia.youguang.net;

import com.android.volley.VolleyError;

public abstract  class ResponseCallback<T> {

    public abstract void onSucceed(T t);

    public abstract void onFailure(VolleyError volleyError) ;
}
