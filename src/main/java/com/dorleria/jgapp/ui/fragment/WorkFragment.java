/*
 * Builds the work home screen: a scroll view whose header tint and title bar change with the
 * scroll offset, a grid of the user's pinned actions, a grid of reminders with counts, a
 * pending-count badge, and buttons that open process lists and web modules. On creation it sends
 * four asynchronous requests. Menus, workflows and data-list configuration are cached in
 * preferences and rewritten only when the server's version string differs from the stored one. The
 * pinned grid is rebuilt from preferences after the menus request finishes and again when the
 * customization screen returns OK. The pending count is fetched in onResume, and only while this
 * page is the current one in MainActivity.
 */
package com.dorleria.jgapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.api.ComplexMapListResult;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.entity.RemindPojo;
import com.dorleria.jgapp.ui.activity.ActionCustomActivity;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.AddProcessActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.MyProcessActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.adapter.CustomActionsAdapter;
import com.dorleria.jgapp.ui.widget.ObservableScrollView;
import com.dorleria.jgapp.ui.widget.ScrollGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.ui.widget.nest.NestFullListView;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewAdapter;
import com.dorleria.jgapp.ui.widget.nest.NestFullViewHolder;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the click listener for the fixed buttons registered in onCreateView; the pinned-action
 * grid and the reminder items use their own listeners.
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Shown while the scroll offset is at most half of commonActionsHeight; titleBar2 replaces it
     * beyond that.
     */
    private View titleBar1;
    private View titleBar2;
    /**
     * Overlay behind the title bar whose tint alpha is recomputed on every scroll change.
     */
    private View titleBarCover;
    /**
     * Overlay over the common-actions block; its height is set to commonActionsHeight once layout
     * has measured that block.
     */
    private View commonActionsCover;
    /**
     * Zero until the first global layout pass measures the block; scroll thresholds use half of
     * it, computed with integer division.
     */
    private int commonActionsHeight;
    /**
     * Last offset reported by the scroll listener; the snap handler reads this field rather than
     * asking the view.
     */
    private int scrollY;
    /**
     * Holds the count text; waitingCountTv1 below is only shown or hidden, and both become visible
     * together when the count is above zero.
     */
    private TextView waitingCountTv2;
    private View waitingCountTv1;
    /**
     * Shared by the grid click listener and initMyActions; its last item is the "全部" entry that
     * opens customization.
     */
    private CustomActionsAdapter adapter;
    private NestFullListView noticeListView;
    private TextView noticeEmptyTv;
    /**
     * Filled by initReminds; remindEmptyTv is shown instead when the reminder list is null or
     * empty.
     */
    private NestFullGridView remindGridView;
    private TextView remindEmptyTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views, then starts the loaders; the view is returned at once and
        // the grids fill in as responses arrive.
        View view = inflater.inflate(R.layout.fragment_work, container, false);

        setStatusBar(view);

        titleBar1 = view.findViewById(R.id.layout_title_bar_1);
        titleBar2 = view.findViewById(R.id.layout_title_bar_2);
        titleBarCover = view.findViewById(R.id.view_title_bar_cover);
        commonActionsCover = view.findViewById(R.id.view_common_actions_cover);
        waitingCountTv1 = view.findViewById(R.id.tv_my_waiting_work_count_1);
        waitingCountTv2 = view.findViewById(R.id.tv_my_waiting_work_count_2);
        // Each of these buttons routes to onClick, where both buttons of a pair lead to the same
        // screen.
        view.findViewById(R.id.btn_my_waiting_work_1).setOnClickListener(this);
        view.findViewById(R.id.btn_my_waiting_work_2).setOnClickListener(this);
        view.findViewById(R.id.btn_my_started_work_1).setOnClickListener(this);
        view.findViewById(R.id.btn_my_started_work_2).setOnClickListener(this);
        view.findViewById(R.id.btn_create_process_1).setOnClickListener(this);
        view.findViewById(R.id.btn_create_process_2).setOnClickListener(this);
        view.findViewById(R.id.btn_qd).setOnClickListener(this);
        view.findViewById(R.id.btn_kqdk).setOnClickListener(this);
        view.findViewById(R.id.btn_gzbg).setOnClickListener(this);
        view.findViewById(R.id.btn_gzrw).setOnClickListener(this);
        // 获取登录用户的组织名
        ((TextView) view.findViewById(R.id.tv_org_name)).setText(AppUtils.getString(getActivity(), "auth_org", "示例机构"));
        // 滑动信息
        final ObservableScrollView scrollView = view.findViewById(R.id.scroll_view_observable);
        // The block has no height before layout, so measuring and installing the scroll and touch
        // listeners wait for the first global layout pass.
        final RelativeLayout commonActionsLayout = view.findViewById(R.id.layout_common_actions);
        commonActionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the setup run once rather than on every later
                // layout pass.
                commonActionsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                commonActionsHeight = commonActionsLayout.getHeight();
                // Giving the cover the block's exact height lets it tint the whole block.
                ViewGroup.LayoutParams layoutParams = commonActionsCover.getLayoutParams();
                layoutParams.height = commonActionsHeight;
                commonActionsCover.setLayoutParams(layoutParams);
                scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int scrollY) {
                        // Saved for the snap handler, which checks this value once scrolling has
                        // stopped.
                        WorkFragment.this.scrollY = scrollY;
                        // At the top (or overscrolled upward) both covers are cleared and the
                        // first title bar is shown.
                        if (scrollY <= 0) {
                            titleBarCover.setBackgroundResource(android.R.color.transparent);
                            commonActionsCover.setBackgroundResource(android.R.color.transparent);
                            titleBar1.setVisibility(View.VISIBLE);
                            titleBar2.setVisibility(View.GONE);
                        } else if (scrollY > 0 && scrollY <= commonActionsHeight / 2) {
                            float alpha = (float)scrollY / (commonActionsHeight / 2) * 255;
                            titleBarCover.setBackgroundColor(Color.argb((int)alpha, 0x26, 0x86, 0xff));
                            alpha = (float)scrollY / commonActionsHeight * 255;
                            commonActionsCover.setBackgroundColor(Color.argb((int)alpha, 0x26, 0x86, 0xff));
                            titleBar1.setVisibility(View.VISIBLE);
                            titleBar2.setVisibility(View.GONE);
                        } else if (scrollY > commonActionsHeight / 2 && scrollY <= commonActionsHeight) {
                            float alpha = (1 - (float)scrollY / (commonActionsHeight / 2)) * 255;
                            titleBarCover.setBackgroundColor(Color.argb((int)alpha, 0x26, 0x86, 0xff));
                            alpha = (float)scrollY / commonActionsHeight * 255;
                            commonActionsCover.setBackgroundColor(Color.argb((int)alpha, 0x26, 0x86, 0xff));
                            titleBar1.setVisibility(View.GONE);
                            titleBar2.setVisibility(View.VISIBLE);
                        } else {
                            titleBarCover.setBackgroundResource(android.R.color.transparent);
                            commonActionsCover.setBackgroundResource(android.R.color.transparent);
                            titleBar1.setVisibility(View.GONE);
                            titleBar2.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Detects when scrolling settles after the finger lifts, then snaps the view to
                // either the top or the block's bottom edge.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    // Scroll position at the previous poll; an unchanged value means the scroll
                    // has stopped.
                    private int lastY = 0;
                    // Message code for the polling messages; the handler ignores messages with any
                    // other code.
                    private int touchEventId = -9983761;
                    // Created inside onGlobalLayout, so the no-argument Handler binds to the main
                    // thread's looper and its messages run on the UI thread.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == touchEventId) {
                                // Two equal samples taken at least 5 ms apart are treated as the
                                // scroll having stopped.
                                if (lastY == scrollView.getScrollY()) {
                                    // 滑动停止后吸附到顶部或常用操作底部
                                    if (scrollY > 0 && scrollY <= commonActionsHeight / 2) {
                                        // Posting defers the smooth scroll until after the handler
                                        // returns, so it does not run inside the current message.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, 0);
                                            }
                                        });
                                    } else if (scrollY > commonActionsHeight / 2 && scrollY <= commonActionsHeight) {
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, commonActionsHeight);
                                            }
                                        });
                                    }
                                } else {
                                    // Still moving: polls again in 5 ms and records the current
                                    // position for the next comparison.
                                    handler.sendEmptyMessageDelayed(touchEventId, 5);
                                    lastY = scrollView.getScrollY();
                                }
                            }
                        }
                    };

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Polling starts 20 ms after the finger lifts, which covers flings that
                        // keep scrolling after release.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            handler.sendEmptyMessageDelayed(touchEventId, 20);
                        }
                        // Returning false leaves normal touch and fling handling to the scroll
                        // view.
                        return false;
                    }
                });
            }
        });
        // 常用操作
        ScrollGridView allActionsGridView = view.findViewById(R.id.grid_view_my_actions);
        // The adapter field is assigned in the same statement so the click listener below and
        // initMyActions share it.
        allActionsGridView.setAdapter(adapter = new CustomActionsAdapter(getActivity()));
        allActionsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps in quick succession are ignored.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                ActionPojo actionPojo = (ActionPojo) adapter.getItem(position);
                if (actionPojo == null) {
                    ToastUtils.toast(getActivity(), "暂无此项");
                } else {
                    // The last position always holds the "全部" entry added by initMyActions; its
                    // result comes back through onActivityResult under
                    // REQUEST_CODE_CUSTOM_ACTIONS.
                    if (position == adapter.getCount() - 1) {
                        startActivityForResult(new Intent(getActivity(), ActionCustomActivity.class), Const.REQUEST_CODE_CUSTOM_ACTIONS);
                    } else {
                        // Any other pinned action opens its record list, keyed by the action's id
                        // and titled with its text.
                        Bundle bd = new Bundle();
                        bd.putString("id", actionPojo.getId());
                        bd.putString("title", actionPojo.getText());
                        AppUtils.startActivity(getActivity(), bd, ActionRecordActivity.class);
                    }
                }
            }
        });
        // 通知
        noticeListView = view.findViewById(R.id.list_view_notice);
        noticeEmptyTv = view.findViewById(R.id.tv_notice_empty);
        // 提醒
        remindGridView = view.findViewById(R.id.grid_view_remind);
        remindEmptyTv = view.findViewById(R.id.tv_remind_empty);
        // 自定义EmptyView的高度
        resetHeight(noticeEmptyTv);
        resetHeight(remindEmptyTv);

        // 初始化所有功能
        initAllActions();
        // 流程操作
        initWorkflowActions();
        // 档案明细数据配置
        initConfig();
        // 提醒事宜
        initReminds();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity; the badge is refreshed only when
        // the work page is the current one.
        if (Const.PAGE_INDEX_WORK == ((MainActivity)getActivity()).getCurPageIndex()) {
            // 待办数量提醒
            initWaitingCount();
        }
    }

    /**
     * 根据屏幕宽度重置EmptyView的高度
     */
    private void resetHeight(View emptyView) {
        // Height is (screen width - 10 * 3dp) / 4 with integer division; for example, 1080 px wide
        // at 3x density gives (1080 - 90) / 4 = 247.
        int width = ScreenUtils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = (width - SizeUtils.dp2px(3) * 10) / 4;
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * 加载所有常用操作
     */
    public void initAllActions() {
        // Fetches the full menu tree. When its version differs from the stored one, the saved pins
        // are reduced to those still present, and the new tree is stored with those entries
        // checked. The pinned grid is rebuilt afterwards in either case.
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapResult> call = apiStores.getForComplex("main/menus", params);
        call.enqueue(new ApiCallback<ComplexMapResult>(getActivity(), "正在初始化...") {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                // Reads response.body() without a null check, so this relies on a non-null body
                // reaching onSuccess.
                Map<String, Object> map = response.body().getData();
                String originalVersion = AppUtils.getString(getActivity(), "all_actions_version", "");
                String remoteVersion = (String) map.get("version");
                // A null remote version also counts as a change, because equals(null) returns
                // false.
                if (!originalVersion.equals(remoteVersion)) {
                    // 初始化全部操作
                    List<ActionPojo> originalActions = JsonUtils.parseArray(AppUtils.getString(getActivity(), "my_actions", ""), ActionPojo.class);
                    List<ActionPojo> remoteActions = JsonUtils.parseArray(JsonUtils.toJson(map.get("menus")), ActionPojo.class);
                    List<ActionPojo> myActions = new ArrayList<>();
                    // If either list fails to parse, myActions stays empty and the saved pins are
                    // replaced by an empty list.
                    if (originalActions != null && remoteActions != null) {
                        // 标记仍存在的我的操作
                        for (ActionPojo originalPojo : originalActions) {
                            for (ActionPojo remotePojo : remoteActions) {
                                if (remotePojo.getChildren() != null) {
                                    for (ActionPojo childPojo : remotePojo.getChildren()) {
                                        if (originalPojo.getId().equals(childPojo.getId())) {
                                            // Marks the child in the remote tree, so the stored
                                            // all_actions records which entries are currently
                                            // pinned.
                                            childPojo.setChecked(true);
                                            myActions.add(originalPojo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 保存我的操作
                    AppUtils.putString(getActivity(), "my_actions", JsonUtils.toJson(myActions));
                    // 保存所有操作
                    AppUtils.putString(getActivity(), "all_actions_version", (String) map.get("version"));
                    AppUtils.putString(getActivity(), "all_actions", JsonUtils.toJson(remoteActions));
                }
            }

            // Rebuilding in onFinish instead of onSuccess fills the grid from stored data even
            // when the version matched and nothing was rewritten.
            @Override
            public void onFinish() {
                super.onFinish();
                // 加载我的常用操作
                initMyActions();
            }
        });
    }

    /**
     * 加载常用操作
     */
    private void initMyActions() {
        // 初始化常用操作
        List<ActionPojo> myActions = null;
        // A null or empty string leaves myActions null, and the list then falls back to an empty
        // one.
        String myActionsJson = AppUtils.getString(getActivity(), "my_actions", null);
        if (!TextUtils.isEmpty(myActionsJson)) {
            myActions = JsonUtils.parseArray(myActionsJson, ActionPojo.class);
        }
        if (myActions == null) {
            myActions = new ArrayList<>();
        }
        // 最多为12项
        if (myActions.size() > 11) {
            myActions = myActions.subList(0, 11);
        }
        // 添加“全部”按钮
        ActionPojo allActionPojo = new ActionPojo();
        // The "全部" entry gets a new random id on every call, and its position, not its id, is what
        // the click listener checks.
        allActionPojo.setId(UUID.randomUUID().toString());
        allActionPojo.setText("全部");
        myActions.add(allActionPojo);
        // Clearing first means repeated calls, such as after customization, replace the list
        // instead of appending to it.
        adapter.clearAll();
        adapter.addAll(myActions);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载工作流操作
     */
    public void initWorkflowActions() {
        // Caches the workflow list under its version. Unlike initAllActions, it stores the version
        // before the list.
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapResult> call = apiStores.getForComplex("main/workflows", params);
        call.enqueue(new ApiCallback<ComplexMapResult>(getActivity(), null) {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                Map<String, Object> map = response.body().getData();
                String originalVersion = AppUtils.getString(getActivity(), "workflow_actions_version", "");
                String remoteVersion = (String) map.get("version");
                if (!originalVersion.equals(remoteVersion)) {
                    // 保存工作流程操作
                    AppUtils.putString(getActivity(), "workflow_actions_version", (String) map.get("version"));
                    AppUtils.putString(getActivity(), "workflow_actions", JsonUtils.toJson(map.get("workflows")));
                }
            }
        });
    }

    /**
     * 加载明细数据配置
     */
    private void initConfig() {
        // Caches the data-list configuration by version, using the _multi variants of AppUtils
        // storage for both the read and the writes.
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapResult> call = apiStores.getForComplex("main/datalistconfig", params);
        call.enqueue(new ApiCallback<ComplexMapResult>(getActivity(), null) {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                Map<String, Object> map = response.body().getData();
                String originalVersion = AppUtils.getString_multi(getActivity(), "action_records_config_version", "");
                String remoteVersion = (String) map.get("version");
                if (!originalVersion.equals(remoteVersion)) {
                    // 保存档案明细数据配置
                    AppUtils.putString_multi(getActivity(), "action_records_config", JsonUtils.toJson(map.get("datalistconfig")));
                    AppUtils.putString_multi(getActivity(), "action_records_config_version", (String) map.get("version"));
                }
            }
        });
    }

    /**
     * 加载提醒计数
     */
    private void initReminds() {
        // Loads the reminders and binds one grid cell per reminder. A null or empty list shows
        // remindEmptyTv instead and leaves the grid's adapter unchanged.
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<ComplexMapListResult> call = apiStores.getForComplexList("main/reminds", params);
        call.enqueue(new ApiCallback<ComplexMapListResult>(getActivity(), null) {
            @Override
            public void onSuccess(Response<ComplexMapListResult> response) {
                // The data is converted to JSON and parsed back so that each map becomes a typed
                // RemindPojo.
                List<RemindPojo> remindPojoList = JsonUtils.parseArray(JsonUtils.toJson(response.body().getData()), RemindPojo.class);

                if (remindPojoList != null && remindPojoList.size() > 0) {
                    remindEmptyTv.setVisibility(View.GONE);
                    remindGridView.setAdapter(new NestFullViewAdapter<RemindPojo>(R.layout.grid_item_reminds, remindPojoList) {
                        @Override
                        public void onBind(int pos, final RemindPojo itemData, NestFullViewHolder holder) {
                            // The icon is chosen by AppUtils.getImageResource from the reminder's
                            // form key.
                            holder.setBackgroundRes(R.id.image_action, AppUtils.getImageResource(itemData.getFormKey()));
                            holder.setText(R.id.tv_action, itemData.getTitle());
                            // Counts above 99 are capped: 150 shows "99+", and 42 shows "42".
                            if (itemData.getCount() > 99) {
                                holder.setText(R.id.tv_remind_count, "99+");
                            } else {
                                holder.setText(R.id.tv_remind_count, String.valueOf(itemData.getCount()));
                            }
                            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtils.isFastDoubleClick()) {
                                        return;
                                    }
                                    // This one form key opens the web module through
                                    // WebViewActivity, with its parameters placed in the
                                    // ParamsUtils singleton before the start. Every other reminder
                                    // opens ActionRecordActivity with its function id, reminder
                                    // index and title.
                                    if ("Personnel_WorkTask".equals(itemData.getFormKey())) {
                                        ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZRW, null));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", "工作任务");
                                        AppUtils.startActivity(getActivity(), bundle, WebViewActivity.class);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", itemData.getFunctionId());
                                        bundle.putString("reminder_index", itemData.getReminderIndex());
                                        bundle.putString("title", itemData.getTitle());
                                        AppUtils.startActivity(getActivity(), bundle, ActionRecordActivity.class);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    remindEmptyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 加载待办数量
     */
    private void initWaitingCount() {
        // Fetches the pending-work count as a string. A value above zero shows both badges with
        // the capped text, and zero or less hides them.
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        Call<CommonResult> call = apiStores.getForSimple("workflow/backlog/count", params);
        call.enqueue(new ApiCallback<CommonResult>(getActivity(), null) {
            @Override
            public void onSuccess(Response<CommonResult> response) {
                try {
                    // A null or non-numeric value throws NumberFormatException, which is caught
                    // below and leaves the badges in their previous state.
                    int count = Integer.parseInt(response.body().getData());
                    if (count > 0) {
                        waitingCountTv1.setVisibility(View.VISIBLE);
                        waitingCountTv2.setVisibility(View.VISIBLE);
                        if (count > 99) {
                            waitingCountTv2.setText("99+");
                        } else {
                            waitingCountTv2.setText(String.valueOf(count));
                        }
                    } else {
                        waitingCountTv1.setVisibility(View.GONE);
                        waitingCountTv2.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException ignore) {

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the customization screen reloads the pinned grid from
        // preferences.
        if (requestCode == Const.REQUEST_CODE_CUSTOM_ACTIONS && resultCode == Activity.RESULT_OK) {
            // 我的常用操作
            initMyActions();
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the same fast-double-click guard as the grids, so a quick second tap does not open
        // a second screen.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        Bundle bd = null;
        switch (v.getId()) {
            case R.id.btn_my_waiting_work_1:
            case R.id.btn_my_waiting_work_2:
                bd = new Bundle();
                // Both process-list buttons open MyProcessActivity; only the my_process_type value
                // in the bundle differs.
                bd.putInt("my_process_type", Const.MY_PROCESS_TYPE_WAITING);
                AppUtils.startActivity(getActivity(), bd, MyProcessActivity.class);
                break;

            case R.id.btn_my_started_work_1:
            case R.id.btn_my_started_work_2:
                bd = new Bundle();
                bd.putInt("my_process_type", Const.MY_PROCESS_TYPE_STARTED);
                AppUtils.startActivity(getActivity(), bd, MyProcessActivity.class);
                break;

            case R.id.btn_create_process_1:
            case R.id.btn_create_process_2:
                AppUtils.startActivity(getActivity(), null, AddProcessActivity.class);
                break;

            case R.id.btn_qd:
                // Each web-module button sets its module's parameters on the ParamsUtils singleton
                // before starting WebViewActivity, and passes only the page title in the bundle.
                ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_QD, null));
                bd = new Bundle();
                bd.putString("title", "签到");
                AppUtils.startActivity(getActivity(), bd, WebViewActivity.class);
                break;

            case R.id.btn_kqdk:
                ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_KQ, null));
                bd = new Bundle();
                bd.putString("title", "考勤打卡");
                AppUtils.startActivity(getActivity(), bd, WebViewActivity.class);
                break;

            case R.id.btn_gzbg:
                ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZBG, null));
                bd = new Bundle();
                bd.putString("title", "工作报告");
                AppUtils.startActivity(getActivity(), bd, WebViewActivity.class);
                break;

            case R.id.btn_gzrw:
                ParamsUtils.getInstance().setParams(AppUtils.getAppModuleParams(Const.MODULE_TYPE_GZRW, null));
                bd = new Bundle();
                bd.putString("title", "工作任务");
                AppUtils.startActivity(getActivity(), bd, WebViewActivity.class);
                break;
        }
    }
}
