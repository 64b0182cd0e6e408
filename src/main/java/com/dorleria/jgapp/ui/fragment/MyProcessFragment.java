/*
 * Fills a drop-down list with one status of the user's processes, fetched from the server page by
 * page. Pulling to refresh starts again at page 1, and reaching the bottom fetches the next page.
 * Every load path shares the page counter: initLoadData resets it and clears the adapter, and
 * loadData sends it, then moves it forward only when the server says more pages exist. Tapping a
 * row stores work-process parameters in the ParamsUtils singleton and opens a web view. onResume
 * reloads when that singleton flags an update. The keyword is read from the host
 * MyProcessActivity, so the fragment only works inside that activity.
 */
package com.dorleria.jgapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.MyProcessPojo;
import com.dorleria.jgapp.ui.activity.MyProcessActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.adapter.MyProcessAdapter;
import com.dorleria.jgapp.ui.widget.loading.DropDownListView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * One status tab of my processes: pages of "url" (started by me or waiting for me) with the
 * process status and the top bar's keyword, ten per page.
 */
public class MyProcessFragment extends BaseChildFragment {

    private String url;
    private int processStatus;
    /**
     * Next page to request, starting at 1; initLoadData sets it back to 1 and onSuccess adds one
     * when the response is not the last page.
     */
    private int page = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private DropDownListView mDropDownListView;
    private TextView emptyTv;
    private MyProcessAdapter listAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments url stays null and processStatus stays 0, and both are still sent by
        // loadData.
        if (args != null) {
            url = args.getString("url");
            processStatus = args.getInt("process_status");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh calls loadData directly, not through the list's onBottom.
                initLoadData(false);
            }
        });

        mDropDownListView = view.findViewById(R.id.dropdown_listview);
        emptyTv = view.findViewById(R.id.tv_empty);
        listAdapter = new MyProcessAdapter(getActivity());
        mDropDownListView.setAdapter(listAdapter);
        mDropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyProcessPojo pojo = listAdapter.getItem(position);
                // A null row shows a toast and opens nothing.
                if (pojo == null) {
                    ToastUtils.toast(getActivity(), R.string.no_item);
                    return;
                }
                // 打开流程
                ParamsUtils.getInstance().setParams(AppUtils.getWorkProcessParams(pojo.getFormKey(), pojo.getId(), pojo.getOperationResult()));
                Bundle bundle = new Bundle();
                bundle.putString("title", pojo.getName());
                AppUtils.startActivity(getActivity(), bundle, WebViewActivity.class);
            }
        });
        mDropDownListView.setOnBottomListener(new DropDownListView.OnBottomListener() {
            @Override
            public void onBottom() {
                // Fetches whatever page the counter holds, which onSuccess has already advanced
                // past the last page received.
                loadData();
            }
        });

        initLoadData(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 流程在网页中办理后刷新当前显示的列表
        if (getUserVisibleHint() && ParamsUtils.getInstance().isProcessUpdated()) {
            // getUserVisibleHint limits the reload to the tab on screen, and clearing the shared
            // flag first means another tab resumed later does not reload for the same update.
            ParamsUtils.getInstance().setProcessUpdated(false);
            initLoadData(false);
        }
    }

    /**
     * Starts again at page 1; the first load goes through the list's onBottom().
     */
    public void initLoadData(boolean isFirstLoad) {
        // Not yet created (a tab that was never shown) loads when its view is made.
        if (listAdapter == null) return;
        // The adapter must be emptied and the empty text hidden before the request, so that
        // onFinish's count check sees only the new results.
        page = 1;
        listAdapter.clearAll();
        listAdapter.notifyDataSetChanged();
        emptyTv.setVisibility(View.GONE);
        if (isFirstLoad) {
            mDropDownListView.onBottom();
        } else {
            loadData();
        }
    }

    public void loadData() {
        Map<String, String> params = new HashMap<>();
        // The host is cast to MyProcessActivity; any other host throws ClassCastException.
        params.put("keyWord", ((MyProcessActivity) getActivity()).getKeyword());
        params.put("status", String.valueOf(processStatus));
        // Asks for Const.PAGE_SIZE rows per request.
        params.put("rows", String.valueOf(Const.PAGE_SIZE));
        params.put("page", String.valueOf(page));
        ApiClient.retrofit().create(ApiStores.class).getForComplex(url, params)
                .enqueue(new ApiCallback<ComplexMapResult>(getActivity(), null) {
                    @Override
                    public void onSuccess(Response<ComplexMapResult> response) {
                        Map<String, Object> data = response.body().getData();
                        // The response must carry a boolean "last"; it is unboxed directly.
                        boolean isLast = (boolean) data.get("last");
                        // The rows arrive as untyped map content, so they are written back to JSON
                        // and parsed into MyProcessPojo.
                        List<MyProcessPojo> list = JsonUtils.parseArray(JsonUtils.toJson(data.get("rows")), MyProcessPojo.class);
                        // Example: page 1 returns last false, so hasMore is set and page becomes 2
                        // for the next bottom load; if last is true, page stays put and the list
                        // is told there are no more pages.
                        if (isLast) {
                            mDropDownListView.setHasMore(false);
                        } else {
                            mDropDownListView.setHasMore(true);
                            page++;
                        }
                        // Rows are appended, not replaced; initLoadData clears the adapter first,
                        // so a refresh does not duplicate rows.
                        listAdapter.addAll(list);
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends both the refresh spinner and the bottom-loading state, whichever
                        // one started the request.
                        swipeRefreshLayout.setRefreshing(false);
                        mDropDownListView.onBottomComplete();
                        // The empty text only appears when the list holds nothing at all, so an
                        // empty later page keeps the earlier rows on screen.
                        if (listAdapter.getCount() == 0) {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
