// Stand-in for the NetEase IM SDK's UserInfoProvider: where the SDK and kit look users up.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
