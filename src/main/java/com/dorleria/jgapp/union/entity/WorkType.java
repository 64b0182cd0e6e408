/*
 * Immutable description of a work type: all three fields are final, set once in the constructor,
 * and exposed through getters with no setters.
 */
package com.dorleria.jgapp.union.entity;

/**
 * 工作类型：应用编码、名称和图标
 */
public class WorkType {
    private final String appCode;
    private final String appName;
    private final int resId;

    public WorkType(String appCode, String appName, int resId) {
        this.appCode = appCode;
        this.appName = appName;
        this.resId = resId;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppName() {
        return appName;
    }

    public int getResId() {
        return resId;
    }
}
