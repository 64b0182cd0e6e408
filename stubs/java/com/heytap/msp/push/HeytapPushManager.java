// Stand-in for Heytap (OPPO) push SDK's HeytapPushManager: push works only where the phone's Heytap push service app is installed.
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static final String[] PUSH_SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private static boolean initialized;
    private static String registerId;

    public static void init(Context context, boolean debug) {
        initialized = context != null;
    }

    public static boolean isSupportPush(Context context) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        for (String pkg : PUSH_SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static void register(final Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        if (callback == null) return;
        final boolean ok = initialized && isSupportPush(context) && appKey != null && appSecret != null;
        // The ID is random, made here and kept per process; the real SDK gets it from Heytap's
        // server, so no push can reach it.
        if (ok && registerId == null) registerId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onRegister(0, registerId, "success", context.getPackageName());
                } else {
                    callback.onError(-2, "push service not available", null, context.getPackageName());
                }
            }
        });
    }
}
