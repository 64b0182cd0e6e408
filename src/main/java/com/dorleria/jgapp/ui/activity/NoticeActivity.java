/*
 * Shows a paged list of notices fetched from "main/docs", 20 rows per request, optionally filtered
 * by a document name from the search box. initLoadData resets the page and clears the list, then
 * either calls the list's onBottom or calls loadData directly. loadData sends the request, appends
 * the parsed rows and advances the page while the server reports more. The adapter and item click
 * handler are created on the first successful response and reused after that. The search,
 * pull-refresh and bottom-load callbacks all share the keyword and page fields.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.jaeger.library.StatusBarUtil;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.entity.NoticePojo;
import com.dorleria.jgapp.ui.adapter.NoticeAdapter;
import com.dorleria.jgapp.ui.widget.NavigationTopBar;
import com.dorleria.jgapp.ui.widget.loading.DropDownListView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class NoticeActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyTv;
    private DropDownListView mDropDownListView;
    private NoticeAdapter listAdapter;

	private String keyword;
    /**
     * Holds the 1-based page to request next. initLoadData resets it to 1, and it is incremented
     * only in onSuccess when more pages remain.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        final NavigationTopBar topBar = findViewById(R.id.navigation_top_bar);
        topBar.setTitle("通知发文");
        topBar.setonTopBarChangeListener(new NavigationTopBar.onTopBarChangeListener() {
            @Override
            public void onBack() {
                KeyboardUtils.hideSoftInput(NoticeActivity.this);
                finish();
            }
            @Override
            public void onCloseSearch() {
                KeyboardUtils.hideSoftInput(NoticeActivity.this);
                topBar.getSearchView().setText(null);
                // A null keyword makes loadData leave out the docName parameter.
                keyword = null;
                initLoadData(true);
            }
        });
        topBar.getSearchView().getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(NoticeActivity.this);
            }
            // The keyword is taken from the box on any editor action, not only the search action,
            // and the list then reloads from page 1.
            keyword = topBar.getSearchView().getText();
            initLoadData(true);
            return false;
        });

        StatusBarUtil.setTransparentForImageView(this, topBar);
        // 设置浅色或深色状态栏
        StatusBarUtil.setLightMode(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh takes the non-first-load path and calls loadData directly while
                // the swipe spinner is showing.
                initLoadData(false);
            }
        });

        mDropDownListView = findViewById(R.id.dropdown_listview);
        emptyTv = findViewById(R.id.tv_empty);
        // Reaching the bottom requests whatever page the field currently holds.
        mDropDownListView.setOnBottomListener(() -> loadData());
        initLoadData(true);
    }

    public void initLoadData(boolean isFirstLoad) {
        // The adapter is cleared rather than dropped, so after a reset the new first page goes
        // through addAll. The empty text stays hidden until onFinish checks the count.
        page = 1;
        if (listAdapter != null) {
        	listAdapter.clearAll();
        }
        emptyTv.setVisibility(View.GONE);
        // The first load goes through the list's onBottom, and other reloads call loadData
        // straight away.
        if (isFirstLoad) {
            mDropDownListView.onBottom();
        } else {
            loadData();
        }
    }

    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(20));
        params.put("page", String.valueOf(page));
        // docName is sent only when a keyword has been set.
        if (keyword != null) {
            params.put("docName", keyword);
        }
        ApiClient.retrofit().create(ApiStores.class).getForComplex("main/docs", params)
				.enqueue(new ApiCallback<ComplexMapResult>(this, null) {
					@Override
					public void onSuccess(Response<ComplexMapResult> response) {
					    // Besides "list", which carries "rows", "page" and "total", the data map
					    // supplies "formKey" and "formMode", which the click handler reads.
					    Map<String, Object> data = response.body().getData();
                        Map<String, Object> listMap = (Map<String, Object>)data.get("list");
						// The rows are serialised back to JSON and parsed into NoticePojo objects.
						List<NoticePojo> list = JsonUtils.parseArray(JsonUtils.toJson(listMap.get("rows")), NoticePojo.class);
                        // Only the first successful response takes this branch, and later pages
                        // and later reloads append to the same adapter.
                        if (listAdapter == null) {
                            listAdapter = new NoticeAdapter(NoticeActivity.this, list);
							mDropDownListView.setAdapter(listAdapter);
							// The lambda captures the data map from the first response, so formKey
							// and formMode always come from that response, even after refreshes or
							// searches.
							mDropDownListView.setOnItemClickListener((parent, view, position, id) -> {
								NoticePojo item = listAdapter.getItem(position);
								if (item == null) {
									return;
								}

								// The form parameters map formMode's "formalParam" name to the
								// item's id and are stored in the ParamsUtils instance. The web
								// view opens after this block whether or not it completed.
								try {
									String formKey = (String)data.get("formKey");
                                    Map<String, Object> formMode = (Map<String, Object>)data.get("formMode");
									String formUrl = (String)(formMode.get("url"));
									Map<String, String> formParams = new HashMap<>();
									formParams.put((String)(formMode.get("formalParam")), item.getId());
                                    String paramsString = AppUtils.getSearchProcessParams(formKey, formUrl, formParams);
                                    ParamsUtils.getInstance().setParams(paramsString);
								} catch (Exception e) {}

								Bundle args = new Bundle();
								args.putString("title", "通知发文");
								AppUtils.startActivity(NoticeActivity.this, args, WebViewActivity.class);
                            });
                        } else {
							listAdapter.addAll(list);
                        }
                        // This local shadows the field. The unboxing cast requires Integer values.
                        // Paging stops once page reaches total: on page 3 of 3, or page 1 of 0 when
                        // nothing matches, there is no more; on page 2 of 3 the field moves to 3.
                        int page = (int)listMap.get("page");
                        int total = (int)listMap.get("total");
                        if (page >= total) {
                            mDropDownListView.setHasMore(false);
                        } else {
                            mDropDownListView.setHasMore(true);
                            NoticeActivity.this.page++;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                        mDropDownListView.onBottomComplete();
                        if (listAdapter == null || listAdapter.getCount() == 0) {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
