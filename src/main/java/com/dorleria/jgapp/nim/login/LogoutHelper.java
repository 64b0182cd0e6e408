/*
 * Logs out of the NIM UI kit, then clears the app's NIMCache.
 */
package com.dorleria.jgapp.nim.login;

import com.dorleria.jgapp.nim.NIMCache;
import com.netease.nim.uikit.api.NimUIKit;

public class LogoutHelper {
    public static void logout() {
        NimUIKit.logout();
        NIMCache.clear();
    }
}
