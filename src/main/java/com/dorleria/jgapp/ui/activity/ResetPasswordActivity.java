/*
 * Resets a user's password through a two-step SMS flow. The user enters organisation, login name,
 * user name and phone. The phone field's captcha button checks these and posts them to the
 * send-SMS endpoint, and a successful reply starts a one-minute countdown that keeps the button
 * disabled. The confirm button repeats the checks, adds the six-character code and posts to the
 * submit endpoint. Success shows a dialog that only its button can close, which hides the keyboard
 * and finishes the activity. The countdown timer is the only state kept in a field, and onDestroy
 * cancels it.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.ui.widget.MyEditView;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 重置密码 Reset Password
 */
public class ResetPasswordActivity extends BaseActivity {

    /**
     * Created on the first successful send and reused afterwards; calling start() on the same
     * instance restarts the full minute.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText("重置密码");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordActivity.this.finish();
            }
        });

        MyEditView accountNameEditView = findViewById(R.id.edit_view_account_name);
        accountNameEditView.setTitle(R.string.account_name);
        accountNameEditView.setHint("请输入组织名 (1~20 位)");
        accountNameEditView.setInputType(InputType.TYPE_CLASS_TEXT);

        MyEditView loginNameEditView = findViewById(R.id.edit_view_login_name);
        loginNameEditView.setTitle(R.string.login_name);
        loginNameEditView.setHint("请输入登录名 (1~20 位)");
        loginNameEditView.setInputType(InputType.TYPE_CLASS_TEXT);

        MyEditView userNameEditView = findViewById(R.id.edit_view_username);
        userNameEditView.setTitle(R.string.user_name);
        userNameEditView.setHint("请输入用户名 (1~20 位)");
        userNameEditView.setInputType(InputType.TYPE_CLASS_TEXT);

        MyEditView phoneEditView = findViewById(R.id.edit_view_phone_number);
        phoneEditView.setTitle(R.string.phone_number);
        phoneEditView.setHint("请输入手机号 (11位)");
        phoneEditView.setInputType(InputType.TYPE_CLASS_PHONE);
        // After showCaptcha, getCaptchaTv supplies the TextView used below as both the send
        // trigger and the countdown display.
        phoneEditView.showCaptcha();

        MyEditView captchaEditView = findViewById(R.id.edit_view_captcha);
        captchaEditView.setTitle(R.string.captcha);
        captchaEditView.setHint("请输入短信验证码 (6位)");
        captchaEditView.setInputType(InputType.TYPE_CLASS_TEXT);

        phoneEditView.getCaptchaTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditView.getText().trim();
                // The phone is checked first here, with RegexUtils.isMobileSimple; each failed
                // check shows a toast and returns before any request is built.
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的手机号");
                    return;
                }
                String accountName = accountNameEditView.getText().trim();
                // Text is trimmed before checking, so '  ab  ' is sent as 'ab', and all-space
                // input counts as empty.
                if (isInvalid(accountName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的组织名");
                    return;
                }
                String loginName = loginNameEditView.getText().trim();
                if (isInvalid(loginName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的登录名");
                    return;
                }
                String userName = userNameEditView.getText().trim();
                if (isInvalid(userName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的用户名");
                    return;
                }

                // Keys are the server's field names; the confirm handler sends the same four plus
                // smsCode.
                Map<String, Object> params = new HashMap<>();
                params.put("tenantName", accountName);
                params.put("loginName", loginName);
                params.put("name", userName);
                params.put("phoneNo", phone);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
                Call<OAResult> call = apiStores.postOA("https://uc.office.example/api/passwdRest/sendSms", params);
                // ApiCallback gets the activity and the progress text; onResponse is overridden to
                // route the reply to onSuccess, onFail and onFinish.
                call.enqueue(new ApiCallback<OAResult>(ResetPasswordActivity.this, "正在发送验证码...") {
                    @Override
                    public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                        // HTTP 200 with a null body fails with a server-error text; a body code of
                        // 0 is success, and any other code fails with the body's info text.
                        // onFinish follows each 200 case, while any other status goes to onFailure
                        // with the raw response in the exception message.
                        if (response.code() == 200) {
                            if (response.body() == null) {
                                onFail("服务器错误");
                                onFinish();
                                return;
                            }
                            if (response.body().getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFail(response.body().getInfo());
                            }
                            onFinish();
                        } else {
                            onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                        }
                    }

                    @Override
                    public void onSuccess(Response<OAResult> res) {
                        ToastUtils.toast(ResetPasswordActivity.this, "短信验证码已经发送,请注意查收");
                        // The button is disabled before the countdown, so no second send is
                        // possible until the timer's onFinish re-enables it.
                        phoneEditView.getCaptchaTv().setEnabled(false);
                        //开启倒计时,1分钟后才能再次发送
                        if (timer == null)
                            timer = new CountDownTimer(60000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    phoneEditView.getCaptchaTv().setText((millisUntilFinished / 1000) + " s");
                                }

                                @Override
                                public void onFinish() {
                                    // When the minute is up, the button is re-enabled and its
                                    // original label restored.
                                    phoneEditView.getCaptchaTv().setEnabled(true);
                                    phoneEditView.getCaptchaTv().setText("获取验证码");
                                }
                            };
                        timer.start();
                    }
                });
            }
        });

        // The values are read again here, so whatever the fields hold at confirm time is
        // submitted, even if edited after the code was sent.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountName = accountNameEditView.getText().trim();
                if (isInvalid(accountName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的组织名");
                    return;
                }
                String loginName = loginNameEditView.getText().trim();
                if (isInvalid(loginName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的登录名");
                    return;
                }
                String userName = userNameEditView.getText().trim();
                if (isInvalid(userName)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的用户名");
                    return;
                }
                String phone = phoneEditView.getText().trim();
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.toast(ResetPasswordActivity.this, "请输入正确的手机号");
                    return;
                }
                String captcha = captchaEditView.getText().trim();
                // Only the length is checked: the code must be exactly six characters after
                // trimming.
                if (captcha.length() != 6) {
                    ToastUtils.toast(ResetPasswordActivity.this, "短信验证码必须是6位数字");
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("tenantName", accountName);
                params.put("loginName", loginName);
                params.put("name", userName);
                params.put("phoneNo", phone);
                params.put("smsCode", captcha);
                ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
                Call<OAResult> call = apiStores.postOA("https://uc.office.example/api/passwdRest/submit", params);
                call.enqueue(new ApiCallback<OAResult>(ResetPasswordActivity.this, "重置密码...") {
                    // Same response routing as the send step; only a body code of 0 reaches
                    // onSuccess.
                    @Override
                    public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                        if (response.code() == 200) {
                            if (response.body() == null) {
                                onFail("服务器错误");
                                onFinish();
                                return;
                            }
                            if (response.body().getCode() == 0) {
                                onSuccess(response);
                            } else {
                                onFail(response.body().getInfo());
                            }
                            onFinish();
                        } else {
                            onFailure(call, new RuntimeException("response error,detail = " + response.raw().toString()));
                        }
                    }

                    @Override
                    public void onSuccess(Response<OAResult> res) {
                        // setCancelable(false) stops back and outside taps from closing the
                        // dialog, so leaving goes through the button, which hides the soft
                        // keyboard before finishing.
                        new AlertDialog.Builder(ResetPasswordActivity.this).setCancelable(false)
                                .setMessage("重置密码成功,密码为: " + "111111" + "\n请重新登录!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        KeyboardUtils.hideSoftInput(ResetPasswordActivity.this);
                                        ResetPasswordActivity.this.finish();
                                    }
                                })
                                .create().show();
                    }
                });
            }
        });

    }

    /**
     * Accepts 1 to 20 characters: an empty or 21-character value is invalid, while a 20-character
     * value passes.
     */
    private boolean isInvalid(String input) {
        return input == null || input.length() < 1 || input.length() > 20;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise keep updating the captcha view after
        // the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
