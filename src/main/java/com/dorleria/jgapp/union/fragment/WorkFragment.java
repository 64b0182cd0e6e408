/*
 * Builds the work tab: an organisation name, three project shortcuts, a grid of the user's chosen
 * apps and a column of work cards. loadPermissionList runs once when the activity is created, and
 * again on return to foreground when a shared flag asks for it. It stores the permission list,
 * trims the saved app and card choices to what the permissions still allow, and its onFinish then
 * redraws the grid and cards from storage. The grid, cards and permissions pass between methods
 * only as stored JSON strings, so results from the screens opened for result just trigger a reload
 * from storage.
 */
package com.dorleria.jgapp.union.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.ComplexMapResult;
import com.dorleria.jgapp.api.OAListResult;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.constant.UCConst;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.fragment.BaseFragment;
import com.dorleria.jgapp.ui.widget.ScrollGridView;
import com.dorleria.jgapp.union.activity.ApprovalHomeActivity;
import com.dorleria.jgapp.union.activity.ProcessCreateActivity;
import com.dorleria.jgapp.union.activity.ProcessMenusActivity;
import com.dorleria.jgapp.union.activity.TaskActivity;
import com.dorleria.jgapp.union.activity.WorkCardActivity;
import com.dorleria.jgapp.union.adapter.HomeMenusAdapter;
import com.dorleria.jgapp.union.entity.UnionMenu;
import com.dorleria.jgapp.union.entity.UnionPermission;
import com.dorleria.jgapp.union.entity.WorkCard;
import com.dorleria.jgapp.union.widget.UnionMenuDialog;
import com.dorleria.jgapp.union.widget.WorkCardView;
import com.dorleria.jgapp.union.widget.WorkNoticeView;
import com.dorleria.jgapp.union.widget.WorkReminderView;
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
 * Handles clicks for the three project shortcuts and the two setting buttons; grid taps go through
 * a separate item listener set in onCreateView.
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled only by loadHomeMenus, whose last entry is always the appended "全部" item that the
     * grid click handler relies on.
     */
    private HomeMenusAdapter adapter;
    /**
     * Emptied and refilled by loadWorkCards; onResume looks up a card in it by tag.
     */
    private LinearLayout workCardLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.union_fragment_work, container, false);
        setStatusBar(view);

        // Shows a fixed placeholder name when no organisation has been stored under "auth_org".
        String org = AppUtils.getString(getActivity(), "auth_org", "示例组织");
        ((TextView) view.findViewById(R.id.tv_org_name)).setText(org);

        // 项目工具 - 顶部菜单
        view.findViewById(R.id.btn_project_approval).setOnClickListener(this);
        view.findViewById(R.id.btn_project_task).setOnClickListener(this);
        view.findViewById(R.id.btn_project_create).setOnClickListener(this);

        // 我的 - 应用列表
        view.findViewById(R.id.btn_action_setting).setOnClickListener(this);
        ScrollGridView gv = (ScrollGridView) view.findViewById(R.id.grid_view_my_actions);
        adapter = new HomeMenusAdapter(getActivity());
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Ignores rapid repeat taps so one double tap cannot open two screens.
            if (AppUtils.isFastDoubleClick()) {
                return;
            }
            UnionMenu menu = (UnionMenu) adapter.getItem(i);
            if (menu == null) {
                ToastUtils.toast(getActivity(), "暂无此项");
                return;
            }
            // loadHomeMenus always appends "全部" last, and that item has no id or url, so the last
            // position opens the full app list for result instead of being routed like a menu.
            if (i == adapter.getCount() - 1) {
                // "全部"
                Intent intent = new Intent(getActivity(), ProcessMenusActivity.class);
                startActivityForResult(intent, Const.REQUEST_CODE_CUSTOM_ACTIONS);
            } else {
                // Any other cell is a real saved menu and may still need a submenu choice before a
                // screen opens.
                goToActionRecord(menu);
            }
        });

        // 我的 - 工作卡片
        view.findViewById(R.id.btn_work_setting).setOnClickListener(this);
        // Cards are added here later by loadWorkCards, not in onCreateView.
        workCardLayout = (LinearLayout) view.findViewById(R.id.layout_work_card);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set adapter and workCardLayout, which the request's onFinish
        // uses.
        loadPermissionList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag lives in the ParamsUtils singleton, so another screen can ask for the project
        // card to reload when this one resumes.
        if (ParamsUtils.getInstance().isProjectCardNeedUpdated()) {
            // Deferred to the layout's message queue; the flag is cleared inside the task, so the
            // request is consumed even when no matching card is present.
            workCardLayout.post(() -> {
                ParamsUtils.getInstance().setProjectCardNeedUpdated(false);

                // loadWorkCards tags each card view with its code, so this finds the card whose
                // code is "Project".
                WorkCardView projectCard = workCardLayout.findViewWithTag("Project");
                if (projectCard != null) {
                    projectCard.loadBaseUrl();
                }
            });
        }
    }

    @Override
    public void onForeground() {
        super.onForeground();

        if (ParamsUtils.getInstance().isPermissionVersionNeedChecked()) {
            // Clearing the flag before the request means later foreground events skip the reload
            // until something sets the flag again.
            ParamsUtils.getInstance().setPermissionVersionNeedChecked(false);
            loadPermissionList();
        }
    }

    private void initConfig() {
        Map<String, String> params = new HashMap<>();
        // Called only from loadPermissionList's onFinish, and only when the stored app codes
        // contain "MANAGE".
        ApiClient.retrofit().create(ApiStores.class).getForComplex("main/datalistconfig", params).enqueue(new ApiCallback<ComplexMapResult>(getActivity(), "初始化...") {
            @Override
            public void onSuccess(Response<ComplexMapResult> response) {
                Map<String, Object> data = response.body().getData();
                try {
                    String origVer = AppUtils.getString_multi(getActivity(), "action_records_config_version", "");
                    String newVer = (String) data.get("version");
                    // Rewrites the cached config only when the server version differs; for example
                    // stored "3" and server "4" replaces both the config and the stored version,
                    // while equal versions leave them untouched. A first run compares against the
                    // default empty string.
                    if (!origVer.equals(newVer)) {
                        AppUtils.putString_multi(getActivity(), "action_records_config", JsonUtils.toJson(data.get("datalistconfig")));
                        AppUtils.putString_multi(getActivity(), "action_records_config_version", (String) data.get("version"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadPermissionList() {
        Map<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        // Sent with an empty parameter map; the full URL overrides the Retrofit base URL for this
        // call.
        Call<OAListResult> call = apiStores.postOAList("https://uc.oa-service.example/admin/roleApp/listPermission", params);
        call.enqueue(new ApiCallback<OAListResult>(getActivity(), "初始化...", true) {
            @Override
            public void onSuccess(Response<OAListResult> response) {
                // An empty body skips all storage updates, but onFinish still redraws from what is
                // already stored.
                if (response.body() == null) {
                    return;
                }
                try {
                    // The raw permission list is kept as JSON so loadWorkCards can build
                    // first-time default cards from it.
                    String list = JsonUtils.toJson(response.body().getResp());
                    AppUtils.putString(getActivity(), "union_permissions", list);

                    List<UnionMenu> newMenus = new ArrayList<>();
                    List<WorkCard> newCards = new ArrayList<>();
                    List<UnionPermission> permissions = JsonUtils.parseArray(list, UnionPermission.class);
                    if (permissions != null) {
                        StringBuilder appCodes = new StringBuilder();
                        // Each permission carries its apps and cards as JSON strings, which are
                        // merged across all permissions into newMenus and newCards.
                        for (UnionPermission permission : permissions) {
                            if (!TextUtils.isEmpty(permission.getApp())) {
                                newMenus.addAll(JsonUtils.parseArray(permission.getApp(), UnionMenu.class));
                            }
                            if (!TextUtils.isEmpty(permission.getCard())) {
                                newCards.addAll(JsonUtils.parseArray(permission.getCard(), WorkCard.class));
                            }
                            // Joins sources with commas without a leading separator, for example
                            // sources MANAGE then HR give "MANAGE,HR".
                            if (appCodes.length() != 0) {
                                appCodes.append(",");
                            }
                            appCodes.append(permission.getSource());
                        }
                        AppUtils.putString(getActivity(), "union_app_codes", appCodes.toString());
                    }

                    // Flattened so a saved menu still matches when it sits under a parent in the
                    // new tree.
                    List<UnionMenu> flatNewMenus = getFlatMenus(newMenus);

                    // 更新 - 我的 - 应用列表
                    String myMenuList = AppUtils.getString_multi(getActivity(), "union_my_menus", "");
                    if (!TextUtils.isEmpty(myMenuList)) {
                        List<UnionMenu> origMenus = JsonUtils.parseArray(myMenuList, UnionMenu.class);
                        if (origMenus != null && origMenus.size() > 0) {
                            List<UnionMenu> newMyMenus = new ArrayList<>();
                            // Keeps the user's saved order and drops menus no longer granted; for
                            // example saved A, B, C with the server now granting A and C (C nested
                            // under a parent) stores A, C. If nothing matches, an empty list is
                            // stored.
                            for (UnionMenu origMenu : origMenus) {
                                for (UnionMenu newMenu : flatNewMenus) {
                                    if (newMenu.getId().equals(origMenu.getId())) {
                                        // The new server object is stored, but it takes the saved
                                        // source, which decides later routing in goToActionRecord.
                                        newMenu.setSource(origMenu.getSource());
                                        newMyMenus.add(newMenu);
                                        break;
                                    }
                                }
                            }
                            AppUtils.putString_multi(getActivity(), "union_my_menus", JsonUtils.toJson(newMyMenus));
                        }
                    }

                    // 更新 - 我的 - 工作卡片
                    String myWorkCardList = AppUtils.getString_multi(getActivity(), "union_work_card", "");
                    if (!TextUtils.isEmpty(myWorkCardList)) {
                        List<WorkCard> origCards = JsonUtils.parseArray(myWorkCardList, WorkCard.class);
                        if (origCards != null && origCards.size() > 0) {
                            List<WorkCard> newMyCards = new ArrayList<>();
                            for (WorkCard origCard : origCards) {
                                // Entries with an empty source are kept without a match check, as
                                // the title cards built in loadWorkCards are.
                                if ("".equals(origCard.getSource())) {
                                    newMyCards.add(origCard);
                                    continue;
                                }

                                for (WorkCard newCard : newCards) {
                                    if (newCard.getCode().equals(origCard.getCode())) {
                                        // Stores the saved object rather than the server one, so
                                        // saved fields such as the isDefault display flag survive
                                        // the sync.
                                        newMyCards.add(origCard);
                                        break;
                                    }
                                }
                            }
                            AppUtils.putString_multi(getActivity(), "union_work_card", JsonUtils.toJson(newMyCards));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Redraws both sections from storage after the request has finished, which is why
                // these calls sit here and not in onSuccess.
                loadHomeMenus();
                loadWorkCards();
                // A substring check on the comma-joined codes written above.
                if (AppUtils.getString(getActivity(), "union_app_codes", "").contains("MANAGE")) {
                    initConfig();
                }
            }
        });
    }

    /**
     * Recursive: a menu with children opens a picker dialog, and the chosen child inherits the
     * parent's source before being routed the same way, so nesting of any depth ends at a leaf.
     */
    private void goToActionRecord(UnionMenu menu) {
        if (menu.getChildren() != null && menu.getChildren().size() > 0) {
            UnionMenuDialog dialog = new UnionMenuDialog(getActivity(), menu, data -> {
                data.setSource(menu.getSource());
                goToActionRecord(data);
            });
            dialog.show();
            return;
        }

        Bundle bundle = new Bundle();
        // Menus with source "MANAGE" open the native record list by id; every other source opens
        // the menu url in a web view, with the source passed along.
        if ("MANAGE".equals(menu.getSource())) {
            bundle.putString("id", menu.getId());
            bundle.putString("title", menu.getName());
            AppUtils.startActivity(getActivity(), bundle, ActionRecordActivity.class);
        } else {
            bundle.putString("path", menu.getUrl());
            bundle.putString("title", menu.getName());
            bundle.putString("source", menu.getSource());
            AppUtils.startActivity(getActivity(), bundle, WebViewActivity.class);
        }
    }

    /**
     * Depth-first, each parent before its own children; for example [P with children C1 and C2, Q]
     * gives [P, C1, C2, Q]. A null list gives null, and parents stay in the result.
     */
    private List<UnionMenu> getFlatMenus(List<UnionMenu> menus) {
        if (menus == null) {
            return null;
        }

        List<UnionMenu> result = new ArrayList<>();
        for (UnionMenu menu : menus) {
            result.add(menu);
            if (menu.getChildren() != null && menu.getChildren().size() > 0) {
                result.addAll(getFlatMenus(menu.getChildren()));
            }
        }
        return result;
    }

    /**
     * Reads saved menus only; a missing or unparsable value leaves an empty grid holding just
     * "全部".
     */
    private void loadHomeMenus() {
        List<UnionMenu> myMenus = null;
        try {
            String str = AppUtils.getString_multi(getActivity(), "union_my_menus", null);
            if (!TextUtils.isEmpty(str)) {
                myMenus = JsonUtils.parseArray(str, UnionMenu.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myMenus == null) {
            myMenus = new ArrayList<>();
        }

        // Caps saved apps at eleven so the grid holds at most twelve cells with "全部"; fifteen
        // saved menus show the first eleven, and position 11 then opens the full list.
        if (myMenus.size() > 11) {
            myMenus = myMenus.subList(0, 11);
        }

        // 增加"全部"
        UnionMenu item = new UnionMenu();
        // The random code only gives "全部" a unique code; it has no id or url.
        item.setCode(UUID.randomUUID().toString());
        item.setName("全部");
        myMenus.add(item);

        adapter.clearAll();
        adapter.addAll(myMenus);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every card view on each call, so card state held in the old views is dropped.
     */
    public void loadWorkCards() {
        workCardLayout.removeAllViews();

        // 默认显示已保存的卡片
        List<WorkCard> myWorkCards = null;
        try {
            String str = AppUtils.getString_multi(getActivity(), "union_work_card", null);
            if (!TextUtils.isEmpty(str)) {
                myWorkCards = JsonUtils.parseArray(str, WorkCard.class);
            }

            // 如果没有卡片，用权限中的卡片作为初始值
            if (myWorkCards == null || myWorkCards.size() == 0) {
                String permissions = AppUtils.getString(getActivity(), "union_permissions", null);
                if (!TextUtils.isEmpty(permissions)) {
                    List<UnionPermission> list = JsonUtils.parseArray(permissions, UnionPermission.class);
                    if (list != null && list.size() > 0) {
                        myWorkCards = new ArrayList<>();
                        for (UnionPermission permission : list) {
                            // 标题卡片
                            myWorkCards.add(new WorkCard(getWorkCardTitle(permission.getSource()), "card_title", true, ""));

                            List<WorkCard> cards = JsonUtils.parseArray(permission.getCard(), WorkCard.class);
                            if (cards != null && cards.size() > 0) {

                                for (WorkCard card : cards) {
                                    card.setSource(permission.getSource());
                                    myWorkCards.add(card);
                                }
                            }
                        }

                        // Saving the defaults means later calls take the saved path, and
                        // loadPermissionList's sync can trim them.
                        if (myWorkCards.size() != 0) {
                            AppUtils.putString_multi(getActivity(), "union_work_card", JsonUtils.toJson(myWorkCards));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myWorkCards == null) {
            return;
        }

        for (WorkCard workCard : myWorkCards) {
            // Only cards flagged default are drawn; the others stay in storage.
            if (!workCard.isDefault()) {
                continue;
            }

            View view = null;
            // The card code picks the view type; title cards get a 12dp top margin, two codes have
            // dedicated views, and any other code gets a generic WorkCardView built from the card.
            if ("card_title".equals(workCard.getCode())) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = SizeUtils.dp2px(12);
                view = LayoutInflater.from(getActivity()).inflate(R.layout.union_list_item_work_card_title, null);
                view.setTag(workCard.getCode());
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
                tvTitle.setText(workCard.getName());
                workCardLayout.addView(view, params);
            } else if ("publicDoc".equals(workCard.getCode())) {
                // 公文通知
                view = new WorkNoticeView(getActivity());
                view.setTag(workCard.getCode());
                workCardLayout.addView(view);
            } else if ("reminder".equals(workCard.getCode())) {
                // 温馨提醒
                view = new WorkReminderView(getActivity());
                view.setTag(workCard.getCode());
                workCardLayout.addView(view);
            } else {
                view = new WorkCardView(getActivity(), workCard);
                view.setTag(workCard.getCode());
                workCardLayout.addView(view);
            }
        }
    }

    /**
     * Maps a permission source to a localised title; an unlisted source gives an empty title.
     */
    public String getWorkCardTitle(String source) {
        switch (source) {
            case "MANAGE":
                return getString(R.string.work_type_manage);
            case "HR":
                return getString(R.string.work_type_hr);
            case "PROJECT":
                return getString(R.string.work_type_project);
            default:
                return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing, so only RESULT_OK reloads from storage.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Both the app editor and the "全部" tap use this request code, so either one reloads the
        // grid.
        if (requestCode == Const.REQUEST_CODE_CUSTOM_ACTIONS) {
            // 更换应用后刷新列表
            loadHomeMenus();
        } else if (requestCode == UCConst.REQUEST_CODE_WORK_CARD) {
            // 更换工作卡片后刷新列表
            loadWorkCards();
        }
    }

    @Override
    public void onClick(View view) {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_action_setting:
                Bundle bundle = new Bundle();
                // Opens the same app list as the "全部" cell but in edit mode.
                bundle.putBoolean("is_edit_mode", true);
                Intent intent = new Intent(getActivity(), ProcessMenusActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, Const.REQUEST_CODE_CUSTOM_ACTIONS);
                break;
            case R.id.btn_work_setting:
                // Its RESULT_OK reloads the cards through onActivityResult.
                startActivityForResult(new Intent(getActivity(), WorkCardActivity.class), UCConst.REQUEST_CODE_WORK_CARD);
                break;
            case R.id.btn_project_approval:
                startActivity(new Intent(getActivity(), ApprovalHomeActivity.class));
                break;
            case R.id.btn_project_task:
                startActivity(new Intent(getActivity(), TaskActivity.class));
                break;
            case R.id.btn_project_create:
                startActivity(new Intent(getActivity(), ProcessCreateActivity.class));
                break;
            default:
                break;
        }
    }
}
