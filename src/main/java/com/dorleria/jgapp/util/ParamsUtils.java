/*
 * Holds process-wide app state in one lazily created singleton: a free-form params string and
 * several boolean flags that screens set and later read. It also offers getLatLng, which builds a
 * JSON location string on demand. The flags live only in memory, so they reset when the process
 * restarts. Only instance creation is synchronized; the fields are plain and are read and written
 * without locking.
 */
package com.dorleria.jgapp.util;

import android.location.Location;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ParamsUtils {
    private String params;
    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile ParamsUtils paramsUtils;
    private boolean isLoginForeground = false ;
    private boolean isProcessUpdated = false;
    public boolean changeLogin = false;
    private boolean isProjectCardNeedUpdated = false;
    public boolean isPermissionVersionNeedChecked = false;

    public static ParamsUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (null == paramsUtils){
            synchronized (ParamsUtils.class){
                if (null == paramsUtils){
                    paramsUtils = new ParamsUtils();
                }
            }
        }
        return paramsUtils;
    }

    public boolean isProcessUpdated() {
        return isProcessUpdated;
    }

    public void setProcessUpdated(boolean processUpdated) {
        isProcessUpdated = processUpdated;
    }

    public boolean isLoginForeground() {
        return isLoginForeground;
    }

    public void setLoginForeground(boolean loginForeground) {
        isLoginForeground = loginForeground;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * 设备最后已知位置，转为百度坐标(BD-09)，json: {"latitude":..,"longitude":..}。没有定位权限或没有位置时为 null
     */
    public String getLatLng() {
        Location location = new ChinaLocationManager(Utils.getApp()).getLastKnownLocation();
        if (location == null) {
            return null;
        }
        // 与 WebViewActivity 相同: 传入(经度, 纬度)，返回[经度, 纬度]
        double[] bd09 = CoordinateConverter.wgs84ToBd09(location.getLongitude(), location.getLatitude());
        Map<String, Object> latLng = new HashMap<>();
        latLng.put("latitude", bd09[1]);
        latLng.put("longitude", bd09[0]);
        // A HashMap keeps no key order, so readers of this JSON must look fields up by name, not
        // by position.
        return JsonUtils.toJson(latLng);
    }

    public boolean isChangeLogin() {
        return changeLogin;
    }

    public void setChangeLogin(boolean changeLogin) {
        this.changeLogin = changeLogin;
    }

    public boolean isProjectCardNeedUpdated() {
        return isProjectCardNeedUpdated;
    }

    public void setProjectCardNeedUpdated(boolean projectCardNeedUpdated) {
        isProjectCardNeedUpdated = projectCardNeedUpdated;
    }

    public boolean isPermissionVersionNeedChecked() {
        return isPermissionVersionNeedChecked;
    }

    public void setPermissionVersionNeedChecked(boolean permissionVersionNeedChecked) {
        isPermissionVersionNeedChecked = permissionVersionNeedChecked;
    }
}
