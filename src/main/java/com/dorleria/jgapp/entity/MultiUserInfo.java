/*
 * Immutable account record for multi-user login. The three fields are set once in the constructor,
 * and only getters are exposed.
 */
package com.dorleria.jgapp.entity;

/**
 * 多用户登录的账号信息: 组织名, 用户名和加密后的密码
 */
public class MultiUserInfo {
    private String orgName;
    private String userName;
    /**
     * Holds the password already encrypted by the caller. This class stores it and hands it back
     * unchanged.
     */
    private String enPassword;

    public MultiUserInfo(String orgName, String userName, String enPassword) {
        this.orgName = orgName;
        this.userName = userName;
        this.enPassword = enPassword;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getUserName() {
        return userName;
    }

    public String getEnPassword() {
        return enPassword;
    }
}
