// Stand-in for the NetEase IM SDK's UserService: the user cards held in memory.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> users = new LinkedHashMap<>();

    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : users.get(account);
    }

    public List<NimUserInfo> getAllUserInfo() {
        return new ArrayList<>(users.values());
    }

    public void saveUserInfo(NimUserInfo info) {
        users.put(info.getAccount(), info);
    }
}
