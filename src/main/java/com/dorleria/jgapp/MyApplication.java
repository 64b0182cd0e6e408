/*
 * Sets up process-wide SDKs when the app process starts. Multidex is installed first. onCreate
 * then brings up the utility library, the avatar helper, the map SDK and Heytap push, and after
 * that the NIM messaging SDK. NIM receives the saved account and token, or null when either is
 * missing. NIMClient.init runs in every process, but push handling, pinyin, the UI kit and the
 * notification toggle are set up only in the main process. loginToNIM logs in again later with the
 * same stored credentials.
 */
package com.dorleria.jgapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.NIMInitManager;
import com.dorleria.jgapp.nim.NIMSDKOptionConfig;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.nim.mixpush.NIMMixPushMessageHandler;
import com.dorleria.jgapp.nim.mixpush.NIMPushContentProvider;
import com.dorleria.jgapp.nim.session.NimLocationProvider;
import com.dorleria.jgapp.nim.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.extension.AvatarUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Placed after super.attachBaseContext and before onCreate, so classes in secondary dex
        // files can load by the time the SDK setup in onCreate runs.
        MultiDex.install(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // initSDK finishes before initNimSDK starts, so the general SDKs are ready before NIM is
        // initialized.
        initSDK();
        initNimSDK();
    }

    /**
     * 初始化sdk
     */
    public void initSDK() {
        Utils.init(this);
        AvatarUtils.getInstance().init();
        SDKInitializer.initialize(this);
        // Push must be initialized before the isSupportPush check below. Registration happens only
        // when that check passes; otherwise no push registration is made.
        HeytapPushManager.init(this,false);
        // 检查推送服务是否可用
        if (HeytapPushManager.isSupportPush(this)) {
            // 注册推送服务
            registerPush();
        }
    }

    /**
     * ***************************************** 云信 ****************************************
     */
    private void initNimSDK() {
        // The context is cached before NIMClient.init. getLoginInfo runs while the init arguments
        // are built, so NIMCache already has the account when credentials are stored.
        NIMCache.setContext(this);
        NIMClient.init(this, getLoginInfo(), NIMSDKOptionConfig.getSDKOptions(this));

        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(this)) {
            // Processes other than the main one skip this whole block and get only the
            // NIMClient.init above.
            NIMPushClient.registerMixPushMessageHandler(new NIMMixPushMessageHandler());
            PinYin.init(this);
            PinYin.validate();
            initUIKit();
            // Reapplies the user's saved notification preference on every start.
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
            NIMInitManager.getInstance().init(true);
        }
    }

    /**
     * 账号登录
     */
    public void loginToNIM(){
        // Expects an account and token already saved in Preferences; otherwise getLoginInfo
        // returns null.
        LoginInfo info=getLoginInfo();
        RequestCallback callback = new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                // Only a successful login sets the UI kit account. onFailed and onException are
                // empty, so a failed login changes nothing and reports nothing.
                NimUIKit.setAccount(param.getAccount());
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    /**
     * Returns credentials only when account and token are both non-empty; if either is null or
     * empty, it returns null. NIMCache gets the account lowercased while LoginInfo keeps its case,
     * e.g. "User01" is cached as "user01" but sent as "User01".
     */
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            NIMCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private void initUIKit() {
        // 初始化
        NimUIKit.init(this, buildUIKitOptions());
        NimUIKit.setLocationProvider(new NimLocationProvider());
        SessionHelper.init();
        NimUIKit.setCustomPushContentProvider(new NIMPushContentProvider());
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // Puts the UI kit cache in an app subfolder, e.g. an SDK cache dir of /x/nim gives
        // /x/nim/app.
        options.appCacheDir = NIMSDKOptionConfig.getAppCacheDir(this) + "/app";
        return options;
    }

    /**
     * 注册oppo推送服务
     */
    private void registerPush() {
        Log.i(TAG, "支持oppo推送");
        HeytapPushManager.register(getApplicationContext(),"your_app_key", "your_app_secret",
                new ICallBackResultService() {
                    @Override
                    public void onRegister(int responseCode, String registerID,
                                           String message, String packageName) {
                        // Registration ends asynchronously here; responseCode 0 means success, and
                        // registerID holds the ID to report.
                        if (responseCode == 0) {
                            // 注册成功，可以在这里发送RegID给后台
                            Log.i(TAG, "Push 注册成功，RegID: " + registerID);
                        } else {
                            // 注册失败
                            Log.e(TAG, "Push 注册失败，错误码: " + responseCode);
                        }
                    }
                    
                    @Override
                    public void onUnRegister(int responseCode, String message, String packageName) {
                        // Only a successful unregister is logged; non-zero codes are dropped.
                        if (responseCode == 0) {
                            Log.i(TAG, "Push 注销成功");
                        }
                    }
                    
                    @Override
                    public void onError(int errorCode, String message, String cachedMsg, String packageName) {
                        Log.e(TAG, "Push 错误: " + errorCode + ", " + message);
                    }
                    
                    @Override
                    public void onGetPushStatus(int responseCode, int status) {
                        Log.i(TAG, "Push 状态: " + status);
                    }
                    
                    @Override
                    public void onGetNotificationStatus(int responseCode, int status) {
                        Log.i(TAG, "通知栏状态: " + status);
                    }
                    
                    @Override
                    public void onSetPushTime(int responseCode, String message) {
                        Log.i(TAG, "设置推送时间结果: " + responseCode);
                    }
                });
    }
}
