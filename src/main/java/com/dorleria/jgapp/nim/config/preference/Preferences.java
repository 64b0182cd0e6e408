/*
 * Stores the account and token as strings in the "data" preferences file, reached through
 * NIMCache's context, so NIMCache.setContext must run first. Every save commits synchronously.
 */
package com.dorleria.jgapp.nim.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorleria.jgapp.nim.NIMCache;

/**
 * 云信登录账号和token，与应用其它登录信息一起存在"data"中，退出登录时一并清除
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes before returning, so a read right after sees the value. It blocks the
        // calling thread meanwhile.
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null for a key never saved.
        return getSharedPreferences().getString(key, null);
    }

    /**
     * Package-private so other classes in this package can reach the same file.
     */
    static SharedPreferences getSharedPreferences() {
        return NIMCache.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }
}
