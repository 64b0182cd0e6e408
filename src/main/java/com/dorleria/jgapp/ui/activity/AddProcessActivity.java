/*
 * Shows the workflow actions stored under "workflow_actions" as a two-level menu. The primary list
 * holds categories, and the secondary list holds the selected category's children. Tapping a
 * category swaps the secondary list's contents. Tapping a child puts that child's start-process
 * parameters into ParamsUtils and opens WebViewActivity titled with the child's text.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.ui.adapter.PrimaryActionsAdapter;
import com.dorleria.jgapp.ui.adapter.SecondActionsAdapter;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.List;

public class AddProcessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_process);

        ((TextView) findViewById(R.id.tv_title)).setText("新建流程");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initActions();
    }

    private void initActions() {
        List<ActionPojo> pojos = null;

        // Null when nothing is stored, in which case parsing is skipped.
        String workflows = AppUtils.getString(this, "workflow_actions", null);
        if (workflows != null) {
            pojos = JsonUtils.parseArray(workflows, ActionPojo.class);
        }

        // When nothing or an empty list is stored, neither list gets an adapter and the screen
        // stays empty.
        if (pojos == null || pojos.isEmpty()) {
            return;
        }

        // 生成动态流程
        ListView primaryActions = findViewById(R.id.list_view_primary_actions);
        ListView secondActions = findViewById(R.id.list_view_second_actions);

        final PrimaryActionsAdapter primaryActionsAdapter = new PrimaryActionsAdapter(this);
        final SecondActionsAdapter secondActionsAdapter = new SecondActionsAdapter(this);

        primaryActionsAdapter.addAll(pojos);
        // The secondary list starts with the first category's children.
        secondActionsAdapter.addAll(pojos.get(0).getChildren());

        primaryActions.setAdapter(primaryActionsAdapter);
        secondActions.setAdapter(secondActionsAdapter);

        primaryActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the category already selected does nothing, so the secondary list is not
                // rebuilt.
                if (position == primaryActionsAdapter.getCurrentPosition()) {
                    return;
                }

                // The new category is marked, then the secondary list is emptied and refilled with
                // its children.
                primaryActionsAdapter.select(position);
                secondActionsAdapter.clear();
                secondActionsAdapter.addAll(primaryActionsAdapter.getItem(position).getChildren());
                secondActionsAdapter.notifyDataSetChanged();
            }
        });

        // 初始启动流程参数
        secondActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionPojo pojo = secondActionsAdapter.getItem(position);

                if (pojo == null) {
                    ToastUtils.toast(AddProcessActivity.this, R.string.no_item);
                    return;
                }

                // 合同权限特殊处理
                if ("Contract_TransportOrder".equals(pojo.getImg())) {
                    ToastUtils.toast(AddProcessActivity.this, R.string.no_privilege);
                    return;
                }

                // The image key, process config id and function id form the parameter string. It
                // reaches the web screen through the ParamsUtils instance, and the bundle carries
                // only the title.
                String paramsString = AppUtils.getStartProcessParams(pojo.getImg(), pojo.getProcessConfigId(), pojo.getFunctionId());
                ParamsUtils.getInstance().setParams(paramsString);

                Bundle bundle = new Bundle();
                bundle.putString("title", pojo.getText());
                AppUtils.startActivity(AddProcessActivity.this, bundle, WebViewActivity.class);
            }
        });
    }
}
