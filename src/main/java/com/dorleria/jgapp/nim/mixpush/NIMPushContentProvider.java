/*
 * Supplies push text and payload for outgoing messages. Card messages use their title as the push
 * text, and every message's payload carries its session id and type name, which
 * NIMMixPushMessageHandler reads back on tap.
 */
package com.dorleria.jgapp.nim.mixpush;

import com.dorleria.jgapp.nim.session.extension.MyAttachment;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送消息时的推送文案和推送负载
 */
public class NIMPushContentProvider implements CustomPushContentProvider {

    /**
     * 卡片消息推送其标题，其它消息返回null，采用SDK默认文案
     */
    @Override
    public String getPushContent(IMMessage message) {
        if (message.getAttachment() instanceof MyAttachment) {
            return ((MyAttachment) message.getAttachment()).getTitle();
        }
        return null;
    }

    /**
     * 负载带上会话，点击推送时据此打开会话
     */
    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        Map<String, Object> payload = new HashMap<>();
        payload.put(NIMMixPushMessageHandler.PAYLOAD_SESSION_ID, message.getSessionId());
        // The type is sent as the enum name, for example "Team", which MainActivity compares
        // against SessionTypeEnum.Team.name().
        payload.put(NIMMixPushMessageHandler.PAYLOAD_SESSION_TYPE, message.getSessionType().name());
        return payload;
    }
}
