// Stand-in for the NetEase IM UI kit's NimUIKit: the kit's account, providers, registered message
// view holders and the entries to its session screen and contact selector stand-ins.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static Context context;
    private static UIKitOptions options;
    private static String account;
    private static UserInfoProvider userInfoProvider;
    private static LocationProvider locationProvider;
    private static CustomPushContentProvider customPushContentProvider;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    public static void init(Context ctx, UIKitOptions uiKitOptions) {
        context = ctx.getApplicationContext();
        options = uiKitOptions;
        userInfoProvider = new NimUserInfoProvider(context);
        viewHolders.clear();
        ScreenUtil.init(context);
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    /** Logs the SDK in; a success also sets the kit's account. */
    public static InvocationFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        InvocationFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The kit also starts building its local user, friend and team caches at this
                // point; nothing like that happens here.
                account = param.getAccount();
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    public static void logout() {
        account = null;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<? extends MsgAttachment> attach) {
        return viewHolders.get(attach);
    }

    public static void startP2PSession(Context context, String account) {
        MessageActivity.start(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        MessageActivity.start(context, teamId, SessionTypeEnum.Team);
    }

    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(ContactSelectActivity.EXTRA_DATA, option);
        // A non-Activity context still opens the selector, in a new task that cannot return a
        // result; the kit casts the context to Activity instead.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
