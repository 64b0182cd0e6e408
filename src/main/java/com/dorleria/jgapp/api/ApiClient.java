/*
 * Lazily builds one shared Retrofit instance that every API call goes through. Each request first
 * passes the inline interceptor, which adds the saved token headers, and then TokenInterceptor, so
 * TokenInterceptor sees those headers already set.
 */
package com.dorleria.jgapp.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.blankj.utilcode.util.Utils;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.util.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * The one Retrofit of the app: base URL Const.url.base_url, fastjson for the bodies, the stored
 * token in the "token" and "Authorization" headers, TokenInterceptor for refreshing it, and
 * callbacks posted to the main thread.
 */
public class ApiClient
{
    private static Retrofit mRetrofit;

    public static synchronized Retrofit retrofit()
    {
        // Built only on the first call. Later calls get the same instance, including concurrent
        // first calls, which synchronized holds off until it exists.
        if (mRetrofit == null)
        {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // Read on every request, so a token saved after login or removed at logout
                        // applies to the next call without rebuilding the client. With no token
                        // the request goes out unchanged.
                        String token = AppUtils.getString(Utils.getApp(), "auth_token", null);
                        if (token != null)
                        {
                            builder.header("token", token).header("Authorization", token);
                        }
                        return chain.proceed(builder.build());
                    })
                    .addInterceptor(new TokenInterceptor())
                    .build();
            // Callbacks are posted to the main looper, so response handlers may update views
            // directly.
            final Handler handler = new Handler(Looper.getMainLooper());
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Const.url.base_url)
                    .client(client)
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .callbackExecutor(handler::post)
                    .build();
        }
        return mRetrofit;
    }
}
