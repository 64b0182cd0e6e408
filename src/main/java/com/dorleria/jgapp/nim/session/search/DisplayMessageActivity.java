/*
 * Shows one message inside its conversation. start() passes only the message uuid, and onCreate()
 * reloads the message, fetches up to LOAD_COUNT older and newer messages around it with blocking
 * calls, and hands the combined list to the UI kit's MsgAdapter, scrolled to the anchor.
 * getSessionName() is also used by the search detail screen to title both screens with a team name
 * or user name.
 */
package com.dorleria.jgapp.nim.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorleria.jgapp.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索结果中的一条消息：在所在会话的上下文中显示，并定位到这条消息
 */
public class DisplayMessageActivity extends UI {
    private static final String EXTRA_ANCHOR = "anchor";
    /**
     * Page size for each side, so the list holds at most 41 messages: 20 older ones, the anchor
     * and 20 newer ones.
     */
    private static final int LOAD_COUNT = 20;

    public static void start(Context context, IMMessage anchor) {
        Intent intent = new Intent();
        intent.setClass(context, DisplayMessageActivity.class);
        // Only the uuid travels in the intent; the message itself is looked up again in onCreate.
        intent.putExtra(EXTRA_ANCHOR, anchor.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_display_message_activity);
        setToolBar(R.id.toolbar, new NimToolBarOptions());

        MsgService msgService = NIMClient.getService(MsgService.class);
        List<IMMessage> found = msgService.queryMessageListByUuidBlock(
                Collections.singletonList(getIntent().getStringExtra(EXTRA_ANCHOR)));
        // 消息已被清除时直接关闭
        if (found.isEmpty()) {
            finish();
            return;
        }
        IMMessage anchor = found.get(0);
        setTitle(getSessionName(anchor.getSessionId(), anchor.getSessionType()));

        // 前后各取一页，锚点消息在中间
        List<IMMessage> messages = new ArrayList<>(msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT, true));
        // The anchor's index equals the count of older messages fetched; for example, 7 older
        // messages put the anchor at index 7.
        int anchorPosition = messages.size();
        messages.add(anchor);
        // Newer messages are appended after the anchor, so anchorPosition stays valid.
        messages.addAll(msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_NEW, LOAD_COUNT, true));

        ListView listView = findView(R.id.message_list_view);
        MsgAdapter adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        adapter.setMessages(messages);
        // Scrolls the list so the anchor row is in view.
        listView.setSelection(anchorPosition);
    }

    public static String getSessionName(String sessionId, SessionTypeEnum sessionType) {
        // Team sessions are named by team name, and every other session type is looked up as a
        // user account; both fall back to the raw id when nothing is found.
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
            return team == null ? sessionId : team.getName();
        }
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        return userInfo == null ? sessionId : userInfo.getName();
    }
}
