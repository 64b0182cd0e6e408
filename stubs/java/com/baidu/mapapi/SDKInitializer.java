// Stand-in for Baidu Map SDK's SDKInitializer: records that the map SDK was started with the app context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
