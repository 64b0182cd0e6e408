package com.dorleria.jgapp;


import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.config.preference.UserPreferences;
import com.dorleria.jgapp.nim.mixpush.NIMMixPushMessageHandler;
import com.dorleria.jgapp.nim.mixpush.NIMPushContentProvider;
import com.dorleria.jgapp.nim.session.NimLocationProvider;
import com.dorleria.jgapp.nim.session.extension.MyAttachment;
import com.dorleria.jgapp.nim.session.viewholder.MsgViewHolderMyText;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Robolectric starts MyApplication from the manifest and its onCreate runs whole. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndSetsUpMessaging() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        // IM SDK and kit set up in the main process, with the app's own providers and card holders
        assertEquals(app, NIMCache.getContext());
        assertTrue(NIMPushClient.getMixPushMessageHandler() instanceof NIMMixPushMessageHandler);
        assertTrue(NimUIKit.getLocationProvider() instanceof NimLocationProvider);
        assertTrue(NimUIKit.getCustomPushContentProvider() instanceof NIMPushContentProvider);
        assertEquals(MsgViewHolderMyText.class, NimUIKit.getMsgItemViewHolder(MyAttachment.Text.class));
        // notification config built, stored and handed to the SDK; the switch defaults to on
        assertEquals(SplashActivity.class, UserPreferences.getStatusConfig().notificationEntrance);
        assertEquals(R.drawable.ic_about_us, NIMClient.getOptions().statusBarNotificationConfig.notificationSmallIconId);
        assertTrue(NIMClient.isNotificationOn());
    }
}
