/*
 * Filters a contact list saved in app storage as the user types, and opens a contact's detail
 * screen on tap. onCreate wires the search box, back button and result list, then parses the JSON
 * stored under "contacts" into contactsPojoList once. Each text change either empties the adapter
 * or rebuilds searchList by substring match and hands it to the adapter. The detail screen is
 * started with a request code, and its outcome is passed back as this activity's own result.
 */
package com.dorleria.jgapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.ui.adapter.ContactsAdapter;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private MySearchView searchEt;
    /**
     * Parsed once at the end of onCreate and never refreshed, so contacts saved later are not
     * searched until the activity is recreated; while null, loadContacts does nothing.
     */
    private List<ContactPojo> contactsPojoList;
    /**
     * Reused buffer of matches, cleared at the start of every search so results from earlier
     * keystrokes never accumulate.
     */
    private List<ContactPojo> searchList = new ArrayList<>();
    private ContactsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEt = findViewById(R.id.et_search);

        searchEt.setOnTextChangedListener(new MySearchView.onTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // An empty or null query shows no rows rather than the whole list.
                if (TextUtils.isEmpty(text)) {
                    clearContacts();
                } else {
                    loadContacts(text);
                }
            }
        });
        searchEt.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(SearchActivity.this);
                finish();
            }
        });


        RecyclerView listViewContacts = findViewById(R.id.list_view_contacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewContacts.setLayoutManager(layoutManager);

        mAdapter = new ContactsAdapter(this);
        mAdapter.setHasTop(false);
        listViewContacts.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContactPojo item = mAdapter.get(position);
                // The adapter can return null for the position, so a toast is shown instead of
                // opening an empty detail screen.
                if (item == null) {
                    ToastUtils.toast(SearchActivity.this, "无此条目");
                    return;
                }
                Intent intent = new Intent(SearchActivity.this, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", item.getUserId());
                intent.putExtras(bundle);
                // The request code lets onActivityResult recognise this screen's result and
                // forward it to this activity's caller.
                startActivityForResult(intent, Const.REQUEST_CODE_CONTACT_DETAIL);
            }
        });
        KeyboardUtils.toggleSoftInput();

        String contactsStr = AppUtils.getString(this, "contacts", "");
        contactsPojoList = JsonUtils.parseArray(contactsStr, ContactPojo.class);
    }

    private void clearContacts() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Matching is a case-sensitive substring test, on the name first and then on the pinyin field;
     * for example, query "zh" matches a contact whose pingYin contains "zh" even if the name does
     * not.
     */
    private void loadContacts(String searchStr) {
        if (this.contactsPojoList == null) {
            return;
        }
        searchList.clear();
        for (ContactPojo contactPojo : contactsPojoList) {
            String name = contactPojo.getName();
            String pingYin = contactPojo.getPingYin();
            if (name != null) {
                if (name.contains(searchStr)) {
                    searchList.add(contactPojo);
                    // Skipping the pinyin test after a name match keeps a contact from being added
                    // twice when both fields match.
                    continue;
                }
            }

            if (pingYin != null) {
                if (pingYin.contains(searchStr)) {
                    searchList.add(contactPojo);
                }
            }
        }
        // A full clear, refill and notify replaces the previous results wholesale.
        mAdapter.clear();
        mAdapter.addAll(searchList);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only detail results are forwarded: RESULT_OK stays OK and any other code becomes
        // RESULT_CANCELED for this activity's caller.
        if (requestCode == Const.REQUEST_CODE_CONTACT_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
    }
}
