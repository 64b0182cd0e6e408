// Stand-in for the NetEase IM UI kit's ContactDataProvider: searches the users (1), teams (2) and
// messages (4) held by the SDK.
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactDataProvider {
    private final int[] itemTypes;

    public ContactDataProvider(int... itemTypes) {
        this.itemTypes = itemTypes;
    }

    public List<AbsContactItem> provide(String query) {
        List<AbsContactItem> items = new ArrayList<>();
        if (query == null || query.isEmpty()) return items;
        for (int type : itemTypes) {
            if (type == 1) {
                for (NimUserInfo user : NIMClient.getService(UserService.class).getAllUserInfo()) {
                    if (matches(user.getName(), query) || matches(user.getAccount(), query)) {
                        items.add(new ContactItem(contact(user.getAccount(), 1, user.getName()), 1));
                    }
                }
            } else if (type == 2) {
                for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                    if (matches(team.getName(), query)) {
                        items.add(new ContactItem(contact(team.getId(), 2, team.getName()), 2));
                    }
                }
            } else if (type == 4) {
                for (MsgIndexRecord record : NIMClient.getService(MsgService.class).searchAllSessionBlock(query, 100)) {
                    items.add(new MsgItem(contact(record.getSessionId(), record.getSessionType() == SessionTypeEnum.Team ? 2 : 1,
                            displayName(record.getSessionId(), record.getSessionType())), record));
                }
            }
        }
        return items;
    }

    public static String displayName(String id, SessionTypeEnum type) {
        if (type == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            return team != null ? team.getName() : id;
        }
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(id);
        return user != null && user.getName() != null ? user.getName() : id;
    }

    /**
     * This stub matches by a plain case-insensitive substring test. The kit's searches also match
     * the pinyin spelling of names.
     */
    private static boolean matches(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static IContact contact(final String id, final int type, final String name) {
        return new IContact() {
            @Override
            public String getContactId() {
                return id;
            }

            @Override
            public int getContactType() {
                return type;
            }

            @Override
            public String getDisplayName() {
                return name != null ? name : id;
            }
        };
    }
}
