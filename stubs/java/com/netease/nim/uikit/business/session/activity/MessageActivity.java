// Stand-in for the NetEase IM UI kit's P2P and team session screens: the session's name, its
// messages held by the SDK (each bound through its registered view holder) and a button that sends
// a place picked through the app's LocationProvider.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MessageActivity extends UI {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";

    private String sessionId;
    private SessionTypeEnum sessionType;
    private MsgAdapter adapter;
    private ListView listView;

    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            refresh();
        }
    };

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, sessionId);
        intent.putExtra(EXTRA_TYPE, sessionType.name());
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = SessionTypeEnum.valueOf(getIntent().getStringExtra(EXTRA_TYPE));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // This button is the stub's only input. Unlike the kit's session screens, there is no text
        // input bar and no other actions.
        Button locationBtn = new Button(this);
        locationBtn.setText("位置");
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        root.addView(locationBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setToolBar(toolbar.getId(), new NimToolBarOptions());
        setTitle(sessionName());

        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        NIMClient.getService(MsgService.class).observeReceiveMessage(incoming, true);
    }

    private String sessionName() {
        return ContactDataProvider.displayName(sessionId, sessionType);
    }

    private void refresh() {
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, Long.MAX_VALUE);
        adapter.setMessages(NIMClient.getService(MsgService.class)
                .queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_OLD, 100, true));
        listView.setSelection(adapter.getCount() - 1);
    }

    private void sendLocation() {
        LocationProvider provider = NimUIKit.getLocationProvider();
        if (provider == null) return;
        provider.requestLocation(this, new LocationProvider.Callback() {
            @Override
            public void onSuccess(double longitude, double latitude, String address) {
                IMMessage message = MessageBuilder.createLocationMessage(sessionId, sessionType, latitude, longitude, address);
                CustomPushContentProvider push = NimUIKit.getCustomPushContentProvider();
                if (push != null) {
                    message.setPushContent(push.getPushContent(message));
                    message.setPushPayload(push.getPushPayload(message));
                }
                NIMClient.getService(MsgService.class).sendMessage(message, false);
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        refresh();
    }

    @Override
    protected void onPause() {
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, sessionType);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgService.class).observeReceiveMessage(incoming, false);
        super.onDestroy();
    }
}
