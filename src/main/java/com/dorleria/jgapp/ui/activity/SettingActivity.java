/*
 * Settings screen for message notifications, multiport push, a do-not-disturb period and clearing
 * chat history. For two particular stored tenant ids it also lets the user switch to another
 * account. onCreate binds the views, and initData loads their current state from UserPreferences
 * and the NIM SettingsService; onClick then dispatches on the view id. Each toggle sends its
 * change to the SDK and sets the switch from the callback outcome. The do-not-disturb period
 * returns through onActivityResult with request code 1. User switching chains initAllUsers,
 * changeLogin, newLogin and loginIM, each step starting only from the previous step's success
 * callback.
 */
package com.dorleria.jgapp.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonMapResult;
import com.dorleria.jgapp.api.OAListResult;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.settings.SettingsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat messageNoticeSwitch;
    private SwitchCompat multiportNoticeSwitch;
    private TextView periodTv;
    /**
     * Label shown in periodTv, either "begin到end" or the setting_close string; it is also handed
     * to NoDisturbActivity as the current value.
     */
    private String noDisturbTime;
    private TextView curUserTv;
    /**
     * Created by initAllUsers and reused once it exists, so later clicks only show it again
     * instead of rebuilding the user list.
     */
    private AlertDialog userDialog;

    /**
     * Only these two stored tenant ids make the switch-user row visible; for any other tenant,
     * curUserTv is never assigned and the row keeps its layout visibility.
     */
    private static final String TENANT_ID_DEMO_TEST = "467681936937435136";
    private static final String TENANT_ID_DEMO_RELEASE = "20146825522645";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageNoticeSwitch = findViewById(R.id.switch_nim_message_notice);
        messageNoticeSwitch.setOnClickListener(this);
        multiportNoticeSwitch = findViewById(R.id.switch_nim_multiport_notice);
        multiportNoticeSwitch.setOnClickListener(this);

        findViewById(R.id.layout_nim_message_mute).setOnClickListener(this);
        findViewById(R.id.layout_clear_all_message_history).setOnClickListener(this);

        periodTv = findViewById(R.id.tv_nim_message_mute_period);

        // The default is null, and calling equals on the constants means a missing tenant id
        // simply fails both tests.
        String tenantId = AppUtils.getString(this, "auth_tenant_id", null);
        if (TENANT_ID_DEMO_RELEASE.equals(tenantId) || TENANT_ID_DEMO_TEST.equals(tenantId)) {
            View layoutSwitchUser = findViewById(R.id.layout_switch_user);
            layoutSwitchUser.setVisibility(View.VISIBLE);
            layoutSwitchUser.setOnClickListener(this);
            curUserTv = findViewById(R.id.tv_user);
            String userName = AppUtils.getString(this, "auth_name", "未知");
            curUserTv.setText(userName);

        }
        initData();
    }

    private void initData() {
        // The null check comes before reading downTimeToggle, so a missing status config shows the
        // "closed" label.
        if (UserPreferences.getStatusConfig() != null && UserPreferences.getStatusConfig().downTimeToggle) {
            // For example, begin "22:00" and end "08:00" produce "22:00到08:00".
            noDisturbTime = String.format("%s到%s", UserPreferences.getStatusConfig().downTimeBegin, UserPreferences.getStatusConfig().downTimeEnd);
        } else {
            noDisturbTime = getString(R.string.setting_close);
        }
        periodTv.setText(noDisturbTime);
        messageNoticeSwitch.setChecked(UserPreferences.getNotificationToggle());

        SettingsService settingsService = NIMClient.getService(SettingsService.class);
        // The multiport switch reflects the SDK's current setting, not a locally stored
        // preference.
        multiportNoticeSwitch.setChecked(settingsService.isMultiportPushOpen());
    }


    @Override
    public void onClick(View v) {
        // A SwitchCompat toggles itself before its click listener runs, so isChecked() already
        // holds the state the user is asking for.
        final boolean isChecked;
        switch (v.getId()) {
            case R.id.switch_nim_message_notice:
                isChecked = messageNoticeSwitch.isChecked();
                setMessageNotify(isChecked);
                break;

            case R.id.switch_nim_multiport_notice:
                isChecked = multiportNoticeSwitch.isChecked();
                updateMultiportPushConfig(isChecked);
                break;
            case R.id.layout_nim_message_mute:
                // Request code 1 must match the check in onActivityResult, or the returned period
                // is ignored.
                NoDisturbActivity.startActivityForResult(this, UserPreferences.getStatusConfig(), noDisturbTime,
                        1);
                break;
            case R.id.layout_clear_all_message_history:
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确定要清空所有聊天记录吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                        Toast.makeText(SettingActivity.this, "聊天记录已清空", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
                // The dialog creates its buttons during show(), so the positive button's colour
                // can only be set after show has run.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_dialog_clear_btn));
                break;
            case R.id.layout_switch_user:
                // The first click builds the list and dialog; later clicks reuse the dialog
                // without reading storage or the network.
                if (userDialog != null) {
                    userDialog.show();
                } else {
                    initAllUsers();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The switch is set to the requested value on success and to the opposite value on failure or
     * exception, so it shows what the SDK actually accepted.
     */
    private void updateMultiportPushConfig(final boolean isChecked) {
        SettingsService settingsService = NIMClient.getService(SettingsService.class);
        settingsService.updateMultiportPushConfig(isChecked).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                multiportNoticeSwitch.setChecked(isChecked);
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int code) {
                multiportNoticeSwitch.setChecked(!isChecked);
                Toast.makeText(SettingActivity.this, "设置失败,code:" + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                multiportNoticeSwitch.setChecked(!isChecked);
                Toast.makeText(SettingActivity.this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * toggle notification 不允许频繁调用，过于频繁时会回调onFailed 416的错误码。
     */
    private void setMessageNotify(final boolean checkState) {
        // Only after the push service reports success is the value written to preferences and
        // applied to local notifications.
        NIMClient.getService(MixPushService.class).enable(checkState).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                messageNoticeSwitch.setChecked(checkState);
                setToggleNotification(checkState);
            }

            @Override
            public void onFailed(int code) {
                // The switch is reverted first. Code 2 is then handled like success: the switch is
                // set back to the requested value and the local toggle is applied. Code 416 shows
                // the too-frequent message, and any other code shows a generic failure.
                messageNoticeSwitch.setChecked(!checkState);
                if (code == 2) {
                    messageNoticeSwitch.setChecked(checkState);
                    setToggleNotification(checkState);
                } else if (code == 416) {
                    Toast.makeText(SettingActivity.this, R.string.operation_too_frequent, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                messageNoticeSwitch.setChecked(!checkState);
                Toast.makeText(SettingActivity.this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置消息提醒
     */
    private void setToggleNotification(boolean checkState) {
        // The preference is written before the SDK call, so if toggleNotification throws, the
        // stored value is already updated and the exception is only printed.
        try {
            setNotificationToggle(checkState);
            NIMClient.toggleNotification(checkState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNotificationToggle(boolean on) {
        UserPreferences.setNotificationToggle(on);
    }

    /**
     * The label is reset to the "closed" text first and replaced only when the period is switched
     * on; switching it off also clears begin and end. The toggle is saved both on its own and
     * inside the config, and the config is then stored and pushed to the SDK so both stay in step.
     */
    private void setNoDisturbTime(Intent data) {
        boolean checkState = data.getBooleanExtra("EXTRA_ISCHECKED", false);
        noDisturbTime = getString(R.string.setting_close);
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (checkState) {
            config.downTimeBegin = data.getStringExtra("EXTRA_START_TIME");
            config.downTimeEnd = data.getStringExtra("EXTRA_END_TIME");
            noDisturbTime = String.format("%s到%s", config.downTimeBegin, config.downTimeEnd);
        } else {
            config.downTimeBegin = null;
            config.downTimeEnd = null;
        }
        periodTv.setText(noDisturbTime);
        UserPreferences.setDownTimeToggle(checkState);
        config.downTimeToggle = checkState;
        UserPreferences.setStatusConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the do-not-disturb screen (request code 1) changes anything; a
        // cancelled result leaves the period as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setNoDisturbTime(data);
        }
    }

    /**
     * 获取所有用户的测试用
     */
    public void initAllUsers() {
        // The user list cached under "all_users" is used when present, and the network is queried
        // only when it is absent. The network branch writes that cache, so later activity
        // instances skip the request.
        String allUsersStr = AppUtils.getString(this, "all_users", null);
        if (allUsersStr != null) {
            final List<Map<String, Object>> list = JsonUtils.parseObject(allUsersStr, new TypeReference<List<Map<String, Object>>>() {
            });
            // usernameArray is parallel to the list, so the index a dialog tap passes in also
            // selects the matching map with the tenantId and id.
            final String[] usernameArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                String name = (String) map.get("name");
                usernameArray[i] = name;
            }
            userDialog = new AlertDialog.Builder(this).setItems(usernameArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> map = list.get(which);
                    String tenantId = (String) map.get("tenantId");
                    String userId = (String) map.get("id");
                    // The label changes as soon as a name is picked, before the login calls below
                    // have finished.
                    curUserTv.setText(usernameArray[which]);
                    changeLogin(tenantId, userId);
                }
            }).show();
        } else {
            HashMap<String, String> listMap = new HashMap<>();
            ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
            apiStores.postOAList("https://uc.oa-service.example/user/list", listMap).enqueue(new ApiCallback<OAListResult>(this, null, true) {
                @Override
                public void onSuccess(Response<OAListResult> response) {
                    final List<Map<String, Object>> resp = response.body().getResp();
                    // The raw list is saved as JSON so the next call takes the cached branch
                    // above.
                    AppUtils.putString(SettingActivity.this, "all_users", JsonUtils.toJson(resp));
                    final String[] usernameArray = new String[resp.size()];
                    for (int i = 0; i < resp.size(); i++) {
                        Map<String, Object> map = resp.get(i);
                        String name = (String) map.get("name");
                        usernameArray[i] = name;
                    }
                    userDialog = new AlertDialog.Builder(SettingActivity.this).setItems(usernameArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, Object> map = resp.get(which);
                            String tenantId = (String) map.get("tenantId");
                            String userId = (String) map.get("id");
                            curUserTv.setText(usernameArray[which]);
                            changeLogin(tenantId, userId);
                        }

                    }).show();
                }
            });
        }
    }

    private void changeLogin(String tenantId, String userId) {
        Map<String, Object> listMap = new HashMap<>();
        listMap.put("tenantId", tenantId);
        listMap.put("userId", userId);
        listMap.put("from", "app");
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        apiStores.postOA("https://uc.oa-service.example/changeLogin", listMap).enqueue(new ApiCallback<OAResult>(this, "正在登录...") {
            @Override
            public void onResponse(Call<OAResult> call, Response<OAResult> response) {
                // HTTP 200 with body code 0 goes to onSuccess; a non-zero code calls onFail with
                // the server's info text; a null body calls onFail with a fixed message. onFinish
                // runs on all three paths. Any non-200 status is sent to onFailure with the raw
                // response text instead.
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
                    return;
                }
            }

            @Override
            public void onSuccess(Response<OAResult> response) {
                Map<String, Object> resp = response.body().getResp();
                // userLoginInfo is serialised and parsed again so it can be read as a Map<String,
                // Object>, whatever type the first parse gave it.
                String userLoginInfoJson = JsonUtils.toJson(resp.get("userLoginInfo"));
                Map<String, Object> userLoginInfo = JsonUtils.parseObject(userLoginInfoJson, new TypeReference<Map<String, Object>>() {
                });

                AppUtils.putString(SettingActivity.this, "uc_user_id", (String) userLoginInfo.get("id"));

                String token = (String) resp.get("token");
                String refreshToken = (String) resp.get("refreshToken");
                String imId = (String) userLoginInfo.get("imId");
                String imToken = (String) userLoginInfo.get("imToken");
                String tenantId = (String) userLoginInfo.get("tenantId");
                String loginName = (String) userLoginInfo.get("loginName");
                String tenantName = (String) userLoginInfo.get("tenantName");
                // imId and imToken are for the IM login at the end of the chain; token,
                // refreshToken and tenantId are for the app login in newLogin.
                newLogin(imId, imToken, token, refreshToken, tenantId, loginName, tenantName);
            }
        });
    }

    /**
     * Posts token and loginName to "new-login". On success it adds token, refreshToken and
     * tenantId to the returned data before AppUtils.login stores it, then records the user, raises
     * the change-login flag and starts the IM login.
     */
    private void newLogin(final String account, final String imToken, final String token, final String refreshToken, final String tenantId, final String loginName, final String tenantName) {
        Map<String, String> listMap = new HashMap<>();
        listMap.put("token", token);
        listMap.put("loginName", loginName);
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        apiStores.post("new-login", listMap).enqueue(new ApiCallback<CommonMapResult>(this, "正在登录...") {
            @Override
            public void onSuccess(Response<CommonMapResult> response) {
                Map<String, String> data = response.body().getData();
                data.put("token", token);
                data.put("refreshToken", refreshToken);
                data.put("tenantId", tenantId);
                AppUtils.login(SettingActivity.this, data);
                AppUtils.markUser(SettingActivity.this, tenantName, loginName);
                ParamsUtils.getInstance().setChangeLogin(true);
                // The IM login starts only after the app login data is stored, so an IM failure
                // leaves the new app login in place and only shows a toast.
                loginIM(account, imToken);
            }
        });
    }

    /**
     * 云信IM登录
     *
     * @param account 用户帐号
     * @param token   用户token
     */
    private void loginIM(final String account, final String token) {
        // On success the account is cached in NIMCache, the IM credentials are saved to
        // Preferences, and the stored notification settings are applied to the new session.
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                NIMCache.setAccount(account);
                saveLoginInfo(account, token);
                initNotificationConfig();
            }

            @Override
            public void onFailed(int code) {
                // Codes 302 and 404 share the login_failed message; any other code is shown as a
                // number.
                if (code == 302 || code == 404) {
                    Toast.makeText(SettingActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(SettingActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reapplies the stored notification toggle and status-bar config to the SDK after a new IM
     * login. When no config is stored, the NIMCache default is saved first, so later reads such as
     * the one in setNoDisturbTime find one.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 初始化免打扰
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = NIMCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }


}
