// Stand-in for the NetEase IM SDK's status-bar notifier: posts a notification for a message that
// came in, following NIMClient's switch and the StatusBarNotificationConfig (entrance, icon, colour,
// lights, folding, no-disturb time).
package com.netease.nimlib.notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Calendar;

public class MessageNotifier {
    public static final String CHANNEL_ID = "nim_message_channel";
    public static final String EXTRA_SESSION_ID = "sessionID";
    public static final String EXTRA_SESSION_TYPE = "sessionType";

    public static void notify(IMMessage message) {
        Context context = NIMClient.getContext();
        SDKOptions options = NIMClient.getOptions();
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        if (context == null || !NIMClient.isNotificationOn() || config == null || inDownTime(config)) {
            return;
        }
        String nick = message.getFromAccount();
        if (options.userInfoProvider != null) {
            UserInfo user = options.userInfoProvider.getUserInfo(message.getFromAccount());
            if (user != null && !TextUtils.isEmpty(user.getName())) nick = user.getName();
        }
        String content = null;
        String ticker = null;
        if (options.messageNotifierCustomization != null) {
            content = options.messageNotifierCustomization.makeNotifyContent(nick, message);
            ticker = options.messageNotifierCustomization.makeTicker(nick, message);
        }
        if (content == null) content = nick + ": " + describe(message);
        if (ticker == null) ticker = content;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(config.showBadge);
        manager.createNotificationChannel(channel);

        // Unlike the SDK, which also applies the config's ring, vibrate and LED settings, this
        // stub sets no sound, vibration or lights; only the icon, title, text, ticker, time,
        // colour and auto-cancel are set.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(message.getTime())
                .setColor(config.notificationColor)
                .setAutoCancel(true);
        if (config.notificationEntrance != null) {
            Intent intent = new Intent(context, config.notificationEntrance);
            intent.putExtra(EXTRA_SESSION_ID, message.getSessionId());
            intent.putExtra(EXTRA_SESSION_TYPE, message.getSessionType().name());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Folded: one notification for all sessions; else one per session.
        int id = config.notificationFolded ? 0 : message.getSessionId().hashCode();
        manager.notify(id, builder.build());
    }

    private static String describe(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.location) return "[位置]";
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (!TextUtils.isEmpty(message.getPushContent())) return message.getPushContent();
            return TextUtils.isEmpty(message.getContent()) ? "[自定义消息]" : message.getContent();
        }
        return message.getContent();
    }

    /** "HH:mm" bounds; a span over midnight wraps. */
    static boolean inDownTime(StatusBarNotificationConfig config) {
        if (!config.downTimeToggle || TextUtils.isEmpty(config.downTimeBegin) || TextUtils.isEmpty(config.downTimeEnd)) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = minutes(config.downTimeBegin);
        int end = minutes(config.downTimeEnd);
        if (begin <= end) {
            return minute >= begin && minute < end;
        }
        return minute >= begin || minute < end;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
