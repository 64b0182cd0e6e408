// Stand-in for the NetEase IM cloud: what the server would push to the logged-in SDK (users,
// teams, incoming messages), handed to the in-memory SDK services.
package com.netease.nimlib;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

public class NimCloud {

    public static void addUser(String account, String name, Map<String, Object> extension) {
        NIMClient.getService(UserService.class).saveUserInfo(new NimUserInfo(account, name, extension));
    }

    public static void addTeam(String teamId, String name) {
        NIMClient.getService(TeamService.class).saveTeam(new Team(teamId, name));
    }

    /** A text message from an account into a session (for P2P the session is the sender). */
    public static IMMessage deliverText(String from, String sessionId, SessionTypeEnum type, String text) {
        return deliver(MessageBuilder.createReceivedMessage(from, sessionId, type, MsgTypeEnum.text, text, null,
                System.currentTimeMillis()));
    }

    /** A custom message: its attachment JSON goes through the parser the app registered. */
    public static IMMessage deliverCustom(String from, String sessionId, SessionTypeEnum type, String content, String attachJson) {
        MsgAttachmentParser parser = NIMClient.getService(MsgService.class).getCustomAttachmentParser();
        MsgAttachment attachment = parser == null ? null : parser.parse(attachJson);
        return deliver(MessageBuilder.createReceivedMessage(from, sessionId, type, MsgTypeEnum.custom, content, attachment,
                System.currentTimeMillis()));
    }

    private static IMMessage deliver(IMMessage message) {
        NIMClient.getService(MsgService.class).onReceive(message);
        return message;
    }
}
