// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how new messages show in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public boolean notificationFolded = true;
    public int notificationColor;
    public int notificationSmallIconId;
    public String notificationSound;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
    public boolean downTimeToggle;
    /** "HH:mm" */
    public String downTimeBegin;
    /** "HH:mm" */
    public String downTimeEnd;
}
