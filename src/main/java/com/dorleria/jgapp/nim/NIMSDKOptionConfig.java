/*
 * Builds the SDKOptions used to start the NetEase NIM messaging SDK. getSDKOptions applies, in
 * turn, notification settings, a storage directory, thumbnail and sync flags, server addresses and
 * an app key from NIMPrivatizationConfig, and a mixed-push config. Notification settings are
 * merged from defaults built here and the config saved in UserPreferences, and the result is
 * written back to preferences. Several steps read the context held by NIMCache rather than the
 * Context argument, so NIMCache must already hold one before getSDKOptions is called.
 */
package com.dorleria.jgapp.nim;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.netease.nim.uikit.api.wrapper.MessageRevokeTip;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.ServerAddresses;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;

public class NIMSDKOptionConfig {

    /**
     * Key under which createNosTokenScene registers its custom scene.
     */
    public final static String TEST_NOS_SCENE_KEY = "test_nos_scene_key";

    /**
     * One stateless instance shared by every options object built here; only the revoke tip text
     * is produced locally.
     */
    private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            return MessageRevokeTip.getRevokeTipContent(item, revokeAccount);
        }
    };

    /**
     * Every call creates a new options object, so the notification merge and the preference write
     * run again on each call.
     */
    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();

        // 新消息通知提醒托管给SDK完成
        initStatusBarNotificationConfig(options);

        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = getAppCacheDir(context) + "/nim";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge();

        // 用户信息提供者
        options.userInfoProvider = new NimUserInfoProvider(NIMCache.getContext());

        // 定制通知栏提醒文案
        options.messageNotifierCustomization = messageNotifierCustomization;

        // 在线多端同步未读数
        options.sessionReadAck = true;

        // 动图缩略图
        options.animatedImageThumbnailEnabled = true;

        // 异步初始化SDK
        options.asyncInitSDK = true;

        // 不使用节省模式
        options.reducedIM = false;

        // 不检查清单配置
        options.checkManifestConfig = false;

        // 设置是否启用团队会话ACK机制
        options.enableTeamMsgAck = true;

        // 撤回消息时计入未读数变化
        options.shouldConsiderRevokedMessageUnreadCount = true;

        // 云信服务器地址配置，可配置为私有部署时的地址
        configServerAddress(options, context);

        //mix push
        options.mixPushConfig = buildMixPushConfig();

        //配置登录自定义字段
        options.loginCustomTag = "登录自定义字段";
        // Each field set above replaces the SDK default; serverConfig and appKey keep their
        // defaults unless NIMPrivatizationConfig supplies values.
        return options;
    }

    /**
     * The default IM and profile scenes get expiry values 1 and 2, and a custom scene under
     * TEST_NOS_SCENE_KEY gets 4, in whatever units the SDK defines.
     */
    private static NosTokenSceneConfig createNosTokenScene() {
        NosTokenSceneConfig nosTokenSceneConfig = new NosTokenSceneConfig();

        // 更新系统默认使用的场景中的过期时间
        nosTokenSceneConfig.updateDefaultIMSceneExpireTime(1);
        nosTokenSceneConfig.updateDefaultProfileSceneExpireTime(2);

        // 添加自定义的场景及配置
        nosTokenSceneConfig.appendCustomScene(TEST_NOS_SCENE_KEY, 4);
        return nosTokenSceneConfig;
    }

    /**
     * Uses the canonical path of the app's external cache directory when that directory exists.
     * For example, ".../files-cache/cache" becomes ".../files-cache/cache/nim" as the SDK root.
     */
    public static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            // 优先使用应用的外部缓存目录
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 外部缓存目录不可用时，使用外部存储下以包名命名的目录
            if (TextUtils.isEmpty(storageRootPath)) {
                // The finally block also runs after an IOException, so a failed canonicalisation
                // falls back here as well; the package name comes from NIMCache's context.
                storageRootPath = Environment.getExternalStorageDirectory() + "/" + NIMCache.getContext().getPackageName();
            }
        }
        return storageRootPath;
    }

    /**
     * 配置服务器地址
     */
    private static void configServerAddress(final SDKOptions options, final Context context) {
        // Each value is applied only when present, so the SDK defaults stay in place otherwise.
        ServerAddresses serverAddresses = NIMPrivatizationConfig.getServerAddresses(context);
        if (serverAddresses != null) {
            options.serverConfig = serverAddresses;
        }

        // 配置私有化的 AppKey
        String appKey = NIMPrivatizationConfig.getAppKey(context);
        if (!TextUtils.isEmpty(appKey)) {
            options.appKey = appKey;
        }
    }

    private static void initStatusBarNotificationConfig(final SDKOptions options) {
        // load 用户的 StatusBarNotificationConfig 设置项
        StatusBarNotificationConfig config = loadStatusBarNotificationConfig();
        // load 持久层中的 StatusBarNotificationConfig 设置项
        StatusBarNotificationConfig configLoad = UserPreferences.getStatusConfig();
        // A saved config keeps its own sound, LED and badge settings, but entrance, folding and
        // colour are reset to the code defaults on every call.
        if (configLoad != null) {
            // 点击通知跳转的界面
            configLoad.notificationEntrance = config.notificationEntrance;
            // 通知是否折叠
            configLoad.notificationFolded = config.notificationFolded;
            // 通知颜色
            configLoad.notificationColor = config.notificationColor;
            // 更新配置项
            config = configLoad;

        }
        // 更新配置项
        config.notificationSmallIconId = R.drawable.ic_about_us;
        // 持久化配置项
        UserPreferences.setStatusConfig(config);
        // 通知栏显示view
        options.statusBarNotificationConfig = config;
    }

    private static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig notificationConfig = new StatusBarNotificationConfig();
        // 点击通知需要跳转到的界面
        notificationConfig.notificationEntrance = SplashActivity.class;

        // 通知颜色及通知铃声的uri字符串
        notificationConfig.notificationColor = NIMCache.getContext().getResources().getColor(R.color.primary);
        // The URI names the package literally, so it resolves to the raw "msg" resource only while
        // the app's package name matches.
        notificationConfig.notificationSound = "android.resource://com.dorleria.jgapp/raw/msg";
        //新消息来的时候，通知栏和app内的提醒是否需要折叠显示
        notificationConfig.notificationFolded = true;
        // 呼吸灯颜色
        notificationConfig.ledARGB = Color.GREEN;
        // 呼吸灯亮速率（自定义呼吸灯闪烁时间）
        notificationConfig.ledOnMs = 1000;
        // 呼吸灯暗速率
        notificationConfig.ledOffMs = 1500;
        // 是否显示应用角标
        notificationConfig.showBadge = true;

        // Cached before being returned, which is why NIMCache always holds these code defaults.
        NIMCache.setNotificationConfig(notificationConfig);
        return notificationConfig;
    }

    /**
     * Only the fields assigned below are filled; every other push channel field keeps the
     * MixPushConfig default.
     */
    private static MixPushConfig buildMixPushConfig() {
        // 第三方推送配置
        MixPushConfig config = new MixPushConfig();

        // 小米推送
        config.xmAppId = "XIAOMI_APP_ID";
        config.xmAppKey = "XIAOMI_APP_KEY";
        config.xmCertificateName = "xiaomi";

        // 华为推送
        config.hwCertificateName = "huawei";

        return config;
    }
}
