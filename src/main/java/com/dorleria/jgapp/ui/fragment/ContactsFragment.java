/*
 * Shows the address book as a RecyclerView list with an IndexBar and a SuspensionDecoration,
 * loaded from the address-book/frequent endpoint. loadContacts rebuilds the adapter in a fixed
 * order: four built-in rows first, then frequent contacts, then the full list. It then hands the
 * same rows to the index bar and the decoration. The click handler in onCreateView relies on that
 * order and treats positions 0 to 3 as the built-in rows. Screens opened with
 * REQUEST_CODE_CONTACT_DETAIL trigger a reload when they return RESULT_OK.
 */
package com.dorleria.jgapp.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.PhoneUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.nim.session.SessionHelper;
import com.dorleria.jgapp.ui.activity.ContactsActivity;
import com.dorleria.jgapp.ui.activity.ContactsDetailActivity;
import com.dorleria.jgapp.ui.activity.SearchActivity;
import com.dorleria.jgapp.ui.adapter.ContactsAdapter;
import com.dorleria.jgapp.ui.widget.indexbar.IndexBar;
import com.dorleria.jgapp.ui.widget.indexbar.SuspensionDecoration;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 通讯录
 */
public class ContactsFragment extends BaseFragment {

    private ContactsAdapter mAdapter;
    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    private ProgressBar progressBar;
    private FrameLayout contactsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        setStatusBar(rootView);

        // search button
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                // Uses the same request code as the detail screen, so a search that returns
                // RESULT_OK also reloads the list.
                startActivityForResult(i, Const.REQUEST_CODE_CONTACT_DETAIL);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.list_view_contacts);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());//线性布局
        recyclerView.setLayoutManager(manager);
        mDecoration = new SuspensionDecoration(getActivity());
        mAdapter = new ContactsAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(mDecoration);

        // 点击事件
        mAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 3 are the built-in rows that loadContacts adds first, in the
                // order team, organisation structure, service hotline and my computer. Any later
                // position is a real contact.
                if (position == 0) {
                    // Configures the NIM UIKit contact selector for teams with a single choice and
                    // isSelectMode off, then starts it with REQUEST_CODE_SELECT_TEAM.
                    final ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                    option.title = "群组";
                    option.type = ContactSelectActivity.ContactSelectType.TEAM;
                    option.multi = false;
                    option.maxSelectNum = 1;
                    option.isSelectMode = false;

                    NimUIKit.startContactSelector(getActivity(), option, Const.REQUEST_CODE_SELECT_TEAM);
                } else if (position == 1) {
                    Intent i = new Intent(getActivity(), ContactsActivity.class);
                    startActivityForResult(i, Const.REQUEST_CODE_CONTACT_DETAIL);
                } else if (position == 2) {
                    // Shows the number in a dialog and passes it to PhoneUtils.dial only if the
                    // user confirms. Cancelling just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("4000000000")
                            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhoneUtils.dial("4000000000");
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if (position == 3) {
                    // Opens a one-to-one NIM session with the account returned by
                    // NIMCache.getAccount.
                    SessionHelper.startP2PSession(getActivity(), NIMCache.getAccount());
                } else {
                    // Example: with two frequent and ten full contacts, the adapter holds 16 rows,
                    // so position 5 is the second frequent contact and position 6 is the first
                    // full one. A null row shows a toast instead of opening the detail screen,
                    // which receives the contact's userId in its extras.
                    ContactPojo contactPojo = mAdapter.get(position);
                    if (contactPojo == null) {
                        ToastUtils.toast(getActivity(), "无此条目");
                        return;
                    }
                    Intent i = new Intent(getActivity(), ContactsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", contactPojo.getUserId());
                    i.putExtras(bundle);
                    startActivityForResult(i, Const.REQUEST_CODE_CONTACT_DETAIL);
                }
            }
        });

        mIndexBar = rootView.findViewById(R.id.index_bar);
        TextView mTvSideBarHint = rootView.findViewById(R.id.tv_index);
        // Links the bar to the hint TextView and to the same LayoutManager that the list uses.
        mIndexBar.setPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(false)//设置是否需要真实的索引
                .setmLayoutManager(manager);//设置RecyclerView的LayoutManager

        contactsLayout = rootView.findViewById(R.id.layout_contacts);
        progressBar = rootView.findViewById(R.id.progressBar);

        loadContacts();

        return rootView;
    }

    private void loadContacts() {
        Map<String, String> params = new HashMap<>();

        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        // Calls getForComplex for address-book/frequent with an empty parameter map. enqueue runs
        // the request asynchronously, and results come back through ApiCallback.
        Call<ComplexMapResult> call = apiStores.getForComplex("address-book/frequent", params);
        call.enqueue(new ApiCallback<ComplexMapResult>(getActivity(), null) {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                Map<String, Object> data = response.body().getData();

                // The adapter is emptied before any rows are added, so a reload replaces the rows
                // rather than appending to them. The fullContacts and frequentContacts values
                // arrive as generic objects, so each is turned back into JSON and parsed as a
                // ContactPojo list.
                mAdapter.clear();
                List<ContactPojo> fullContactList = JsonUtils.parseArray(JsonUtils.toJson(data.get("fullContacts")), ContactPojo.class);
                List<ContactPojo> frequentContactList = JsonUtils.parseArray(JsonUtils.toJson(data.get("frequentContacts")), ContactPojo.class);

                // 群组
                ContactPojo teamPojo = new ContactPojo();
                // The four built-in rows are marked top and share the ↑ index tag. Their add order
                // must match the positions handled in the click listener.
                teamPojo.setName("群组");
                teamPojo.setTop(true);
                teamPojo.setBaseIndexTag("↑");

                // 组织架构
                ContactPojo orgPojo = new ContactPojo();
                orgPojo.setName("组织架构");
                orgPojo.setTop(true);
                orgPojo.setBaseIndexTag("↑");

                // 客服热线
                ContactPojo servicePojo = new ContactPojo();
                servicePojo.setName("客服热线");
                servicePojo.setTop(true);
                servicePojo.setBaseIndexTag("↑");

                // 我的电脑
                ContactPojo pcPojo = new ContactPojo();
                pcPojo.setName("我的电脑");
                pcPojo.setTop(true);
                pcPojo.setBaseIndexTag("↑");

                mAdapter.add(teamPojo);
                mAdapter.add(orgPojo);
                mAdapter.add(servicePojo);
                mAdapter.add(pcPojo);

                // Frequent contacts are marked top and star and get the ☆ tag. They are added
                // before the full list, so a contact present in both lists appears twice.
                for (ContactPojo contactPojo : frequentContactList) {
                    contactPojo.setTop(true);
                    contactPojo.setStar(true);
                    contactPojo.setBaseIndexTag("☆");
                }

                mAdapter.addAll(frequentContactList);
                mAdapter.addAll(fullContactList);
                mAdapter.notifyDataSetChanged();

                // The index bar and the decoration receive the adapter's whole row list, built-in
                // rows included, after each load, so both work from the same rows as the list.
                mIndexBar.setSourceDatas(mAdapter.getAll()).invalidate();
                mDecoration.setDatas(mAdapter.getAll());

                // Only the full contact list is saved, as JSON under the key contacts, without the
                // built-in rows or the starred copies.
                AppUtils.putString(getActivity(), "contacts", JsonUtils.toJson(fullContactList));
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Swaps the spinner for the list once ApiCallback calls onFinish, after the
                // superclass handling has run.
                progressBar.setVisibility(View.GONE);
                contactsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_CONTACT_DETAIL with RESULT_OK reloads. The search, organisation and
        // detail screens all use that code.
        if (requestCode == Const.REQUEST_CODE_CONTACT_DETAIL && resultCode == Activity.RESULT_OK) {
            loadContacts();
        }
    }

}
