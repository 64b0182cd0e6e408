/*
 * Lazily created singleton that registers or unregisters a locale-change receiver on the cached
 * app context. init(true) must come after NIMCache.setContext, because registration reads that
 * context. The localeReceiverRegistered flag makes a repeated call with the same value do nothing,
 * so init(false) before any init(true) never tries to unregister.
 */
package com.dorleria.jgapp.nim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信初始化后在主进程注册的全局监听
 */
public class NIMInitManager {

    private static NIMInitManager instance;

    private boolean localeReceiverRegistered;

    public static NIMInitManager getInstance() {
        if (instance == null) {
            instance = new NIMInitManager();
        }
        return instance;
    }

    /**
     * Reapplies nothing when no config was saved, since getStatusConfig then returns null.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                // 系统语言变化后重新设置通知栏配置
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                if (config != null) {
                    NIMClient.updateStatusBarNotificationConfig(config);
                }
            }
        }
    };

    public void init(boolean register) {
        registerLocaleReceiver(register);
    }

    private void registerLocaleReceiver(boolean register) {
        if (register == localeReceiverRegistered) {
            return;
        }
        if (register) {
            NIMCache.getContext().registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        } else {
            NIMCache.getContext().unregisterReceiver(localeReceiver);
        }
        localeReceiverRegistered = register;
    }
}
