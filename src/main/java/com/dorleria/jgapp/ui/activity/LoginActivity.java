/*
 * Signs a user in to the organisation backend and then to the IM service, saving the results
 * locally before the main screen opens. A login starts either from the typed fields or from the
 * visitor link and passes shared length checks. It then posts the MD5-hashed password; the first
 * response supplies tokens and IM credentials. newLogin exchanges these for session data through a
 * second request, and only after that does loginIM sign in to the IM SDK. Each step runs from the
 * previous step's success callback, so a failure at any stage ends the chain there.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.dorleria.jgapp.util.UpgradeService;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends PermissionActivity {

    /**
     * Intent extra key for whether the screen was opened after the session was kicked out;
     * onParseIntent reads it.
     */
    private static final String KICK_OUT = "KICK_OUT";
    private EditText orgnameEt;
    private EditText usernameEt;
    private EditText passwordEt;
    /**
     * Checkbox that must be checked before a login from the typed fields goes ahead; the visitor
     * path does not read it.
     */
    private  CheckBox chbYszc;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * NEW_TASK plus CLEAR_TASK removes every activity already in the task, so the login screen
     * becomes the only one, and the intent can be started from a non-activity context.
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        chbYszc = findViewById(R.id.chbYszc);
        orgnameEt = findViewById(R.id.et_org_name);
        usernameEt = findViewById(R.id.et_user_name);
        passwordEt = findViewById(R.id.et_password);
        // Prefills organisation and user name from values saved earlier under these keys; a
        // missing value gives null, which leaves the field empty.
        orgnameEt.setText(AppUtils.getString(this,"last_org_name", null));
        usernameEt.setText(AppUtils.getString(this,"last_user_name", null));
        CheckBox checkBox = findViewById(R.id.checkbox_password_visiblity);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.tv_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        findViewById(R.id.tv_visitor_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitorLogin();
            }
        });

       // Both agreement links open the same TextActivity and differ only in the text_type value
       // put in the bundle.
       findViewById(R.id.tvYszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("text_type", Const.TEXT_TYPE_PRIVACY); //隐私政策
                AppUtils.startActivity(LoginActivity.this, bundle, TextActivity.class);
            }
        });

        findViewById(R.id.tvYhxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("text_type", Const.TEXT_TYPE_PROTOCOL);
                AppUtils.startActivity(LoginActivity.this, bundle, TextActivity.class);
            }
        });

        // Runs after all views are wired, so the kick-out dialog appears over a ready screen; the
        // version check then runs on every creation.
        onParseIntent();

        UpgradeService upgradeService = new UpgradeService(this);
        upgradeService.checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the login screen as visible while it is resumed; onStop clears the flag again.
        ParamsUtils.getInstance().setLoginForeground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ParamsUtils.getInstance().setLoginForeground(false);
    }

    private void onParseIntent() {
        // Defaults to false, so a plain start or an intent without the extra shows no dialog.
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {
            new AlertDialog.Builder(this).setTitle(R.string.kickout_notify).setMessage(R.string.kickout_content)
                    .setPositiveButton(R.string.ok, null).create().show();
        }
    }

    /**
     * Uses fixed tenant, user and password values that fit the same length checks as a typed login
     * (4, 4 and 14 characters). It calls the shared login directly, so the agreement checkbox is
     * not checked on this path.
     */
    private void visitorLogin() {
        KeyboardUtils.hideSoftInput(this);
        final String unionName = "访客租户";
        final String loginName = "匿名用户";
        final String password = "VISITOR_PASSWD";
        login(unionName, loginName, password);
    }

    private void login() {
        KeyboardUtils.hideSoftInput(this);
        // Inputs are trimmed, so surrounding spaces count neither toward the length limits nor
        // toward the hash.
        final String unionName = orgnameEt.getText().toString().trim();
        final String loginName = usernameEt.getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();

        // Fields are read before the checkbox test; when it is unchecked only a toast is shown and
        // no request is sent.
        if (!chbYszc.isChecked())
        {
            ToastUtils.toast(this, "请勾选同意《隐私政策》和《用户协议》");
        }
        else
        {
            login(unionName,loginName,password);
        }
    }

    /**
     * Validates lengths in order and shows only the first failing message: tenant and user name
     * must be 2 to 20 characters, and the password 6 to 16. For example, tenant "AB" with user "x"
     * stops at the user check, while valid names with a 5-character password stop at the third
     * check.
     */
    private void login(final String unionName, final String loginName, String password) {
        if (unionName.length() < 2 || unionName.length() > 20) {
            ToastUtils.toast(this, R.string.orgname_error);
            return;
        }
        if (loginName.length() < 2 || loginName.length() > 20) {
            ToastUtils.toast(this,R.string.username_error);
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.toast(this,R.string.password_error);
            return;
        }

        // The lowercase hex MD5 digest is sent in place of the plain password, and the same value
        // is later passed to AppUtils.multiUser.
        final String md5Password = EncryptUtils.encryptMD5ToString(password).toLowerCase();

        Map<String, Object> model = new HashMap<>();
        model.put("tenantName", unionName);
        model.put("loginName", loginName);
        model.put("password", md5Password);
        model.put("from", "app");

        ApiClient.retrofit().create(ApiStores.class)
                .postOA("https://uc.example/login", model)
                .enqueue(new ApiCallback<OAResult>(this, "正在登录...") {
                    @Override
                    public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                        // Only HTTP 200 is handled here. A null body or a non-zero business code
                        // goes to onFail with a message, code 0 goes to onSuccess, and onFinish
                        // runs after either. Any other status goes to onFailure wrapped in a
                        // RuntimeException that carries the raw response.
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
                    public void onSuccess(Response<OAResult> response) {
                        try {
                            // The token pair sits at the top level of resp and the user details
                            // sit under userLoginInfo; that nested value is serialised to JSON and
                            // parsed back into a plain map so the keys below can be read.
                            Map<String,Object> jsonObject = response.body().getResp();
                            Map<String,Object> userLoginInfo = JsonUtils.parseObject(JsonUtils.toJson(jsonObject.get("userLoginInfo")), new TypeReference<Map<String, Object>>() {});
                            //根据appType，设置应用类型
                            if (userLoginInfo != null) {
                                List<Map<String,Object>> appTypes = (List<Map<String,Object>>)userLoginInfo.get("apps");
                                StringBuilder stringBuilder = new StringBuilder();
                                // All app codes are joined into one string and searched. MANAGE
                                // wins over PROJECT, and when neither appears the manage type is
                                // stored as well. For example, codes PROJECT and MANAGE give
                                // "PROJECTMANAGE", which yields the manage type.
                                for (Map<String,Object> map : appTypes) {
                                    stringBuilder.append((String) map.get("appCode"));
                                }
                                String appCodes = stringBuilder.toString();
                                boolean hasManage = appCodes.contains("MANAGE");
                                boolean hasProject = appCodes.contains("PROJECT"); //项目管理
                                if (hasManage) {
                                    AppUtils.putInt(LoginActivity.this, "app_work_type", Const.APP_WORK_TYPE_MANAGE);
                                } else if (hasProject) {
                                    AppUtils.putInt(LoginActivity.this, "app_work_type", Const.APP_WORK_TYPE_PROJECT);
                                } else {
                                    AppUtils.putInt(LoginActivity.this, "app_work_type", Const.APP_WORK_TYPE_MANAGE);
                                }
                            }

                            AppUtils.putString(LoginActivity.this, "uc_user_id", (String)userLoginInfo.get("id"));
                            AppUtils.putBoolean(LoginActivity.this, "union_use_new",(Boolean)userLoginInfo.get("tenantIsNewApp"));

                            final String token = (String) jsonObject.get("token");
                            final String refreshToken = (String) jsonObject.get("refreshToken");
                            final String imId = (String) userLoginInfo.get("imId");
                            final String imToken = (String) userLoginInfo.get("imToken");
                            final String tenantId = (String) userLoginInfo.get("tenantId");
                            // uc_user_id and union_use_new are already saved at this point, but
                            // the session data passed to AppUtils.login is saved only after
                            // newLogin's request succeeds.
                            LoginActivity.this.newLogin(imId, imToken, token, refreshToken, tenantId,loginName,unionName, md5Password);

                        } catch (Exception e) {
                            e.printStackTrace();
                            onFail("服务器错误");
                        }
                    }
                });
    }

    /**
     * Second step of the chain: posts the access token and login name. It then adds token,
     * refreshToken and tenantId to the returned data map before storing it, so AppUtils.login gets
     * both the server data and the first response's tokens. IM login starts only after the three
     * local storage calls.
     */
    private void newLogin(final String imId, final String imToken,
                          final String token,
                          final String refreshToken, final String tenantId,
                          final String loginName, final String unionName, final String md5Password//多用户
    ) {
        Map<String, String> model = new HashMap<>();
        model.put("token", token);
        model.put("loginName", loginName);

        ApiClient.retrofit().create(ApiStores.class)
                .post("new-login", model)
                .enqueue(new ApiCallback<CommonMapResult>(this, "正在登录...") {

                    @Override
                    public void onSuccess(Response<CommonMapResult> response) {
                        Map<String, String> data = response.body().getData();
                        data.put("token",token);
                        data.put("refreshToken", refreshToken);
                        data.put("tenantId", tenantId);

                        AppUtils.login(LoginActivity.this, data); //把登录信息存储到本地
                        AppUtils.markUser(LoginActivity.this, unionName, loginName); //重新存储下当前用户的租户和名字
                        AppUtils.multiUser(LoginActivity.this,unionName, loginName, md5Password);
                        loginIM(imId, imToken);
                    }
                });
    }


    /**
     * Fetches IM credentials with an empty request body and signs in to IM with them, whereas
     * login takes these values from the login response.
     */
    @Deprecated
    private void getIMConfig() {
        HashMap<String, String> model = new HashMap<>();
        ApiClient.retrofit().create(ApiStores.class)
                .post("im/get-conf", model)
                .enqueue(new ApiCallback<CommonMapResult>(this, null) {
                    @Override
                    public void onSuccess(Response<CommonMapResult> response) {
                        Map<String, String> data = response.body().getData();
                        String imId = data.get("imId");
                        String imToken = data.get("imToken");
                        LoginActivity.this.loginIM(imId, imToken);
                    }
                });
    }

    private void loginIM(final String account, final String token) {
        // On success, the account is cached and the credentials are saved before notifications are
        // configured. MainActivity then starts and this screen finishes, so back does not return
        // to login. Failure codes 302 and 404 show the generic login-failed string; any other code
        // is shown with its number.
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                NIMCache.setAccount(account);
                saveLoginInfo(account, token);

                // 初始化消息提醒配置
                initNotificationConfig();

                // 进入主界面
                MainActivity.start(LoginActivity.this, null);
                finish();
            }

            @Override
            public void onFailed(int code) {
                if (code == 302 || code == 404) {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(LoginActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Applies the stored notification toggle and then the stored status bar config. When no config
     * is stored, the NIMCache default is used and saved, so later calls find a stored one.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = NIMCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * Persists the IM account and token through Preferences; it is called only from the SDK
     * login's success callback.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Returns the MD5 of the given text through the UI kit helper, while the login flow above
     * hashes with EncryptUtils.
     */
    private String tokenFromPassword(String password) {
        return MD5.getStringMD5(password);
    }
}
