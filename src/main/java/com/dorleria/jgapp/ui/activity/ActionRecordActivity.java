/*
 * Shows one configured action's records as a paged, pull-to-refresh list, with a filter popup and
 * tap-through to a web form. onCreate reads the action id, reminder index and title from the
 * intent extras and finds this action's entry in the stored "action_records_config" JSON. loadData
 * sends the shared filterParams map, plus page and rows, to "datalist/<actionId>" and appends the
 * returned rows to the adapter. initLoadData resets to page 1 and clears the list before any new
 * query. The filter popup is built on first open; its confirm button writes field values into
 * filterParams and restarts loading, so filters stay in force for refreshes and later pages.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapListResult;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.entity.ActionRecordPojo;
import com.dorleria.jgapp.entity.KeyValue;
import com.dorleria.jgapp.ui.adapter.ActionRecordsAdapter;
import com.dorleria.jgapp.ui.widget.DatePickerView;
import com.dorleria.jgapp.ui.widget.SingleChoiceView;
import com.dorleria.jgapp.ui.widget.loading.DropDownListView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ActionRecordActivity extends BaseActivity implements View.OnClickListener {
    private DropDownListView mDropDownListView;
    private ActionRecordsAdapter listAdapter;
    private TextView emptyTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PopupWindow popupWindow;
    private ImageButton filterBtn;

    /**
     * This action's entry from the stored config. It stays null when the lookup fails, and then
     * item taps and the filter button only show no_params.
     */
    private Map<String, Object> actionMap;
    private String reminderIndex, actionId, title;
    /**
     * Next page to request, starting at 1. It advances only when the server reports more pages.
     */
    private int page = 1;
    /**
     * One map is reused for every request. Paging keys are overwritten on each call, and filter
     * values stay until the next confirm overwrites them. No key is ever removed.
     */
    private final Map<String, String> filterParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_record);

        // Any failure while parsing leaves formType at -1, and the adapter is built with -1. This
        // covers missing extras, an action id absent from the config, or a non-Integer formType.
        int formType;
        // 获取参数
        try {
            Bundle extras = getIntent().getExtras();
            // When the extras carry no "id", the action id falls back to an empty string.
            actionId = extras.getString("id", "");
            reminderIndex = extras.getString("reminder_index");
            title = extras.getString("title");

            Map<String, Object> actionsMap = JsonUtils.parseObject(
                    AppUtils.getString_multi(this, "action_records_config", ""),
                    new TypeReference<Map<String, Object>>() {
                    }
            );

            // When the config has no entry for this id, actionMap becomes null and unboxing on the
            // next line throws into the catch. If only formType is bad, actionMap stays set.
            actionMap = (Map<String, Object>) actionsMap.get(actionId);
            formType = (int) actionMap.get("formType");
        } catch (Exception e) {
            e.printStackTrace();
            formType = -1;
        }

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);

        filterBtn = findViewById(R.id.btn_filter);
        filterBtn.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);

        // Pull-to-refresh restarts from page 1 and calls loadData directly, with the swipe spinner
        // as the only indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initLoadData(false);
            }
        });


        // 空的头部视图,点击位置需减一
        mDropDownListView = findViewById(R.id.dropdown_listview);
        mDropDownListView.addHeaderView(new View(this), null, false);

        emptyTv = findViewById(R.id.tv_empty);
        listAdapter = new ActionRecordsAdapter(this, formType);
        mDropDownListView.setAdapter(listAdapter);
        mDropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the first record gives list position 1 and adapter index 0.
                ActionRecordPojo item = listAdapter.getItem(position - 1);
                if (item == null) {
                    ToastUtils.toast(ActionRecordActivity.this, R.string.no_item);
                    return;
                }

                if (actionMap == null) {
                    ToastUtils.toast(ActionRecordActivity.this, R.string.no_params);
                    return;
                }

                // If building the params throws, no_params is shown and the web view is not opened.
                try {
                    String formKey = (String) actionMap.get("formKey");
                    // 流程模板接口配置
                    Map<String, Object> formMode = (Map<String, Object>) actionMap.get("formMode");
                    String url = (String) formMode.get("url");

                    // The parameter name comes from the config's formalParam and the value is the
                    // tapped record's id.
                    Map params = new HashMap<>();
                    params.put(formMode.get("formalParam"), item.getId());

                    String paramsString = AppUtils.getSearchProcessParams(formKey, url, params);
                    // The form parameters travel through the ParamsUtils instance, set just before
                    // the start. The bundle carries only the title.
                    ParamsUtils.getInstance().setParams(paramsString);
                } catch (Exception e) {
                    ToastUtils.toast(ActionRecordActivity.this, R.string.no_params);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                AppUtils.startActivity(ActionRecordActivity.this, bundle, WebViewActivity.class);
            }
        });

        mDropDownListView.setOnBottomListener(new DropDownListView.OnBottomListener() {
            @Override
            public void onBottom() {
                // Reaching the bottom fetches whatever page number is current, which the last
                // successful response advanced.
                loadData();
            }
        });

        // The first load goes through the list's own onBottom. Later reloads call loadData
        // directly.
        initLoadData(true);
    }

    /**
     * 分页起始数据
     */
    public void initLoadData(boolean isFirstLoad) {
        // Resetting the page and clearing rows before the request makes the response replace the
        // old list. Without this, its rows would be appended after stale ones.
        page = 1;
        listAdapter.clearAll();
        listAdapter.notifyDataSetChanged();

        // The empty text is hidden here and shown again in onFinish if the list is still empty.
        emptyTv.setVisibility(View.GONE);
        if (isFirstLoad) {
            mDropDownListView.onBottom();
        } else {
            loadData();
        }
    }

    /**
     * 加载当前页面的数据
     */
    public void loadData() {
        // The paging keys are rewritten on every call. reminderIndex is added only when the extras
        // supplied one.
        filterParams.put("rows", String.valueOf(Const.PAGE_SIZE));
        filterParams.put("page", String.valueOf(page));
        if (reminderIndex != null) {
            filterParams.put("reminderIndex", reminderIndex);
        }

        ApiClient.retrofit()
                .create(ApiStores.class)
                .getForComplex("datalist/" + actionId, filterParams)
                .enqueue(new ApiCallback<ComplexMapResult>(this, null) {
                    @Override
                    public void onSuccess(Response<ComplexMapResult> response) {
                        Map<String, Object> resultMap = response.body().getData();
                        // The page only advances when "last" is false. For example, page 1 returns
                        // last=false, page becomes 2, and the next scroll requests page 2. When
                        // last is true, setHasMore(false) stops further loads and page stays put.
                        boolean isLast = (boolean) resultMap.get("last");
                        List<ActionRecordPojo> resultList = JsonUtils.parseArray(
                                JsonUtils.toJson(resultMap.get("rows")), ActionRecordPojo.class);

                        if (isLast) {
                            mDropDownListView.setHasMore(false);
                        } else {
                            mDropDownListView.setHasMore(true);
                            page++;
                        }

                        // Rows are appended, never replaced here; replacement is done by
                        // initLoadData clearing first.
                        listAdapter.addAll(resultList);
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both the swipe spinner and the list's bottom-loading state are ended
                        // here. The empty text appears when the adapter still holds no rows, for
                        // example a filter with no matches.
                        swipeRefreshLayout.setRefreshing(false);
                        mDropDownListView.onBottomComplete();

                        if (listAdapter == null || listAdapter.getCount() == 0) {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: back closes the screen, and filter opens the popup.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_filter:
                showFilter();
                break;
        }
    }

    private void showFilter() {
        // Like item clicks, a missing entry or filter list for this action shows no_params.
        if (actionMap == null || actionMap.get("filterFields") == null) {
            ToastUtils.toast(this, R.string.no_params);
            return;
        }
        // 默认筛选选项
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.popup_records_config, null);

            final LinearLayout filterLayout = rootLayout.findViewById(R.id.layout_filter);

            // The field list is read again from the stored config under the same action id, not
            // taken from actionMap.
            List<Map> filterFields = (List<Map>) ((Map<String, Object>) JsonUtils.parseObject(
                    AppUtils.getString_multi(this, "action_records_config", ""),
                    new TypeReference<Map<String, Object>>() {
                    }
            ).get(actionId)).get("filterFields");

            for (Map f : filterFields) {
                // Each value view is tagged with the field's name so the confirm handler can find
                // it again with findViewWithTag. Type numbers other than 1 to 4 add no row.
                int type = (int) f.get("type");
                switch (type) {
                    case 1:
                        // 输入框
                        LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.config_input, null);
                        ((TextView) inputLayout.getChildAt(0)).setText((String) f.get("text"));
                        final EditText input = (EditText) inputLayout.getChildAt(1);
                        input.setTag((String) f.get("name"));
                        filterLayout.addView(inputLayout);
                        break;
                    case 2:
                        // 日期选择
                        LinearLayout dateLayout = (LinearLayout) inflater.inflate(R.layout.config_date, null);
                        ((TextView) dateLayout.getChildAt(0)).setText((String) f.get("text"));

                        final TextView date = (TextView) dateLayout.getChildAt(1);
                        date.setTag((String) f.get("name"));
                        filterLayout.addView(dateLayout);
                        break;
                    case 3:
                        // 单选
                        LinearLayout singleChoice = (LinearLayout) inflater.inflate(R.layout.config_single_choice, null);
                        ((TextView) singleChoice.getChildAt(0)).setText((String) f.get("text"));
                        final SingleChoiceView choiceView = (SingleChoiceView) singleChoice.getChildAt(1);
                        choiceView.setTag((String) f.get("name"));

                        // The field's "values" list is turned into KeyValue options through a JSON
                        // round-trip.
                        choiceView.setAll(JsonUtils.parseArray(JsonUtils.toJson(f.get("values")), KeyValue.class));
                        filterLayout.addView(singleChoice);
                        break;
                    case 4:
                        // 单选,选项从接口加载
                        LinearLayout parentChoice = (LinearLayout) inflater.inflate(R.layout.config_single_choice, null);
                        ((TextView) parentChoice.getChildAt(0)).setText((String) f.get("text"));
                        final SingleChoiceView parentItem = (SingleChoiceView) parentChoice.getChildAt(1);
                        parentItem.setTag((String) f.get("name"));

                        // The row is added before its options arrive; loadDynamicConfig fills it
                        // when the request succeeds.
                        filterLayout.addView(parentChoice);

                        // 请求网络加载选项
                        loadDynamicConfig(parentItem, (String) f.get("url"));

                        break;
                }
            }

            rootLayout.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walks the same field list and stores each field's current value under its
                    // name. An empty input stores an empty string instead of dropping the key.
                    for (Map f : filterFields) {
                        int fieldType = (int) f.get("type");
                        switch (fieldType) {
                            case 1:
                                final EditText input = filterLayout.findViewWithTag((String) f.get("name"));
                                filterParams.put((String) f.get("name"), input.getText().toString());
                                break;
                            case 2:
                                // Type 2 rows are read back as DatePickerView, so the config_date
                                // layout's second child must be one.
                                final DatePickerView date = filterLayout.findViewWithTag((String) f.get("name"));
                                filterParams.put((String) f.get("name"), date.getText().toString());
                                break;
                            case 3:
                            case 4:
                                final SingleChoiceView choiceView = filterLayout.findViewWithTag((String) f.get("name"));
                                filterParams.put((String) f.get("name"), choiceView.getValue());
                                break;

                        }
                    }

                    // The reload from page 1 makes the new filters take effect, and the popup is
                    // dismissed afterwards.
                    initLoadData(false);
                    popupWindow.dismiss();
                }
            });

            rootLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setTouchable(true);
            // Focusable lets the input rows take keyboard input. With outside touch and a
            // background drawable set, a tap outside dismisses the popup.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, whether by confirm, cancel or an outside tap, so
                    // the keyboard never stays up after the popup closes.
                    KeyboardUtils.hideSoftInput(ActionRecordActivity.this);
                }
            });
        }

        // The popup drops down anchored under the filter button.
        popupWindow.showAsDropDown(filterBtn);
    }

    /**
     * Requests the given url with no parameters and no loading text. On success, it replaces the
     * choice view's options with the returned maps converted to KeyValue.
     */
    public void loadDynamicConfig(final SingleChoiceView parentItem, String url) {
        Map<String, String> params = new HashMap<>();

        ApiClient.retrofit()
                .create(ApiStores.class)
                .getForComplexList(url, params)
                .enqueue(new ApiCallback<ComplexMapListResult>(this, null) {
                    @Override
                    public void onSuccess(Response<ComplexMapListResult> response) {
                        List<Map<String, Object>> data = response.body().getData();
                        parentItem.setAll(JsonUtils.parseArray(JsonUtils.toJson(data), KeyValue.class));
                    }
                });
    }

    /**
     * 收起键盘
     */
    private void hideKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
