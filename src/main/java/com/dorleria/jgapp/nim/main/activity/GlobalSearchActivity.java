/*
 * Provides a search screen over contacts, teams and indexed chat messages. Each text change hides
 * the result list when the text is empty, shows it otherwise, and passes the text to a
 * ContactDataAdapter whose provider covers the three item types. SearchGroupStrategy sorts results
 * into labeled groups, and a tap opens a one-to-one session, a team session, or the matching
 * messages. The type codes 1, 2 and 4 must agree across the provider, the view holders,
 * SearchGroupStrategy and onItemClick.
 */
package com.dorleria.jgapp.nim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.nim.session.SessionHelper;
import com.dorleria.jgapp.nim.session.search.DisplayMessageActivity;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.MsgHolder;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

/**
 * 全局搜索页面
 */
public class GlobalSearchActivity extends UI implements AdapterView.OnItemClickListener {
    private ListView lvContacts;
    private ContactDataAdapter adapter;
    /**
     * Starts this activity from any Context; no extras are needed.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_global_search_result);
        setToolBar(R.id.toolbar, new NimToolBarOptions());

        MySearchView searchView  = (MySearchView) findViewById(R.id.search_view);
        // The search key only hides the keyboard; the search itself is driven by text changes.
        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(GlobalSearchActivity.this);
                }
                return false;
            }
        });

        // Runs on each text change, including a change to empty text, which still goes to the
        // adapter; lvContacts and adapter are assigned further down in onCreate, before any typing
        // can reach this listener.
        searchView.setOnTextChangedListener(new MySearchView.onTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text)) {
                    lvContacts.setVisibility(View.GONE);
                }else {
                    lvContacts.setVisibility(View.VISIBLE);
                }
                adapter.query(text);
            }
        });

        lvContacts = (ListView) findViewById(R.id.searchResultList);
        lvContacts.setVisibility(View.GONE);

        SearchGroupStrategy groupStrategy = new SearchGroupStrategy();
        // 1: 联系人, 2: 群组, 4: 聊天记录
        ContactDataProvider provider = new ContactDataProvider(1, 2, 4);
        adapter = new ContactDataAdapter(this, groupStrategy, provider);
        // Type -1 is the group label row; contacts and teams share ContactHolder, while message
        // records use MsgHolder.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        adapter.addViewHolder(2, ContactHolder.class);
        adapter.addViewHolder(4, MsgHolder.class);

        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        // Any change in scroll state hides the keyboard so it does not cover the results.
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                KeyboardUtils.hideSoftInput(GlobalSearchActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Toggles the soft keyboard at the end of setup so the user can start typing straight
        // away.
        KeyboardUtils.toggleSoftInput();
    }

    /**
     * Assigns search results to named groups: belongs maps item type 1 to friends, 2 to teams and
     * 4 to messages, and returns null for any other type.
     */
    private static class SearchGroupStrategy extends ContactGroupStrategy {

        public static final String GROUP_FRIEND = "FRIEND";
        public static final String GROUP_TEAM = "TEAM";
        public static final String GROUP_MSG = "MSG";

        SearchGroupStrategy() {
            // Groups are registered with indexes 0 to 3 and display titles; the "?" group has an
            // empty title, and no item type maps to it in belongs.
            add("?", 0, "");
            add(GROUP_TEAM, 1, "群组");
            add(GROUP_FRIEND, 2, "联系人");
            add(GROUP_MSG, 3, "聊天记录");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 1:
                    return GROUP_FRIEND;
                case 2:
                    return GROUP_TEAM;
                case 4:
                    return GROUP_MSG;
                default:
                    break;
            }

            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Label rows (type -1) match no case, so tapping them does nothing; the casts rely on
        // types 1 and 2 being ContactItem and type 4 being MsgItem.
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        switch (item.getItemType()) {
            case 1:
                String account = ((ContactItem) item).getContact().getContactId();
                SessionHelper.startP2PSession(this, account);
                break;
            case 2:
                String teamId = ((ContactItem) item).getContact().getContactId();
                SessionHelper.startTeamSession(this, teamId);
                break;
            case 4:

                MsgIndexRecord record = ((MsgItem) item).getRecord();
                // A record with more than one matching message opens the detail list; a single
                // match opens that message directly.
                if (record.getCount() > 1) {
                    GlobalSearchDetailActivity2.start(this, record);
                } else {
                    DisplayMessageActivity.start(this, record.getMessage());
                }

                break;
        }
    }

    @Override
    public void onNavigateUpClicked() {
        // Hides the keyboard before navigating up so it does not stay open over the previous
        // screen.
        KeyboardUtils.hideSoftInput(this);
        super.onNavigateUpClicked();
    }
}
