package com.dorleria.jgapp.union.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapListResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.RemindPojo;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches reminder entries from "main/reminds" when constructed and shows them as grid tiles with
 * an icon, a title and a count, or shows an empty-state label. A tap on the "Personnel_WorkTask"
 * entry stores module parameters in ParamsUtils and opens WebViewActivity. Any other entry opens
 * ActionRecordActivity with its function id, reminder index and title. Repeated taps that the
 * fast-double-click check rejects are ignored.
 */
public class WorkReminderView extends FrameLayout {
    private final NestFullGridView remindGridView;
    private final TextView remindEmptyTv;

    public WorkReminderView(Context context) {
        this(context, null);
    }

    public WorkReminderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so inflating and the request always happen together at
     * creation.
     */
    public WorkReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.union_view_work_reminder, this);
        remindGridView = findViewById(R.id.grid_view_remind);
        remindEmptyTv = findViewById(R.id.tv_remind_empty);

        loadData();
    }

    private void loadData() {
        // Left empty, so the request carries no query parameters.
        Map<String, String> queryMap = new HashMap<>();

        ApiStores api = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapListResult> call = api.getForComplexList("main/reminds", queryMap);
        call.enqueue(new ApiCallback<ComplexMapListResult>(getContext(), null) {
            @Override
            public void onSuccess(Response<ComplexMapListResult> response) {
                // The response data is serialized back to JSON and parsed as an array, which turns
                // the generic list into typed RemindPojo objects.
                String dataStr = JsonUtils.toJson(response.body().getData());
                List<RemindPojo> remindPojoList = JsonUtils.parseArray(dataStr, RemindPojo.class);
                // A null or empty result shows the empty label and leaves the grid's adapter
                // untouched.
                if (remindPojoList != null && remindPojoList.size() > 0) {
                    remindEmptyTv.setVisibility(GONE);

                    remindGridView.setAdapter(new NestFullViewAdapter<RemindPojo>(R.layout.grid_item_reminds, remindPojoList) {
                        @Override
                        public void onBind(int pos, final RemindPojo pojo, NestFullViewHolder holder) {
                            // The icon is chosen by the entry's formKey through
                            // AppUtils.getImageResource.
                            holder.setBackgroundRes(R.id.image_action, AppUtils.getImageResource(pojo.getFormKey()));
                            holder.setText(R.id.tv_action, pojo.getTitle());
                            // Counts above 99 are capped for display: 150 shows "99+", while 99
                            // shows "99".
                            if (pojo.getCount() > 99)
                                holder.setText(R.id.tv_remind_count, "99+");
                            else
                                holder.setText(R.id.tv_remind_count, String.valueOf(pojo.getCount()));
                            holder.getItemView().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps that AppUtils.isFastDoubleClick rejects return early,
                                    // so a quick second tap does not open a second screen.
                                    if (AppUtils.isFastDoubleClick()) return;

                                    // The work-task entry is the only one routed to the web view.
                                    // Its parameters come from the GZRW module constant rather
                                    // than from the reminder itself.
                                    if ("Personnel_WorkTask".equals(pojo.getFormKey())) {
                                        // 查询参数
                                        ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZRW, null));
                                        // 打开web页
                                        Bundle args = new Bundle();
                                        args.putString("title", "工作任务");
                                        AppUtils.startActivity(getContext(), args, WebViewActivity.class);
                                    } else {
                                        // Every other entry passes its function id, reminder index
                                        // and title so the record screen can show that reminder's
                                        // list.
                                        Bundle args = new Bundle();
                                        args.putString("id", pojo.getFunctionId());
                                        args.putString("reminder_index", pojo.getReminderIndex());
                                        args.putString("title", pojo.getTitle());
                                        AppUtils.startActivity(getContext(), args, ActionRecordActivity.class);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    remindEmptyTv.setVisibility(VISIBLE);
                }
            }
        });
    }
}
