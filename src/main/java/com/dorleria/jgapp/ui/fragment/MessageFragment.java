/*
 * Shows one page-by-page list of notifications, filtered by a status number taken from the
 * fragment arguments and by the search text of the host WorkMessageActivity. loadMessages fetches
 * the page in currentPage, appends the rows to the adapter and advances the page until the server
 * reports the last one. reload clears the list and starts again from page 1, either directly or
 * through the list's bottom-load path. Tapping a row turns the row's extra JSON into a web route,
 * stores it in ParamsUtils and asks the host activity to open its web page. In the unread list the
 * row is then marked read, and the list is rebuilt.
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

import com.alibaba.fastjson.TypeReference;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.MessagePojo;
import com.dorleria.jgapp.ui.adapter.MessageAdapter;
import com.dorleria.jgapp.ui.activity.WorkMessageActivity;
import com.dorleria.jgapp.ui.widget.loading.DropDownListView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class MessageFragment extends BaseChildFragment {

    /**
     * 1-based page number for the next request; reset by reload and advanced only after a non-last
     * page loads.
     */
    private int currentPage = 1;
    /**
     * Status segment of the list URL; stays 0 when the fragment has no arguments, and is compared
     * with Const.MESSAGE_UNREAD on click.
     */
    private int messageStatus;

    private SwipeRefreshLayout refreshLayout;
    private DropDownListView listView;
    private TextView emptyView;

    private MessageAdapter adapter;

    /**
     * Marks one notification read on the server, then reloads from page 1 so the list shows the
     * server's current state.
     */
    private void markAsRead(String pkId) {
        Map<String, String> params = new HashMap<>();
        ApiClient.retrofit().create(ApiStores.class).getForSimple("notification/read/" + pkId, params)
                .enqueue(new ApiCallback<CommonResult>(getActivity(), null) {
                    @Override
                    public void onSuccess(Response<CommonResult> response) {
                        reload(true);
                    }
                });

    }

    public void loadMessages() {
        Map<String, String> params = new HashMap<>();
        // Casting the host to WorkMessageActivity means this fragment works only inside that
        // activity.
        params.put("keyWord", ((WorkMessageActivity) getActivity()).getSearchText());
        params.put("rows", String.valueOf(Const.PAGE_SIZE));
        params.put("page", String.valueOf(currentPage));
        ApiClient.retrofit().create(ApiStores.class).getForComplex("notification/list/" + messageStatus, params)
                .enqueue(new ApiCallback<ComplexMapResult>(getActivity(), null) {
                    @Override
                    public void onSuccess(Response<ComplexMapResult> response) {
                        Map<String, Object> data = response.body().getData();
                        // The server's "last" flag decides paging: for example, when page 1 is not
                        // last, currentPage becomes 2 and the next bottom load asks for page 2;
                        // when it is last, no further bottom loads are offered.
                        boolean isLast = (boolean) data.get("last");
                        // Rows arrive as generic map data, so they are written back to JSON and
                        // parsed again as MessagePojo objects.
                        List<MessagePojo> msgList = JsonUtils.parseArray(JsonUtils.toJson(data.get("rows")), MessagePojo.class);
                        if (isLast) {
                            listView.setHasMore(false);
                        } else {
                            listView.setHasMore(true);
                            currentPage++;
                        }
                        // Rows are appended, not replaced; only reload empties the adapter.
                        adapter.addAll(msgList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        // Runs when the request ends and stops both the swipe spinner and the
                        // bottom-loading state. The empty view is shown only if nothing has been
                        // loaded.
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                        listView.onBottomComplete();
                        if (adapter == null || adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Resets paging and clears shown rows before loading page 1. With isPullDown true the load is
     * started through listView.onBottom(); with false, loadMessages is called directly.
     */
    public void reload(boolean isPullDown) {
        currentPage = 1;
        adapter.clearAll();
        adapter.notifyDataSetChanged();
        // Hidden here so it comes back only if the fresh load ends with no rows.
        emptyView.setVisibility(View.GONE);
        if (isPullDown) {
            listView.onBottom();
        } else {
            loadMessages();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            messageStatus = bundle.getInt("message_status");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe gesture already shows the refresh spinner, so the load is called
                // directly; onFinish then stops the spinner.
                reload(false);
            }
        });

        listView = view.findViewById(R.id.dropdown_listview);
        emptyView = view.findViewById(R.id.tv_empty);

        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessagePojo message = (MessagePojo) adapter.getItem(position);
                // A null item is reported with a toast instead of opening anything.
                if (message == null) {
                    ToastUtils.toast(getActivity(), R.string.no_item);
                } else {
                    String extraData = message.getExtraData();
                    // extraData is a JSON object of string values. businessType picks the module
                    // route, dealId is the record key, and processType is later passed to
                    // showWebPage.
                    Map<String, String> dataMap = JsonUtils.parseObject(extraData, new TypeReference<Map<String, String>>() {
                    });
                    String businessType = dataMap.get("businessType");
                    String dealKey = dataMap.get("dealId");
                    String taskFormId = dataMap.get("processType");
                    String jsUrl = null;
                    // The three known notice types map to fixed module constants. Any other type
                    // is treated as a workflow form and built from formKey and formType.
                    switch (businessType) {
                        case "workTaskNotice":
                            jsUrl = AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZRW, dealKey);
                            break;
                        case "workReportNotice":
                            jsUrl = AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZBG, dealKey);
                            break;
                        case "systemNotice":
                            jsUrl = AppUtils.getAppModuleParams(Const.MODULE_TYPE_NOTIFICATION, dealKey);
                            break;
                        default:
                            String formKey = dataMap.get("formKey");
                            String formType = dataMap.get("formType");
                            jsUrl = AppUtils.getWorkProcessParams(formKey, dealKey, formType);
                            break;
                    }
                    // The route is stored in the ParamsUtils singleton before the host activity is
                    // asked to open the web page.
                    ParamsUtils.getInstance().setParams(jsUrl);
                    ((WorkMessageActivity) getActivity()).showWebPage(taskFormId);
                    // Only rows in the unread list trigger a server read mark; other lists open
                    // without changing state.
                    if (messageStatus == Const.MESSAGE_UNREAD) {
                        markAsRead(message.getPkId());
                    }
                }
            }
        });

        listView.setOnBottomListener(new DropDownListView.OnBottomListener() {
            @Override
            public void onBottom() {
                loadMessages();
            }
        });
        // Starts the first page as soon as the views and listeners exist, since reload needs the
        // adapter, the list and the empty view.
        reload(true);
        return view;
    }
}
