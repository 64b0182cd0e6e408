// Stand-in for the NetEase IM UI kit's contact selector: lists the teams (or users) the SDK holds
// under the option's title; in select mode a tap returns the chosen id, else it opens that session.
package com.netease.nim.uikit.business.contact.selector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectActivity extends UI {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String RESULT_DATA = "RESULT_DATA";

    public enum ContactSelectType {
        BUDDY, TEAM
    }

    public static class Option implements Serializable {
        public String title = "联系人选择器";
        public ContactSelectType type = ContactSelectType.BUDDY;
        /**
         * This stub ignores multi and maxSelectNum, so each tap returns only the one tapped id.
         * The kit's selector with multi set lets the user tick several contacts, up to
         * maxSelectNum, and returns them all together.
         */
        public boolean multi = true;
        public int maxSelectNum = 2000;
        public boolean isSelectMode = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Option option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        NimToolBarOptions toolBarOptions = new NimToolBarOptions();
        toolBarOptions.titleString = option.title;
        setToolBar(toolbar.getId(), toolBarOptions);

        final List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (option.type == ContactSelectType.TEAM) {
            for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                ids.add(team.getId());
                names.add(team.getName());
            }
        } else {
            for (NimUserInfo user : NIMClient.getService(UserService.class).getAllUserInfo()) {
                ids.add(user.getAccount());
                names.add(user.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String chosen = ids.get(position);
                if (option.isSelectMode) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(chosen);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, result));
                    finish();
                } else if (option.type == ContactSelectType.TEAM) {
                    NimUIKit.startTeamSession(ContactSelectActivity.this, chosen);
                } else {
                    NimUIKit.startP2PSession(ContactSelectActivity.this, chosen);
                }
            }
        });
    }
}
