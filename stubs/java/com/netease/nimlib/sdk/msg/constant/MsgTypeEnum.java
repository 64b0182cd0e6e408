// Stand-in for the NetEase IM SDK's MsgTypeEnum: the kinds of message the stand-in carries.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, location, custom
}
