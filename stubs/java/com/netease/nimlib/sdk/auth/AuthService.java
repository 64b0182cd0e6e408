// Stand-in for the NetEase IM SDK's AuthService: login stores the account in memory.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {
    /** Code the SDK gives when an account or token is missing. */
    public static final int CODE_INVALID = 302;

    private String account;

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return InvocationFuture.failed(CODE_INVALID);
        }
        account = info.getAccount();
        return InvocationFuture.success(info);
    }

    public void logout() {
        account = null;
    }

    /** The logged-in account, null when logged out. */
    public String getAccount() {
        return account;
    }
}
