// Stand-in for the NetEase IM SDK's MixPushMessageHandler: the app's handling of vendor push notifications.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    /** Returns true when the app has handled the click itself. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** Returns true when the app has removed the notifications itself. */
    boolean cleanMixPushNotifications(int pushType);
}
