/*
 * Shows the first five notices from "main/docs" in a nested list, or an empty-state label when
 * none come back. The request starts in the constructor, so building the view is enough to load
 * it. Each row shows a title and a "name | day" line, and the first row is marked new. Tapping a
 * row stores process parameters in the ParamsUtils singleton and then opens WebViewActivity with
 * only a title, so the row's identity reaches that screen through the stored parameters. The
 * view-all link opens NoticeActivity.
 */
package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.entity.NoticePojo;
import com.dorleria.jgapp.ui.activity.NoticeActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.nest.NestFullListView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WorkNoticeView extends FrameLayout {
    private final NestFullListView noticeListView;
    private final TextView noticeEmptyTv;

    public WorkNoticeView(Context context) {
        this(context, null);
    }

    public WorkNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every way of creating the view inflates the layout
     * and starts loading.
     */
    public WorkNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.union_view_work_notice, this);
        noticeListView = findViewById(R.id.list_view_notice);
        noticeEmptyTv = findViewById(R.id.tv_notice_empty);

        // The full notice screen opens with no extras.
        findViewById(R.id.tv_all).setOnClickListener(v -> AppUtils.startActivity(context, null, NoticeActivity.class));

        loadData();
    }

    /**
     * Requests page 1 with 5 rows. The response data is a map: notices sit under list.rows, while
     * formKey and formMode sit at the top level and are shared by every row's click handler.
     */
    private void loadData() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("rows", "5");
        queryMap.put("page", "1");

        ApiStores api = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapResult> call = api.getForComplex("main/docs", queryMap);
        call.enqueue(new ApiCallback<ComplexMapResult>(getContext(), null) {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                final Map data = (Map) response.body().getData();
                Map list = (Map) data.get("list");
                String rowsStr = JsonUtils.toJson(list.get("rows"));
                // The JSON round trip converts the generic rows into typed NoticePojo objects.
                List<NoticePojo> noticePojoList = JsonUtils.parseArray(rowsStr, NoticePojo.class);
                // A null or empty result shows the empty label and leaves the list's adapter as it
                // was.
                if (noticePojoList != null && noticePojoList.size() > 0) {
                    noticeEmptyTv.setVisibility(GONE);

                    noticeListView.setAdapter(new NestFullViewAdapter<NoticePojo>(R.layout.list_item_notice, noticePojoList) {
                        @Override
                        public void onBind(int pos, final NoticePojo pojo, NestFullViewHolder holder) {
                            holder.setText(R.id.tv_title, pojo.getTitle());
                            // With no date, the date line is cleared entirely, so the author name
                            // is not shown either.
                            if (TextUtils.isEmpty(pojo.getDate()))
                                holder.setText(R.id.tv_date, null);
                            else {
                                try {
                                    // A value in "yyyy-MM-dd HH:mm:ss" form is cut down to its
                                    // "yyyy-MM-dd" part. If parsing or formatting throws, the raw
                                    // string is shown after the name instead.
                                    Date date = TimeUtils.string2Date(pojo.getDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA));
                                    String day = TimeUtils.date2String(date, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                                    holder.setText(R.id.tv_date, pojo.getName() + " | " + day);
                                } catch (Exception e) {
                                    holder.setText(R.id.tv_date, pojo.getName() + " | " + pojo.getDate());
                                }
                            }
                            // Only row 0 makes tv_new visible; the other rows keep whatever
                            // visibility the item layout gives it.
                            if (pos == 0) {
                                holder.getView(R.id.tv_new).setVisibility(VISIBLE);
                            }

                            holder.getItemView().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The parameter map is keyed by the response's
                                        // formMode.formalParam with the notice id as its value.
                                        // AppUtils.getSearchProcessParams combines it with formKey
                                        // and the form URL into the string saved in ParamsUtils.
                                        String formKey = (String) data.get("formKey");
                                        Map formMode = (Map) data.get("formMode");
                                        String url = (String) formMode.get("url");
                                        Map params = new HashMap();
                                        params.put(formMode.get("formalParam"), pojo.getId());
                                        String result = AppUtils.getSearchProcessParams(formKey, url, params);
                                        //结构数据使用
                                        ParamsUtils.getInstance().setParams(result);
                                    } catch (Exception e) {
                                    }

                                    Bundle args = new Bundle();
                                    args.putString("title", "通知发文");
                                    AppUtils.startActivity(getContext(), args, WebViewActivity.class);
                                }
                            });
                        }
                    });
                } else {
                    noticeEmptyTv.setVisibility(VISIBLE);
                }
            }
        });
    }
}
