/*
 * Builds one shared Retrofit instance for the member API. It uses a lenient Gson converter and an
 * OkHttp client that logs full request and response bodies and adds auth, client and device
 * headers to every request. getInstance lazily creates the singleton under double-checked locking,
 * and callers get service interfaces through getRetrofit. The header interceptor reads the token
 * from VolleyManager on every call, so a new token is used from the next request on without
 * rebuilding the client.
 */
package com.albetia.youguang.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.net.VolleyManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The type Api client.
 */
public class ApiClient {
    private Retrofit retrofit;

    /**
     * volatile makes the fully built instance visible to other threads once the double-checked
     * lock in getInstance publishes it.
     */
    private static volatile ApiClient instance;

    private ApiClient() {
        GsonBuilder builder = new GsonBuilder();
        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names,
        // instead of throwing.
        builder.setLenient();
        Gson gson = builder.create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://api.service.example/member/v3/");
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        // 此处设置的客户端会替换上面的client
        retrofitBuilder.client(createHttpClient());
        retrofit = retrofitBuilder.build();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static ApiClient getInstance() {
        // The first, unlocked check avoids synchronizing once the instance exists. The second
        // check inside the lock stops two racing threads from each building a client.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }


    private OkHttpClient createHttpClient() {

        // BODY level writes the headers and full bodies of every request and response to logcat
        // under tag "tag".
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("tag", "OkHttp====Message:" + message);
            }
        });
        logging.setLevel(logLevel);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // OkHttp runs application interceptors in the order they are added, so the logger sees the
        // request before auth_token, _client and ua are attached.
        httpClient.addInterceptor(logging);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String authToken = VolleyManager.getInstance().getAuthToken();
                if (TextUtils.isEmpty(authToken)) {
                    authToken = " ";//为空时，添加一个空格占位
                }
                Request original = chain.request();
                // addHeader appends rather than replaces, so a request that already carries one of
                // these names ends up with two values.
                Request request = original.newBuilder()
                        .addHeader("auth_token", authToken)
                        .addHeader("_client", "android")
                        .addHeader("ua", "v=" + BaseApplication.APPVERSION + "&w=" + BaseApplication.WIDTH + "&h="
                                + BaseApplication.HEIGHT + "&m=" + BaseApplication.MOBIEL_TYPE + "&os=Android" + BaseApplication.OS)
                        .build();
                return chain.proceed(request);
            }
        });

        return httpClient.build();
    }


    /**
     * Gets retrofit.
     *
     * @return the retrofit
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }
}
