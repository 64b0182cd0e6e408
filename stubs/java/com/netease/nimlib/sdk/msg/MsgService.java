// Stand-in for the NetEase IM SDK's MsgService: holds the messages and recent sessions in memory,
// searches what it holds and raises notifications for messages that come in.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.notifier.MessageNotifier;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MsgService here is a class that keeps messages and sessions in in-memory lists; in the NIM SDK
 * it is an interface obtained from NIMClient.getService, backed by the SDK's local database and
 * the server.
 */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, RecentContact> recents = new LinkedHashMap<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private MsgAttachmentParser parser;
    private String chattingAccount;

    public void registerCustomAttachmentParser(MsgAttachmentParser customParser) {
        parser = customParser;
    }

    public MsgAttachmentParser getCustomAttachmentParser() {
        return parser;
    }

    /**
     * Sending only stores the message in memory and returns a future that has already succeeded,
     * unlike the NIM SDK, whose sendMessage sends to the server and reports the outcome later.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (!resend) {
            store(message);
        }
        return InvocationFuture.success(null);
    }

    /** A message delivered by the cloud (NimCloud). */
    public void onReceive(IMMessage message) {
        store(message);
        RecentContact recent = recents.get(key(message.getSessionId(), message.getSessionType()));
        if (message.getDirect() == MsgDirectionEnum.In && !message.getSessionId().equals(chattingAccount)) {
            recent.setUnreadCount(recent.getUnreadCount() + 1);
            MessageNotifier.notify(message);
        }
        List<IMMessage> list = Collections.singletonList(message);
        for (Observer<List<IMMessage>> observer : new ArrayList<>(receiveObservers)) {
            observer.onEvent(list);
        }
    }

    /**
     * Receive observers are registered on this class here, whereas the NIM SDK offers
     * observeReceiveMessage on MsgServiceObserve rather than on MsgService.
     */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receiveObservers.add(observer);
        } else {
            receiveObservers.remove(observer);
        }
    }

    private void store(IMMessage message) {
        messages.add(message);
        String key = key(message.getSessionId(), message.getSessionType());
        RecentContact recent = recents.remove(key);
        if (recent == null) {
            recent = new RecentContact(message.getSessionId(), message.getSessionType());
        }
        recent.setLastMessage(message);
        recents.put(key, recent);
    }

    public void updateIMMessage(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(message.getUuid())) {
                messages.set(i, message);
            }
        }
    }

    public void clearMsgDatabase(boolean clearRecent) {
        messages.clear();
        if (clearRecent) {
            recents.clear();
        } else {
            for (RecentContact recent : recents.values()) {
                recent.setLastMessage(null);
                recent.setUnreadCount(0);
            }
        }
    }

    /** Messages of the anchor's session older or newer than the anchor, at most limit of them. */
    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> session = sessionMessages(anchor.getSessionId(), anchor.getSessionType());
        int index = session.indexOf(anchor);
        List<IMMessage> result = new ArrayList<>();
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            for (int i = session.size() - 1; i >= 0 && result.size() < limit; i--) {
                IMMessage m = session.get(i);
                if (index >= 0 ? i < index : m.getTime() <= anchor.getTime()) result.add(m);
            }
            if (asc) Collections.reverse(result);
        } else {
            for (int i = 0; i < session.size() && result.size() < limit; i++) {
                IMMessage m = session.get(i);
                if (index >= 0 ? i > index : m.getTime() >= anchor.getTime()) result.add(m);
            }
            if (!asc) Collections.reverse(result);
        }
        return result;
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage m : messages) {
            if (uuids.contains(m.getUuid())) result.add(m);
        }
        return result;
    }

    private List<IMMessage> sessionMessages(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionId().equals(sessionId) && m.getSessionType() == sessionType) result.add(m);
        }
        return result;
    }

    /** Newest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> result = new ArrayList<>(recents.values());
        Collections.reverse(result);
        return result;
    }

    private void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact recent = recents.get(key(account, sessionType));
        if (recent != null) recent.setUnreadCount(0);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        if (account != null) clearUnreadCount(account, sessionType);
    }

    /** One record per session holding matches, newest session first. */
    public List<MsgIndexRecord> searchAllSessionBlock(String query, int limit) {
        List<MsgIndexRecord> result = new ArrayList<>();
        for (RecentContact recent : queryRecentContactsBlock()) {
            List<IMMessage> found = search(query, recent.getContactId(), recent.getSessionType());
            if (!found.isEmpty() && result.size() < limit) {
                result.add(new MsgIndexRecord(query, found.get(0), found.size()));
            }
        }
        return result;
    }

    /** One record per matching message of the session, newest first. */
    public List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId) {
        List<MsgIndexRecord> result = new ArrayList<>();
        for (IMMessage m : search(query, sessionId, sessionType)) {
            result.add(new MsgIndexRecord(query, m, 1));
        }
        return result;
    }

    private List<IMMessage> search(String query, String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> result = new ArrayList<>();
        if (query == null || query.isEmpty()) return result;
        String q = query.toLowerCase(Locale.ROOT);
        List<IMMessage> session = sessionMessages(sessionId, sessionType);
        for (int i = session.size() - 1; i >= 0; i--) {
            String content = session.get(i).getContent();
            if (content != null && content.toLowerCase(Locale.ROOT).contains(q)) result.add(session.get(i));
        }
        return result;
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }
}
