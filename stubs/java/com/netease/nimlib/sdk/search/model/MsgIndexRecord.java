// Stand-in for the NetEase IM SDK's MsgIndexRecord: the messages of one session that match a search.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgIndexRecord {
    private final String query;
    private final IMMessage message;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final int count;

    public MsgIndexRecord(String query, IMMessage message, int count) {
        this.query = query;
        this.message = message;
        this.sessionId = message.getSessionId();
        this.sessionType = message.getSessionType();
        this.count = count;
    }

    public String getQuery() {
        return query;
    }

    /** The newest matching message. */
    public IMMessage getMessage() {
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public int getCount() {
        return count;
    }

    public String getText() {
        return message.getContent();
    }

    public long getTime() {
        return message.getTime();
    }
}
