/*
 * Wraps one process-wide Volley RequestQueue. It turns a URL, a parameter map and a tag into a
 * string request and passes the body or the error to a ResponseCallback. get and getWithLogging
 * put the parameters into the query string through buildUrl, while post sends them as a form body
 * through getParams. Every request carries the same header set, including the auth token held on
 * this instance, and uses a 15 second timeout with no retries. Response bodies are decoded with
 * the charset named in the response headers, or UTF-8 when none is given.
 */
package com.albetia.youguang.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.util.SpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyManager {


    private static String TAG = "VolleyManager";

    /**
     * Created lazily by getInstance and held in a static field, so the queue it owns lasts as long
     * as the process.
     */
    private static VolleyManager instance;

    public final RequestQueue requestQueue;


    private VolleyManager(Context mContext) {

        requestQueue = Volley.newRequestQueue(mContext);

    }

    public static VolleyManager getInstance() {
        return getInstance(BaseApplication.getAppContext());
    }

    public static VolleyManager getInstance(Context mContext) {
        // Switching to the application context first means the singleton never keeps the calling
        // activity alive, whichever caller creates it.
        mContext = mContext.getApplicationContext();
        // Double-checked creation: the class lock is taken only while no instance exists, and
        // later calls return the first instance and ignore their context.
        if (instance == null) {
            synchronized (VolleyManager.class) {
                if (instance == null) {
                    instance = new VolleyManager(mContext);
                }
            }
        }

        return instance;
    }


    /**
     * @param url      http请求接口
     * @param params   HTTP请求参数
     * @param hCallback HTTP请求返回的异步回调
     */
    public void post(String url, final Map<String, String> params, Object tag, final ResponseCallback hCallback) {
        // Unlike get, the map becomes the request body through getParams, which removes null
        // values from the caller's own map when Volley asks for the body.
        sendRequest(Request.Method.POST, url, params, tag, hCallback, true);
    }


    /**
     * 根据标签取消http请求
     */
    public void cancelRequests(Object tag) {
        // Cancels every queued or running request whose tag equals this object; Volley delivers no
        // callback for a cancelled request.
        requestQueue.cancelAll(tag);
    }


    /**
     * @param actionUrl http请求接口
     * @param paramsMap HTTP请求参数
     * @param hCallback HTTP请求返回的异步回调
     */
    public void get(String actionUrl, Map<String, String> paramsMap, Object tag, final ResponseCallback hCallback) {
        // GET parameters are appended to the URL, URL-encoded, by buildUrl.
        String absolutePath = buildUrl(actionUrl, paramsMap);
        sendRequest(Request.Method.GET, absolutePath, null, tag, hCallback, true);
    }

    /**
     * Same as get, except the caller decides whether the response body is logged; the URL is
     * logged either way.
     */
    public void getWithLogging(String actionUrl, Map<String, String> paramsMap, Object tag, final ResponseCallback hCallback, boolean debuggable) {
        String absolutePath = buildUrl(actionUrl, paramsMap);
        sendRequest(Request.Method.GET, absolutePath, null, tag, hCallback, debuggable);
    }

    private void sendRequest(int method, String url, final Map<String, String> params, Object tag, final ResponseCallback callback, boolean logEnabled) {
        Logger.debug(TAG, "url~" + url);
        Request<String> stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (logEnabled) {
                            Logger.debug(TAG, "onResponse " + response);
                        }
                        // Volley calls the listeners on the main thread, so callbacks may update
                        // views.
                        callback.onSucceed(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Frames are logged from the end of the array back to the start, then the status
                // code, cause and message when a network response exists; onFailure is called
                // last.
                StackTraceElement[] stackTraceElements = volleyError.getStackTrace();

                for (int i = stackTraceElements.length - 1; i >= 0; i--) {
                    StackTraceElement stackTraceElement = stackTraceElements[i];
                    Logger.error(TAG, stackTraceElement.toString());
                }
                Logger.error(TAG, "" + volleyError.getStackTrace());
                Logger.error(TAG, volleyError.getMessage(), volleyError);
                if (volleyError.networkResponse != null) {
                    Logger.debug(TAG, "volleyError: " + volleyError.toString()
                            + ">>" + volleyError.networkResponse.statusCode
                            + ">>" + volleyError.networkResponse.data
                            + ">>" + volleyError.getCause()
                            + ">>" + volleyError.getMessage());
                } else {
                    Logger.debug(TAG, "volleyError.networkResponse is null");
                }
                callback.onFailure(volleyError);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so authToken is read at that
                // moment rather than when the request was queued.
                Map<String, String> mHeaders = new HashMap<String, String>();
                String              deviceToken          ="";
                if (BaseApplication.getAppContext() != null) {
                   // The device token comes from shared preferences and is sent as an empty string
                   // when it is unset or when there is no app context.
                   deviceToken = (String) SpUtil.get(BaseApplication.getAppContext(), "huawei_push_token", "");
                }
                mHeaders.put("auth_token", VolleyManager.this.authToken);
                mHeaders.put("_client", "android");
                // ua packs app version, screen width and height, the MOBIEL_TYPE value and OS into
                // one query-style string.
                mHeaders.put("ua", "v=" + BaseApplication.APPVERSION + "&w=" + BaseApplication.WIDTH + "&h=" + BaseApplication.HEIGHT + "&m=" + BaseApplication.MOBIEL_TYPE + "&os=Android" + BaseApplication.OS);
                mHeaders.put("imei", BaseApplication.IMEI);
                mHeaders.put("deviceToken", deviceToken);
                // the auth token is kept out of the log
                Map<String, String> loggedHeaders = new HashMap<String, String>(mHeaders);
                loggedHeaders.remove("auth_token");
                Logger.debug(TAG, "mHeaders：" + loggedHeaders);
                return mHeaders;
            }

            /**
             * Get Params of HTTPPost in HashMap
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Logger.debug(TAG, "getEntitys params：" + params);
                // Volley refuses null values in a form body; an unset field is left out.
                if (params != null) params.values().removeIf(java.util.Objects::isNull);
                // GET requests pass null params, so Volley sends no body for them.
                return params;
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                Logger.debug(TAG, "response.headers :" + response.headers);

                //读取cookie
                String getCookie = headers.get("Set-Cookie");
                // Set-Cookie is only logged; no cookie is stored.
                Logger.debug(TAG, "getCookie：" + getCookie);
                String parsed;

                try {
                    // The charset comes from Content-Type and defaults to utf-8; an unknown
                    // charset name falls back to the platform default.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                // parseCacheHeaders lets Volley's cache follow the server's cache headers for this
                // response.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        stringRequest.setTag(tag);
        // With a 15000 ms timeout and 0 retries, each request is tried once, so the backoff
        // multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(stringRequest);
    }


    /**
     * 构建请求URL，请求参数+URL
     *
     * @param actionUrl http请求接口
     * @param paramsMap HTTP请求参数
     */
    private String buildUrl(String actionUrl, Map<String, String> paramsMap) {
        // The ? is appended first and the last character is deleted at the end. With {q: "a b"}
        // the result is actionUrl?q=a+b, and with an empty or null map it is actionUrl unchanged.
        // A key with a null value is logged and left out. Only values are encoded, keys go in as
        // they are, and the order follows the map's iteration.
        StringBuffer tempParams = new StringBuffer(actionUrl + "?");

        if (paramsMap != null && paramsMap.size() > 0) {

            for (String key : paramsMap.keySet()) {
                if (paramsMap.get(key) != null) {
                    tempParams.append(key + "=" + encode(paramsMap.get(key)) + "&");
                } else {
                    Log.i(TAG, "params value is:" + paramsMap.get(key));
                }
            }

        }
        //去掉多余的&
        tempParams.deleteCharAt(tempParams.length() - 1);

        String absolutePath = tempParams.toString();


        return absolutePath;
    }


    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes + rather than %20.
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * Read by getHeaders for every request, and null until setAuthToken is called.
     */
    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;

    }

    public String getAuthToken() {
        return authToken;
    }


}
