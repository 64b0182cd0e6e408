// Stand-in for the NetEase IM SDK's NimUserInfo: a user's card with its extension map.
package com.netease.nimlib.sdk.uinfo.model;

import java.util.Map;

public class NimUserInfo implements UserInfo {
    private final String account;
    private final String name;
    private final Map<String, Object> extensionMap;

    public NimUserInfo(String account, String name, Map<String, Object> extensionMap) {
        this.account = account;
        this.name = name;
        this.extensionMap = extensionMap;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    public Map<String, Object> getExtensionMap() {
        return extensionMap;
    }
}
