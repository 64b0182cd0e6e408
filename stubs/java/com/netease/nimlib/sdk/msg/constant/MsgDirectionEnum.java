// Stand-in for the NetEase IM SDK's MsgDirectionEnum: sent or received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
