/*
 * Lists approvals page by page, filtered by the work type selector, a top-bar tab for the list
 * kind, an optional title keyword and an optional status. Every filter change calls
 * loadData(true), which resets to page 1 and replaces the adapter's rows; scrolling to the end
 * calls loadData(false) to append the next page. Tab badges come from two count requests in
 * loadCounts, which also runs on each resume and after a copied item is marked read. A tapped item
 * is marked read if needed and opened in WebViewActivity with a path or shared parameters chosen
 * by its source.
 */
package com.dorleria.jgapp.union.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.OAResult;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.constant.UCConst;
import com.dorleria.jgapp.ui.activity.BaseActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.union.adapter.ApprovalAdapter;
import com.dorleria.jgapp.union.entity.ApprovalPojo;
import com.dorleria.jgapp.union.entity.ProjectApprovalPojo;
import com.dorleria.jgapp.union.widget.ApprovalTopBar;
import com.dorleria.jgapp.union.widget.WorkTypeSelector;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 审批首页：按工作类型（应用）和列表类型（我的审批、我发起的、抄送我的）分页查看审批，可搜索、按状态筛选，
 * 点击打开审批表单。
 */
public class ApprovalHomeActivity extends BaseActivity {

    /**
     * Order matters: menu item id i + 1 maps back to STATUSES[i], and id 0 means all statuses.
     */
    private static final String[] STATUSES = {ProjectConst.APPROVAL_STATUS_UNDERWAY, ProjectConst.APPROVAL_STATUS_COMPLETE,
            ProjectConst.APPROVAL_STATUS_REJECT, ProjectConst.APPROVAL_STATUS_TRANSFER};

    /**
     * Maps each tab tag to its base label; setTabCount appends the count to this label.
     */
    private final LinkedHashMap<String, String> tabs = new LinkedHashMap<>();
    private ApprovalTopBar topBar;
    private WorkTypeSelector workTypeSelector;
    private ApprovalAdapter adapter;
    private TextView emptyTv;
    /**
     * List kind sent as the type parameter; the screen starts on the waiting tab.
     */
    private String curType = ProjectConst.APPROVAL_TYPE_MY_WAITING;
    // 筛选的审批状态，null 为全部
    private String curStatus;
    /**
     * Next page to request. It is reset to 1 on refresh and incremented only after a successful
     * response.
     */
    private int pageNum = 1;
    /**
     * hasMore starts false, so scrolling fetches no page before the first response. isLoading
     * holds the scroll listener back while a request is pending.
     */
    private boolean hasMore = false, isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.union_activity_approval_home);

        tabs.put(ProjectConst.APPROVAL_TYPE_MY_WAITING, ProjectConst.APPROVAL_TYPE_MY_WAITING);
        tabs.put(ProjectConst.APPROVAL_TYPE_MY_CREATE, ProjectConst.APPROVAL_TYPE_MY_CREATE);
        tabs.put(ProjectConst.APPROVAL_TYPE_COPY_TO_ME, ProjectConst.APPROVAL_TYPE_COPY_TO_ME);

        topBar = findViewById(R.id.top_bar);
        topBar.setContent(tabs);
        topBar.setonTopBarChangeListener(new ApprovalTopBar.onTopBarChangeListener() {
            @Override
            public void onBack() {
                KeyboardUtils.hideSoftInput(ApprovalHomeActivity.this);
                finish();
            }

            @Override
            public void onTab(String tag) {
                curType = tag;
                // The adapter is marked approvable only on the waiting tab.
                adapter.setApprovable(ProjectConst.APPROVAL_TYPE_MY_WAITING.equals(tag));
                loadData(true);
            }

            @Override
            public void onCloseSearch() {
                KeyboardUtils.hideSoftInput(ApprovalHomeActivity.this);
                // 清空搜索词后，文本监听会重新加载列表
                topBar.getApprovalSearch().getEditText().setText(null);
            }
        });
        topBar.getApprovalSearch().setHint("搜索标题");
        // Searches on the keyboard action; returning false leaves the default action handling in
        // place.
        topBar.getApprovalSearch().getEditText().setOnEditorActionListener((v, actionId, event) -> {
            KeyboardUtils.hideSoftInput(ApprovalHomeActivity.this);
            loadData(true);
            return false;
        });
        topBar.getApprovalSearch().setOnTextChangedListener(text -> {
            // Reloads only when the text becomes empty, so typing sends no request per keystroke.
            // Clearing the field, including through onCloseSearch, brings back the unfiltered
            // list.
            if (text.length() == 0) {
                loadData(true);
            }
        });
        topBar.getSortBtn().setOnClickListener(this::showStatusMenu);

        workTypeSelector = findViewById(R.id.work_type_selector);
        workTypeSelector.setOnItemSelectListener(() -> {
            // A work type change alters the source parameter, so both the counts and the list
            // reload.
            loadCounts();
            loadData(true);
        });

        emptyTv = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.list_view);
        adapter = new ApprovalAdapter(this, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Drops a second tap in quick succession so one item is not opened twice.
            if (AppUtils.isFastDoubleClick()) {
                return;
            }
            openApproval(adapter.getItem(position));
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (hasMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll fires on every scroll step, so the hasMore and isLoading checks
                    // stop repeated page requests while one is pending. totalItemCount > 0 keeps
                    // an empty list from triggering a load.
                    loadData(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从表单返回后刷新数量和列表
        loadCounts();
        // This also covers the first display, because onResume follows onCreate, and onCreate
        // itself loads nothing.
        loadData(true);
    }

    private void showStatusMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "全部");
        for (int i = 0; i < STATUSES.length; i++) {
            popupMenu.getMenu().add(Menu.NONE, i + 1, i + 1, STATUSES[i]);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // Item 0 clears the filter, and item k selects STATUSES[k - 1]; for example, id 2
            // gives the second status.
            curStatus = item.getItemId() == 0 ? null : STATUSES[item.getItemId() - 1];
            loadData(true);
            return true;
        });
        popupMenu.show();
    }

    private Map<String, Object> getSourceParams() {
        Map<String, Object> params = new HashMap<>();
        // source is left out when no app code is selected.
        if (workTypeSelector.getCurAppCode() != null) {
            params.put("source", workTypeSelector.getCurAppCode());
        }
        return params;
    }

    /**
     * 待我审批数和抄送我的未读数，显示在页签上
     */
    private void loadCounts() {
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        // The two count requests run independently, and each updates only its own tab.
        apiStores.postOA(UCConst.url.approval_waiting_count, getSourceParams()).enqueue(new ApiCallback<OAResult>(this, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                setTabCount(ProjectConst.APPROVAL_TYPE_MY_WAITING, response.body().getResp().get("count"));
            }
        });
        apiStores.postOA(UCConst.url.approval_copyToMe_unread_count, getSourceParams()).enqueue(new ApiCallback<OAResult>(this, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                setTabCount(ProjectConst.APPROVAL_TYPE_COPY_TO_ME, response.body().getResp().get("count"));
            }
        });
    }

    private void setTabCount(String tag, Object count) {
        RadioButton tab = topBar.findViewWithTag(tag);
        if (tab == null) {
            return;
        }
        // A missing or non-numeric count counts as 0 and shows the bare label. A count above 99
        // shows 99+, so 150 appears as label(99+).
        int n = count instanceof Number ? ((Number) count).intValue() : 0;
        tab.setText(n > 0 ? tabs.get(tag) + "(" + (n > 99 ? "99+" : String.valueOf(n)) + ")" : tabs.get(tag));
    }

    private void loadData(boolean refresh) {
        if (refresh) {
            pageNum = 1;
        }
        // Set before the request and cleared in onFinish, so scrolling cannot start another page
        // while this one is pending.
        isLoading = true;

        Map<String, Object> params = getSourceParams();
        params.put("pageNo", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(ProjectConst.PAGE_SIZE));
        params.put("type", curType);
        String keyword = topBar.getApprovalSearch().getText().trim();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (curStatus != null) {
            params.put("currentStatus", curStatus);
        }

        ApiClient.retrofit().create(ApiStores.class).postOA(UCConst.url.approval_list, params).enqueue(new ApiCallback<OAResult>(this, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                Map<String, Object> resp = response.body().getResp();
                List<ApprovalPojo> list = JsonUtils.parseArray(JsonUtils.toJson(resp.get("list")), ApprovalPojo.class);
                // Rows are cleared in the callback, not before the request, so the old rows stay
                // visible until the new page arrives.
                if (refresh) {
                    adapter.clearAll();
                }
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
                // Any value of last other than Boolean true, including a missing one, means more
                // pages remain.
                hasMore = !Boolean.TRUE.equals(resp.get("last"));
                // Advances only after a page arrives, so a failed request leaves pageNum on the
                // same page.
                pageNum++;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Shows the empty text when the adapter holds no rows once the request ends.
                emptyTv.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void markRead(ApprovalPojo pojo) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", pojo.getId());
        ApiClient.retrofit().create(ApiStores.class).postOA(UCConst.url.approval_mark_read, params).enqueue(new ApiCallback<OAResult>(this, null, true) {
            @Override
            public void onSuccess(Response<OAResult> response) {
                // Updates the local item instead of reloading the list, then refreshes the counts
                // so the copy tab's badge goes down.
                pojo.setMarkRead(true);
                adapter.notifyDataSetChanged();
                loadCounts();
            }
        });
    }

    /**
     * 按来源打开审批表单：项目和人事应用打开各自页面，经营应用通过参数打开流程
     */
    private void openApproval(ApprovalPojo pojo) {
        // Only unread copy-to-me items are marked, and the mark-read request runs alongside
        // opening the form.
        if (ProjectConst.APPROVAL_TYPE_COPY_TO_ME.equals(pojo.getType()) && !pojo.isMarkRead()) {
            markRead(pojo);
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", pojo.getFlowName());
        bundle.putString("source", pojo.getSource());
        // Source codes are compared ignoring case. A project item's extendParams hold an object
        // whose bizId fills both the path segment and the bizId query parameter.
        if (UCConst.APP_CODE_PROJECT.equalsIgnoreCase(pojo.getSource())) {
            ProjectApprovalPojo project = JsonUtils.parseObject(pojo.getExtendParams(), ProjectApprovalPojo.class);
            // When parsing yields null, nothing opens, but the mark-read request above has already
            // been sent.
            if (project == null) return;
            bundle.putString("path", String.format("approvepage/%s?bizId=%s&id=%s&formCode=%s&type=%s&taskDetailId=%s",
                    project.getBizId(), project.getBizId(), project.getId(), project.getFormCode(),
                    project.getType(), project.getTaskDetailId()));
        } else {
            Map<String, String> params = JsonUtils.parseObject(pojo.getExtendParams(), new TypeReference<Map<String, String>>() {
            });
            if (params == null) return;
            if (UCConst.APP_CODE_HR.equalsIgnoreCase(pojo.getSource())) {
                bundle.putString("path", String.format("/phone/oaDetails?workflowCode=%s&instanceId=%s",
                        params.get("workflowCode"), params.get("instanceId")));
            } else {
                // Other sources get no path in the bundle; their process parameters are passed on
                // through the ParamsUtils singleton instead.
                ParamsUtils.getInstance().setParams(AppUtils.getWorkProcessParams(params.get("formKey"), params.get("id"), params.get("operationResult")));
            }
        }
        AppUtils.startActivity(this, bundle, WebViewActivity.class);
    }
}
