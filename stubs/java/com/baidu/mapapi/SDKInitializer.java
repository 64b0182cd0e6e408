// Stand-in for Baidu Map SDK's SDKInitializer: starts the map SDK; refuses a missing context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
    }
}
