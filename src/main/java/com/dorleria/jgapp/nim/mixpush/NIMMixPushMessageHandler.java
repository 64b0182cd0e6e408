/*
 * Handles taps on, and clearing of, third-party push notifications. A tap whose payload has a
 * session id starts the notification entrance activity, or SplashActivity, with the session id and
 * type as extras, which SplashActivity and MainActivity use to open the chat. The payload keys are
 * the ones NIMPushContentProvider writes when sending.
 */
package com.dorleria.jgapp.nim.mixpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

/**
 * 第三方推送通知的点击和清除
 */
public class NIMMixPushMessageHandler implements MixPushMessageHandler {

    /**
     * Payload keys, also reused as intent extra keys by MainActivity.
     */
    public static final String PAYLOAD_SESSION_ID = "sessionID";
    public static final String PAYLOAD_SESSION_TYPE = "sessionType";

    /**
     * 点击推送通知：带上会话信息打开通知入口界面。不是云信消息的推送交给SDK处理
     */
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        // A null payload and an empty sessionID are both treated as not belonging to this app.
        if (payload == null || TextUtils.isEmpty(payload.get(PAYLOAD_SESSION_ID))) {
            return false;
        }
        StatusBarNotificationConfig config = NIMCache.getNotificationConfig();
        // Uses the cached config's entrance activity when one is set, otherwise SplashActivity.
        Intent intent = new Intent(context, config != null && config.notificationEntrance != null
                ? config.notificationEntrance : SplashActivity.class);
        intent.putExtra(PAYLOAD_SESSION_ID, payload.get(PAYLOAD_SESSION_ID));
        intent.putExtra(PAYLOAD_SESSION_TYPE, payload.get(PAYLOAD_SESSION_TYPE));
        // NEW_TASK lets startActivity work from a non-activity context; CLEAR_TOP clears
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * 清除通知栏上的所有通知
     */
    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        Context context = NIMCache.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Removes every notification this app posted, whatever the pushType, and then reports
            // the request as handled.
            manager.cancelAll();
        }
        return true;
    }
}
