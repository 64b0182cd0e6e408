// Stand-in for the NetEase IM SDK's NIMClient: starts the in-memory SDK (auto-login with the given
// account), hands out its services and holds the notification settings.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static Context context;
    private static SDKOptions options = new SDKOptions();
    private static boolean notificationOn = true;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Each start of the app's process starts with an empty store. */
    public static void init(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        context = ctx.getApplicationContext();
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
        notificationOn = true;
        synchronized (services) {
            services.clear();
        }
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        synchronized (services) {
            Object service = services.get(clazz);
            if (service == null) {
                try {
                    // This stub makes each service through the class's no-argument constructor and
                    // keeps it until the next init, unlike the SDK, whose service types are
                    // interfaces that it implements itself.
                    service = clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("no service " + clazz, e);
                }
                services.put(clazz, service);
            }
            return (T) service;
        }
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        options.statusBarNotificationConfig = config;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static Context getContext() {
        return context;
    }
}
