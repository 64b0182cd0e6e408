// Stand-in for Honor push SDK's HonorPushDataMsg: one data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private final int type;

    public HonorPushDataMsg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
