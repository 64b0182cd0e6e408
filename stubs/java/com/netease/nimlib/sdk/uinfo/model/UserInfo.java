// Stand-in for the NetEase IM SDK's UserInfo: who an account is.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();
}
