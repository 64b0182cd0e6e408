/*
 * Shows every search hit for one keyword inside a single conversation. start() packs the session
 * id, session type name and query from a search record into the intent, and onCreate() reads them
 * back. It then runs a blocking session search and fills a list whose rows show sender, time and
 * matched text. The result list is kept in a field, so tapping a row can open
 * DisplayMessageActivity on that record's message to show it in context.
 */
package com.dorleria.jgapp.nim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.nim.session.search.DisplayMessageActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * 全局搜索：一个会话中与关键字相关的全部聊天记录
 */
public class GlobalSearchDetailActivity2 extends UI implements AdapterView.OnItemClickListener {
    /**
     * Intent extra keys shared by start() and onCreate(); the session type travels as its enum
     * name so valueOf() can rebuild it.
     */
    private static final String EXTRA_SESSION_ID = "session_id";
    private static final String EXTRA_SESSION_TYPE = "session_type";
    private static final String EXTRA_QUERY = "query";

    /**
     * Search hits in list order; both the adapter and onItemClick index into this same list, so a
     * row position is also a list index.
     */
    private List<MsgIndexRecord> records;

    public static void start(Context context, MsgIndexRecord record) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalSearchDetailActivity2.class);
        intent.putExtra(EXTRA_SESSION_ID, record.getSessionId());
        intent.putExtra(EXTRA_SESSION_TYPE, record.getSessionType().name());
        intent.putExtra(EXTRA_QUERY, record.getQuery());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_global_search_detail_activity);
        setToolBar(R.id.toolbar, new NimToolBarOptions());

        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // valueOf throws on a missing extra or on a string that is not a SessionTypeEnum name, so
        // this screen has to be opened through start().
        SessionTypeEnum sessionType = SessionTypeEnum.valueOf(getIntent().getStringExtra(EXTRA_SESSION_TYPE));
        String query = getIntent().getStringExtra(EXTRA_QUERY);
        setTitle(DisplayMessageActivity.getSessionName(sessionId, sessionType));

        // Blocking search on the main thread. Its size feeds the count header: for example, 3 hits
        // for "abc" render 共3条与"abc"相关的聊天记录.
        records = NIMClient.getService(MsgService.class).searchSessionBlock(query, sessionType, sessionId);
        TextView countTv = findView(R.id.tv_search_count);
        countTv.setText(String.format("共%d条与\"%s\"相关的聊天记录", records.size(), query));

        ListView listView = findView(R.id.search_result_list);
        // The base ArrayAdapter puts the item's toString() into tv_message_content; getView then
        // overwrites sender, time and content from the record.
        listView.setAdapter(new ArrayAdapter<MsgIndexRecord>(this, R.layout.nim_search_message_item, R.id.tv_message_content, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MsgIndexRecord record = getItem(position);
                // Falls back to the raw account id when the user info provider has no entry for
                // the sender.
                UserInfo from = NimUIKit.getUserInfoProvider().getUserInfo(record.getMessage().getFromAccount());
                ((TextView) view.findViewById(R.id.tv_message_from)).setText(
                        from == null ? record.getMessage().getFromAccount() : from.getName());
                ((TextView) view.findViewById(R.id.tv_message_time)).setText(
                        TimeUtil.getDateTimeString(record.getTime(), "yyyy-MM-dd HH:mm"));
                ((TextView) view.findViewById(R.id.tv_message_content)).setText(record.getText());
                return view;
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto records because the adapter was built from the same list.
        DisplayMessageActivity.start(this, records.get(position).getMessage());
    }
}
