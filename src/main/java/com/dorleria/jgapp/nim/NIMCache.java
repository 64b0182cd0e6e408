/*
 * Static holder shared across the app for the context, the current account and the notification
 * config. Every getter and setter reads or writes the same fields, with no locking.
 */
package com.dorleria.jgapp.nim;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信全局缓存：应用上下文、当前账号和通知栏配置
 */
public class NIMCache {

    private static Context context;

    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    /**
     * Resets only the account. The context and notification config stay as they were.
     */
    public static void clear() {
        account = null;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Stores the application context, so an activity passed in is not retained. A null
        // argument throws here.
        NIMCache.context = context.getApplicationContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NIMCache.account = account;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        NIMCache.notificationConfig = notificationConfig;
    }
}
