/*
 * Reads an optional JSON config from preferences and turns it into server addresses and an app
 * key. Both getters reparse the stored string on each call through getConfig. A missing, empty or
 * unparsable value makes both return null.
 */
package com.dorleria.jgapp.nim;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.ServerAddresses;

/**
 * 云信私有化部署配置，保存在"nim_private_config"中，未保存时使用云信公有云
 */
public class NIMPrivatizationConfig {
    private static final String KEY_CONFIG = "private_config_json";

    public static ServerAddresses getServerAddresses(Context context) {
        JSONObject config = getConfig(context);
        if (config == null) {
            return null;
        }
        ServerAddresses addresses = new ServerAddresses();
        // Keys absent from the JSON leave lbs or defaultLink null, while the addresses object is
        // still returned.
        addresses.lbs = config.getString("lbs");
        addresses.defaultLink = config.getString("link");
        return addresses;
    }

    public static String getAppKey(Context context) {
        JSONObject config = getConfig(context);
        return config == null ? null : config.getString("appkey");
    }

    private static JSONObject getConfig(Context context) {
        String json = context.getSharedPreferences("nim_private_config", Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSONObject.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
