/*
 * OkHttp interceptor that renews the session once when a response shows that the token has
 * expired. It sends the request, then checks the buffered body for the expired-token business
 * code, or the response for HTTP 401. On expiry it reads the stored refresh token, calls the token
 * endpoint synchronously and saves the new token pair. It then re-sends the original request with
 * the new token in both the token and Authorization headers. When renewal cannot happen, it
 * returns the original response with a refreshToken: invalid header so callers can tell that a new
 * login is needed.
 */
package com.dorleria.jgapp.api;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.constant.UCConst;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;

public class TokenInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // 检查token是否失效并重新获取
        if (isTokenExpired(response))
        {
            // 从本地获取保存的 refreshToken 参数
            String refreshToken = AppUtils.getString(Utils.getApp(), "auth_refresh_token", null);
            // With no stored refresh token there is nothing to renew, so the response is marked
            // invalid at once.
            if (refreshToken == null)
            {
                return getInvalidResponse(response);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("from", "app");
            params.put("refreshToken", refreshToken);
            Call<OAResult> call = ApiClient.retrofit().create(ApiStores.class).postOA("https://uc.example/getNewToken", params);
            try
            {
                OAResult result = call.execute().body();
                // A null body makes getCode throw; the catch below turns that into the invalid
                // marker too.
                if (result.getCode() == UCConst.CODE_SUCCESS)
                {
                    Map<String, Object> data = result.getResp();
                    String token = (String) data.get("token");
                    refreshToken = (String) data.get("refreshToken");
                    // 保存最新的token到本地
                    AppUtils.putString(Utils.getApp(), "auth_token", token);
                    // Both tokens are saved before the retry, so later requests and the next
                    // refresh use the new pair.
                    AppUtils.putString(Utils.getApp(), "auth_refresh_token", refreshToken);
                    Log.e("HTTP_TOKEN", "token重新获取");
                    // 使用新的token重新发送请求
                    Request newRequest = request.newBuilder()
                            .header("token", token)
                            .header("Authorization", token)
                            .build();
                    // Closes the first response before proceeding again, so its connection is
                    // released before the retried request.
                    response.close();
                    return chain.proceed(newRequest);
                }
                else if (result.getCode() == UCConst.CODE_NEED_LOGIN)
                {
                    return getInvalidResponse(response);
                }
            }
            catch (Exception e)
            {
                return getInvalidResponse(response);
            }
        }

        return response;
    }

    /**
     * 获取一个无效的响应对象
     * @param response 原始响应对象
     * @return 无效的响应对象
     */
    private Response getInvalidResponse(Response response)
    {
        // Keeps the original status and body. addHeader appends to any existing refreshToken
        // header rather than replacing it.
        return response.newBuilder()
                .addHeader("refreshToken", "invalid")
                .build();
    }

    /**
     * Treats a response as expired when its JSON body carries CODE_TOKEN_EXPIRED or its status is
     * 401. An exception while buffering or parsing returns false before the status check, so in
     * that case even a 401 is not counted as expired.
     */
    private boolean isTokenExpired(Response response)
    {
        try
        {
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset UTF8 = Charset.forName("UTF-8");
            // Reading a clone leaves the buffered bytes in place, so the caller can still read the
            // response body afterwards.
            String content = buffer.clone().readString(UTF8);
            if (!TextUtils.isEmpty(content))
            {
                OAResult res = JsonUtils.parseObject(content, OAResult.class);
                if (res != null && res.getCode() == Const.CODE_TOKEN_EXPIRED) return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        if (response.code() == 401) return true;
        return false;
    }
}
