// Stand-in for the NetEase IM SDK's MessageBuilder: makes the messages the stand-in holds.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * This stub cannot build text, image or file messages, which the SDK's MessageBuilder builds with
 * createTextMessage, createImageMessage and createFileMessage.
 */
public class MessageBuilder {

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude, double longitude, String address) {
        return new Message(sessionId, sessionType, MsgTypeEnum.location, address,
                new LocationAttachment(latitude, longitude, address));
    }

    /** A message that came in from the cloud (see NimCloud). */
    public static IMMessage createReceivedMessage(String fromAccount, String sessionId, SessionTypeEnum sessionType,
                                                  MsgTypeEnum msgType, String content, MsgAttachment attachment, long time) {
        Message message = new Message(sessionId, sessionType, msgType, content, attachment);
        message.fromAccount = fromAccount;
        message.direct = MsgDirectionEnum.In;
        message.time = time;
        return message;
    }

    /** An anchor for queries: no content, only a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        Message message = new Message(sessionId, sessionType, MsgTypeEnum.text, "", null);
        message.uuid = "";
        message.time = time;
        return message;
    }

    static class Message implements IMMessage {
        String uuid = UUID.randomUUID().toString();
        final String sessionId;
        final SessionTypeEnum sessionType;
        final MsgTypeEnum msgType;
        final String content;
        final MsgAttachment attachment;
        String fromAccount = NIMClient.getService(AuthService.class).getAccount();
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        long time = System.currentTimeMillis();
        Map<String, Object> localExtension;
        String pushContent;
        Map<String, Object> pushPayload;

        Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
        }

        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return fromAccount; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public long getTime() { return time; }
        @Override public String getContent() { return content; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public Map<String, Object> getLocalExtension() { return localExtension; }
        @Override public void setLocalExtension(Map<String, Object> localExtension) { this.localExtension = localExtension; }
        @Override public String getPushContent() { return pushContent; }
        @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
        @Override public Map<String, Object> getPushPayload() { return pushPayload; }
        @Override public void setPushPayload(Map<String, Object> pushPayload) { this.pushPayload = pushPayload; }
    }
}
