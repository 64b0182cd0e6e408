// Stand-in for the NetEase IM UI kit's UIKitOptions: the kit's settings.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
}
