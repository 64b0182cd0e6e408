/*
 * Keeps the notification switches and a StatusBarNotificationConfig in their own preferences file,
 * reached through NIMCache's context. The config is stored as one JSON string. setStatusConfig
 * copies each field into a JSONObject, and getStatusConfig rebuilds a new config from it, saving
 * the entrance activity by class name and loading it back by reflection. Writes use commit, so
 * they finish before the call returns.
 */
package com.dorleria.jgapp.nim.config.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dorleria.jgapp.nim.NIMCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒设置：通知开关、免打扰开关和通知栏配置
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_DOWN_TIME_TOGGLE = "down_time_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static void setNotificationToggle(boolean on) {
        saveBoolean(KEY_NOTIFICATION_TOGGLE, on);
    }

    /**
     * 默认开启消息提醒
     */
    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setDownTimeToggle(boolean on) {
        saveBoolean(KEY_DOWN_TIME_TOGGLE, on);
    }

    /**
     * config must not be null, because the first field read would throw.
     */
    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject json = new JSONObject();
        json.put("downTimeToggle", config.downTimeToggle);
        json.put("downTimeBegin", config.downTimeBegin);
        json.put("downTimeEnd", config.downTimeEnd);
        // A Class object can't go into JSON, so the activity is saved by its fully qualified name.
        // A null entrance is stored as null and comes back unset.
        json.put("notificationEntrance", config.notificationEntrance == null ? null : config.notificationEntrance.getName());
        json.put("notificationFolded", config.notificationFolded);
        json.put("notificationColor", config.notificationColor);
        json.put("notificationSmallIconId", config.notificationSmallIconId);
        json.put("notificationSound", config.notificationSound);
        json.put("ledARGB", config.ledARGB);
        json.put("ledOnMs", config.ledOnMs);
        json.put("ledOffMs", config.ledOffMs);
        json.put("showBadge", config.showBadge);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // All fields share one entry, so each save replaces the whole stored config, not just the
        // fields that changed.
        editor.putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, json.toJSONString());
        editor.commit();
    }

    /**
     * 未保存过时返回null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String jsonString = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        try {
            JSONObject json = JSONObject.parseObject(jsonString);
            // getBooleanValue and getIntValue give false and 0 for absent keys, so a stored JSON
            // that lacks a field still loads.
            config.downTimeToggle = json.getBooleanValue("downTimeToggle");
            config.downTimeBegin = json.getString("downTimeBegin");
            config.downTimeEnd = json.getString("downTimeEnd");
            String entrance = json.getString("notificationEntrance");
            if (!TextUtils.isEmpty(entrance)) {
                // Resolved by name. A class that no longer exists throws ClassNotFoundException
                // and ends parsing at this point.
                config.notificationEntrance = (Class<? extends Activity>) Class.forName(entrance);
            }
            config.notificationFolded = json.getBooleanValue("notificationFolded");
            config.notificationColor = json.getIntValue("notificationColor");
            config.notificationSmallIconId = json.getIntValue("notificationSmallIconId");
            config.notificationSound = json.getString("notificationSound");
            config.ledARGB = json.getIntValue("ledARGB");
            config.ledOnMs = json.getIntValue("ledOnMs");
            config.ledOffMs = json.getIntValue("ledOffMs");
            config.showBadge = json.getBooleanValue("showBadge");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Shared by both toggles. commit blocks until the write finishes.
     */
    private static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A separate file from the "data" file in Preferences, so clearing that file leaves these
     * settings in place.
     */
    private static SharedPreferences getSharedPreferences() {
        return NIMCache.getContext().getSharedPreferences("nim_user_preferences", Context.MODE_PRIVATE);
    }
}
