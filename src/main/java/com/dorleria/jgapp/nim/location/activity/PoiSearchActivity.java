/*
 * Lets the user pick a place. Text from the search box is sent as a Baidu SuggestionSearch request
 * limited to a city, and the returned suggestions fill a list. Tapping one finishes the activity
 * with RESULT_OK and an Intent holding name, address, latitude and longitude. The city comes from
 * the launching Intent's "city" extra, and a progress bar is visible while a request is pending.
 */
package com.dorleria.jgapp.nim.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.adapter.SuggestionPoiItemAdapter;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.List;

public class PoiSearchActivity extends UI {
    private MySearchView searchView;
    private ProgressBar progressBar;
    private SuggestionPoiItemAdapter adapter;
    private SuggestionSearch mSuggestionSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_search);

        setToolBar(R.id.toolbar, new NimToolBarOptions());

        Intent intent = getIntent();
        final String city = intent.getStringExtra("city");
        searchView = (MySearchView) findViewById(R.id.search_view);
        // Every editor action sends a request, not only the search key; the keyboard is hidden
        // just for IME_ACTION_SEARCH, and returning false keeps the default action handling.
        // mSuggestionSearch and progressBar are assigned later in onCreate, before any input can
        // arrive.
        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showKeyboard(false);
                }
                progressBar.setVisibility(View.VISIBLE);
                // An empty or missing city extra falls back to the fixed city name shown.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(searchView.getText())
                        .city(TextUtils.isEmpty(city) ? "南昌" : city)
                );

                return false;
            }
        });

        // 初始化搜索模块，注册事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {

                progressBar.setVisibility(View.GONE);

                // A null result or a null suggestion list is passed on as null, which refreshData
                // turns into an empty list.
                if (res == null || res.getAllSuggestions() == null) {
                    refreshData(null);
                } else {
                    refreshData(res.getAllSuggestions());
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ListView listView = (ListView) findViewById(R.id.list_view_poi);
        adapter = new SuggestionPoiItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo suggestionInfo = adapter.get(position);
                if (suggestionInfo == null) {
                    ToastUtils.toast(PoiSearchActivity.this, R.string.no_item);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("name", suggestionInfo.key);
                // City and district are joined with no separator, so city "A" and district "B"
                // give the address "AB".
                intent.putExtra("address", suggestionInfo.city + suggestionInfo.district);
                intent.putExtra("latitude", suggestionInfo.pt.latitude);
                intent.putExtra("longitude", suggestionInfo.pt.longitude);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * Replaces the adapter contents: it is always cleared first, filled only from a non-empty
     * list, then redrawn, so a null or empty list leaves it blank.
     */
    private void refreshData(List<SuggestionResult.SuggestionInfo> list) {
        adapter.clearAll();
        if (list != null && list.size() > 0) {
            adapter.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Releases the suggestion search created in onCreate.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
