/*
 * Wraps Retrofit callbacks for requests whose body is a Result and turns each outcome into
 * onSuccess, onFail or logout, then onFinish, which closes an optional loading dialog. onResponse
 * checks the refreshToken header first, then the HTTP status, then the body's code. It uses
 * UCConst codes when isUCApi is set and Const codes otherwise. Statuses other than 200 and 401 go
 * through onFailure, so network errors and bad statuses share one message path.
 */
package com.dorleria.jgapp.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.constant.UCConst;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T extends Result> implements Callback<T> {

    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Chooses which code table onResponse uses; only the UC table sends its need-login code to
     * logout.
     */
    private boolean isUCApi = false;

    /**
     * The dialog is only created when loadingMsg is non-null, so null runs the request without
     * one.
     */
    public ApiCallback(Context context, String loadingMsg, boolean isUCApi) {
        this.context = context;
        this.isUCApi = isUCApi;
        if (loadingMsg != null) {
            progressDialog = ProgressDialog.show(context, null, loadingMsg);
            progressDialog.show();
        }
    }

    public ApiCallback(Context context, String loadingMsg) {
        this(context, loadingMsg, false);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // 处理refreshToken失效
        if (response.headers() != null && "invalid".equals(response.headers().get("refreshToken"))) {
            // Checked before the status, so an invalid refreshToken header logs out whatever the
            // body holds.
            logout("refreshToken失效, 请重新登录");
            onFinish();
            return;
        }
        // 处理正常响应
        if (response.code() == 200) {
            if (response.body() == null) {
                onFail("服务器错误");
                onFinish();
            } else {
                if (isUCApi) {
                    switch (response.body().getCode()) {
                        case UCConst.CODE_SUCCESS:
                            onSuccess(response);
                            break;
                        // An expired-token code triggers nothing beyond the onFinish after the
                        // switch.
                        case UCConst.CODE_TOKEN_EXPIRED:
                            break;
                        case UCConst.CODE_NEED_LOGIN:
                            logout(response.body().getInfo());
                            break;
                        default:
                            onFail(response.body().getInfo());
                    }
                } else {
                    switch (response.body().getCode()) {
                        case Const.CODE_SUCCESS:
                            onSuccess(response);
                            break;
                        case Const.CODE_TOKEN_EXPIRED:
                            break;
                        default:
                            onFail(response.body().getInfo());
                    }
                }
                onFinish();
            }
        } else if (response.code() == 401) {
            // A 401 only closes the dialog; neither onSuccess nor onFail runs.
            onFinish();
        } else {
            // onFailure shows this message as is, for example "response error,detail = " followed
            // by the raw response.
            onFailure(call, new RuntimeException("response error,detail = "
                    + response.raw().toString()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String msg;
        // 处理网络异常
        if (t instanceof SocketTimeoutException) {// 连接超时
            msg = "服务器连接超时";
        } else if (t instanceof ConnectException) {
            msg = "服务器连接异常";
        } else if (t instanceof RuntimeException) {// 把网络错误抛为runtime
            msg = t.getMessage();
        } else if (t instanceof UnknownHostException) {
            msg = "服务器连接异常";
        } else {
            msg = "访问服务器失败";
        }
        onFail(msg);
        onFinish();
    }

    public abstract void onSuccess(Response<T> response);

    public void logout(String log) {
        ToastUtils.toast(context, log);
        AppUtils.logout(context);
    }

    public void onFail(String log) {
        if (context != null) {
            ToastUtils.toast(context, log);
        }
    }

    /**
     * Each path through onResponse and onFailure ends with exactly one call here, so overrides
     * should call super to keep the dialog closing.
     */
    public void onFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
