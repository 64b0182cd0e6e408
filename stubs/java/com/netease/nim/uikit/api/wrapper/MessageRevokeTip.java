// Stand-in for the NetEase IM UI kit's MessageRevokeTip: the tip shown for a withdrawn message.
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class MessageRevokeTip {
    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        String account = revokeAccount != null ? revokeAccount : item.getFromAccount();
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "你撤回了一条消息";
        }
        UserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        String name = user != null && user.getName() != null ? user.getName() : account;
        return "\"" + name + "\"撤回了一条消息";
    }
}
