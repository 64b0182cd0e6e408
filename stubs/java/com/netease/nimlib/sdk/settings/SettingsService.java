// Stand-in for the NetEase IM SDK's SettingsService: the multi-port push switch, kept in memory.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;

public class SettingsService {
    private boolean multiportPushOpen = true;

    public boolean isMultiportPushOpen() {
        return multiportPushOpen;
    }

    public InvocationFuture<Void> updateMultiportPushConfig(boolean open) {
        multiportPushOpen = open;
        return InvocationFuture.success(null);
    }
}
