/*
 * Shows the organization tree as an expandable list, with organizations as groups and their
 * contacts as children. The tree is loaded once from "address-book/full" when the screen opens.
 * Tapping a contact opens ContactsDetailActivity for that contact's user id. That screen's outcome
 * is then handed back to this activity's own caller as OK or CANCELED.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapListResult;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.entity.OrganizationPojo;
import com.dorleria.jgapp.ui.adapter.OrganizationAdapter;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ContactsActivity extends BaseActivity {
    private OrganizationAdapter organizationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        ((TextView) findViewById(R.id.tv_title)).setText("组织架构");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ExpandableListView expandableListView = findViewById(R.id.list_view_org);
        organizationAdapter = new OrganizationAdapter(this);

        expandableListView.setAdapter(organizationAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The contact is looked up by group and child position in the adapter's own data.
                ContactPojo pojo = organizationAdapter.get(groupPosition).getChildren().get(childPosition);

                if (pojo == null) {
                    ToastUtils.toast(ContactsActivity.this, "无此条目");
                    // Returning false in both branches reports the click as not consumed.
                    return false;
                }

                Intent intent = new Intent(ContactsActivity.this, ContactsDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("userId", pojo.getUserId());

                intent.putExtras(bundle);
                // The request code lets onActivityResult recognise the detail screen's result.
                startActivityForResult(intent, Const.REQUEST_CODE_CONTACT_DETAIL);
                return false;
            }
        });

        loadOrganizations();
    }

    private void loadOrganizations() {
        Map<String, String> params = new HashMap<>();

        ApiClient.retrofit()
                .create(ApiStores.class)
                .getForComplexList("address-book/full", params)
                .enqueue(new ApiCallback<ComplexMapListResult>(this, "正在加载...") {
                    @Override
                    public void onSuccess(Response<ComplexMapListResult> response) {
                        List<OrganizationPojo> dataList = JsonUtils.parseArray(JsonUtils.toJson(response.body().getData()),
                                OrganizationPojo.class);

                        // The adapter is cleared first so the new tree replaces the old one rather
                        // than adding to it.
                        organizationAdapter.clearAll();

                        organizationAdapter.addAll(dataList);
                        organizationAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the contact-detail request are handled. A result of OK sets this
        // activity's result to OK, and any other value, including a plain back press, sets it to
        // CANCELED. The value is delivered when this activity finishes.
        if (requestCode == Const.REQUEST_CODE_CONTACT_DETAIL) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
    }
}
