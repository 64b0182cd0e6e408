// Stand-in for the NetEase IM UI kit's RecentContactsFragment: the recent sessions held by the SDK
// (name, last message, unread count), newest first; a tap opens the kit's session screen.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {
    private final List<RecentContact> items = new ArrayList<>();
    private ArrayAdapter<RecentContact> adapter;
    private TextView emptyTv;

    /**
     * This stub refreshes only when messages arrive and on resume. The kit's fragment also
     * observes the SDK's recent-contact updates.
     */
    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = new android.widget.FrameLayout(getContext());
        ListView listView = new ListView(getContext());
        emptyTv = new TextView(getContext());
        emptyTv.setText("暂无会话");
        root.addView(listView);
        root.addView(emptyTv);
        listView.setEmptyView(emptyTv);
        adapter = new ArrayAdapter<RecentContact>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RecentContact recent = getItem(position);
                String title = name(recent);
                if (recent.getUnreadCount() > 0) title += " (" + recent.getUnreadCount() + ")";
                ((TextView) view.findViewById(android.R.id.text1)).setText(title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        TimeUtil.getDateTimeString(recent.getTime(), "MM-dd HH:mm") + "  " + digest(recent));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This stub opens the session itself on a tap. The kit's fragment passes the
                // tapped contact to the callback the app sets on it instead.
                RecentContact recent = items.get(position);
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(getActivity(), recent.getContactId());
                } else {
                    NimUIKit.startP2PSession(getActivity(), recent.getContactId());
                }
            }
        });
        NIMClient.getService(MsgService.class).observeReceiveMessage(incoming, true);
        return root;
    }

    private static String name(RecentContact recent) {
        return ContactDataProvider.displayName(recent.getContactId(), recent.getSessionType());
    }

    /**
     * Here only location messages and custom messages without content get a bracketed tag. The kit
     * also tags other non-text types, such as pictures and audio.
     */
    private static String digest(RecentContact recent) {
        IMMessage last = recent.getLastMessage();
        if (last == null) return "";
        if (last.getMsgType() == MsgTypeEnum.location) return "[位置]";
        if (last.getMsgType() == MsgTypeEnum.custom && (last.getContent() == null || last.getContent().isEmpty())) {
            return "[自定义消息]";
        }
        return last.getContent();
    }

    private void refresh() {
        if (adapter == null) return;
        items.clear();
        items.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgService.class).observeReceiveMessage(incoming, false);
        super.onDestroyView();
    }
}
