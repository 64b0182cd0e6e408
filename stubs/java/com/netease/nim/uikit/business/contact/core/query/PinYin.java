// Stand-in for the NetEase IM UI kit's PinYin: the kit's pinyin table; the stand-in's searches match
// names as typed, so there is no table to load.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean validate() {
        return context != null;
    }
}
