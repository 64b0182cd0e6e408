/*
 * Task hub screen. Five buttons each open a fixed task page in WebViewActivity under source
 * "PROJECT", and a badge shows the count of waiting tasks. The count is requested from the server
 * every time the screen resumes, and the badge updates only when the reply holds a number.
 */
package com.dorleria.jgapp.union.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.ui.activity.BaseActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.util.AppUtils;

import java.util.HashMap;

import retrofit2.Response;

//任务动态界面
public class TaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Badge showing the waiting-task count.
     */
    TextView waitCountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_activity_task);

        TextView title = findViewById(R.id.tv_title);
        title.setText("任务");

        waitCountTv = findViewById(R.id.tv_my_waiting_count);

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.btn_task_my_waiting).setOnClickListener(this);
        findViewById(R.id.btn_task_my_charge).setOnClickListener(this);
        findViewById(R.id.btn_task_my_create).setOnClickListener(this);
        findViewById(R.id.btn_task_my_join).setOnClickListener(this);
        findViewById(R.id.btn_task_my_confirm).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume refreshes the badge after the user returns from a task page.
        loadWaitingCount();//获取待办任务数
    }

    private void loadWaitingCount() {
        // The request sends an empty parameter map.
        HashMap<String, String> params = new HashMap<>();

        ApiClient.retrofit().create(ApiStores.class)
                .postForSimple(ProjectConst.url.project_task_my_waiting_count, params).enqueue(new ApiCallback<CommonResult>(this, null) {
            @Override
            public void onSuccess(Response<CommonResult> response) {
                // The count comes back as a string. If it is null or not numeric, parseInt throws,
                // the exception is ignored and the badge keeps its previous state.
                String _count = response.body().getData();
                try {
                    int count = Integer.parseInt(_count);
                    // Counts from 1 to 99 show as typed, larger counts show as "99+" (150 becomes
                    // "99+"), and zero or less hides the badge.
                    if (count > 0) {
                        waitCountTv.setVisibility(View.VISIBLE);
                        if (count > 99) {
                            waitCountTv.setText("99+");
                        } else {
                            waitCountTv.setText(_count);
                        }
                    } else {
                        waitCountTv.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one task path and title. Unknown ids do nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_task_my_waiting:
                goToTaskRecord("/taskManagement/task/pending", "待办任务");
                break;

            case R.id.btn_task_my_charge:
                goToTaskRecord("/taskManagement/task/charge", "我负责的");
                break;

            case R.id.btn_task_my_create:
                goToTaskRecord("/taskManagement/task/create", "我发起的");
                break;

            case R.id.btn_task_my_join:
                goToTaskRecord("/taskManagement/task/participate", "我参与的");
                break;

            case R.id.btn_task_my_confirm:
                goToTaskRecord("/taskManagement/task/confirm", "我确认的");
                break;
        }
    }

    private void goToTaskRecord(String path, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("title", title);
        // The source is always "PROJECT", the same key ProcessMenusActivity passes with a menu
        // source when it opens WebViewActivity.
        bundle.putString("source", "PROJECT");
        AppUtils.startActivity(this, bundle, WebViewActivity.class);
    }
}
