// Stand-in for the NetEase IM SDK's MixPushService: the vendor push switch, kept in memory.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public class MixPushService {
    private boolean enable = true;

    public InvocationFuture<Void> enable(boolean enable) {
        this.enable = enable;
        return InvocationFuture.success(null);
    }
}
