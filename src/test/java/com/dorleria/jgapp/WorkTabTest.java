/*
 * Robolectric tests for the work tab of MainActivity and the screens it opens: customizing my
 * actions, action records with filters and paging, starting a new process, my processes and
 * notices, along with the rules for stored action lists and their versions. setUp starts and
 * resets StubServer and clears the ParamsUtils params. openWorkTab logs in, selects the tab and
 * waits until the three version keys written by the tab's syncs read 3, 2 and 5. The rule tests
 * pre-store keys before that wait to set up their cases. Screens are reached through
 * TestApp.click, which returns the intent started, and TestApp.start, which builds the activity
 * from it. Web screens are checked through the JSON params they leave in ParamsUtils, read by
 * params(). The remaining helpers walk view trees or list adapters to collect texts by view id.
 */
package com.dorleria.jgapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.dorleria.jgapp.entity.ActionPojo;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.ActionCustomActivity;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.AddProcessActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.MyProcessActivity;
import com.dorleria.jgapp.ui.activity.NoticeActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.fragment.WorkFragment;
import com.dorleria.jgapp.ui.widget.NavigationTopBar;
import com.dorleria.jgapp.ui.widget.SingleChoiceView;
import com.dorleria.jgapp.ui.widget.loading.DropDownListView;
import com.dorleria.jgapp.ui.widget.nest.NestFullGridView;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dorleria.jgapp.TestApp.click;
import static com.dorleria.jgapp.TestApp.passClickGuard;
import static com.dorleria.jgapp.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work tab (union_use_new false) and its screens, run against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {

    /**
     * Set by openWorkTab; the notices test logs in without assigning it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started, then reset, so request logs and data start the same in every test.
        StubServer.start();
        StubServer.reset();
        // Clearing the params stops a value left by an earlier test from satisfying this test's
        // params() checks.
        ParamsUtils.getInstance().setParams(null);
    }

    /** Logs in as a user of the old work tab and shows the tab; waits until its three syncs are stored. */
    private WorkFragment openWorkTab() {
        main = TestApp.login("华东科技", "zhangsan", "123456");
        main.findViewById(R.id.rb_tab_work).performClick();
        // The tab's syncs are done only when the all-actions version is 3, the workflow version is
        // 2 and the records-config version is 5; the last one is read through getString_multi.
        TestApp.waitFor(() -> "3".equals(AppUtils.getString(main, "all_actions_version", ""))
                && "2".equals(AppUtils.getString(main, "workflow_actions_version", ""))
                && "5".equals(AppUtils.getString_multi(main, "action_records_config_version", "")));
        // The work fragment is looked up by the tag frag_1 in the activity's support fragment
        // manager.
        return (WorkFragment) main.getSupportFragmentManager().findFragmentByTag("frag_1");
    }

    /**
     * Depth-first, in child order, so texts come back in layout order.
     */
    private static List<String> texts(ViewGroup group, int textId) {
        List<String> result = new ArrayList<>();
        collect(group, textId, result);
        return result;
    }

    /**
     * A matching TextView is added and its subtree is not searched further; any other ViewGroup is
     * walked child by child.
     */
    private static void collect(View v, int textId, List<String> out) {
        if (v.getId() == textId && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), textId, out);
        }
    }

    /**
     * Each row is built fresh with getView(i, null, list), so rows are read even when they are not
     * laid out; rows lacking the id are skipped.
     */
    private static List<String> listTexts(ListView list, int textId) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(textId) != null) {
                result.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return result;
    }

    // ---- jobs ----

    @Test
    public void workTab_showsOrgGridsBadgeTitleBarAndOpensShortcuts() throws Exception {
        // The organization name is checked only as a prefix of tv_org_name.
        WorkFragment work = openWorkTab();
        View view = work.getView();
        assertTrue(((TextView) view.findViewById(R.id.tv_org_name)).getText().toString().startsWith("华东科技"));
        // my actions: none chosen yet, so only "全部"
        GridView grid = view.findViewById(R.id.grid_view_my_actions);
        // With no actions chosen the grid holds one item, the 全部 entry that opens customization.
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("全部", ((ActionPojo) grid.getAdapter().getItem(0)).getText());
        // reminders (a count over 99 shows 99+) and the waiting badge
        NestFullGridView reminds = view.findViewById(R.id.grid_view_remind);
        // Waits until all three reminder cells are in place before reading their counts.
        TestApp.waitFor(() -> texts(reminds, R.id.tv_action).size() == 3);
        assertEquals("99+", texts(reminds, R.id.tv_remind_count).get(2));
        // The waiting-work badge becomes visible and shows 1.
        TextView badge = view.findViewById(R.id.tv_my_waiting_work_count_2);
        TestApp.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // the title bar: the first one at the top, the second one past the common actions
        View scroll = view.findViewById(R.id.scroll_view_observable);
        // A non-zero height proves layout has run; with 0 the scroll calls below would not test
        // the switch.
        int h = view.findViewById(R.id.layout_common_actions).getHeight();
        assertTrue(h > 0);
        // onScrollChanged is protected on View, so it is called through reflection with the
        // arguments new x, new y, old x, old y.
        java.lang.reflect.Method scrolled = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        scrolled.setAccessible(true);
        // Scrolling down by the height of the common-actions block shows title bar 2 and hides
        // title bar 1.
        scrolled.invoke(scroll, 0, h, 0, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_title_bar_2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_title_bar_1).getVisibility());
        // Back at the top, title bar 1 is shown again.
        scrolled.invoke(scroll, 0, 0, 0, h);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_title_bar_1).getVisibility());

        // The waiting and started buttons open my processes with my_process_type 2 and 1.
        assertEquals(2, click(main, view.findViewById(R.id.btn_my_waiting_work_1)).getIntExtra("my_process_type", 0));
        assertEquals(1, click(main, view.findViewById(R.id.btn_my_started_work_2)).getIntExtra("my_process_type", 0));
        assertEquals(AddProcessActivity.class.getName(),
                click(main, view.findViewById(R.id.btn_create_process_1)).getComponent().getClassName());
        // The three arrays are read by the same index: each shortcut opens WebViewActivity with
        // that title, and the params carry that module type (2, 1, 3, 4 in order).
        int[] ids = {R.id.btn_qd, R.id.btn_kqdk, R.id.btn_gzrw, R.id.btn_gzbg};
        String[] titles = {"签到", "考勤打卡", "工作任务", "工作报告"};
        int[] modules = {2, 1, 3, 4};
        for (int i = 0; i < ids.length; i++) {
            Intent web = click(main, view.findViewById(ids[i]));
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals(modules[i], params().get("moduleType"));
        }
    }

    /**
     * Parses the ParamsUtils JSON into a map; the moduleType comparison against an int relies on
     * fastjson returning Integer for small whole numbers.
     */
    private static Map<String, Object> params() {
        return JsonUtils.parseObject(ParamsUtils.getInstance().getParams(), new TypeReference<Map<String, Object>>() {
        });
    }

    @Test
    public void customise_editAddRemoveDragSave_returnsNewOrderToGrid() throws Exception {
        // Tapping 全部 opens ActionCustomActivity; the same request intent is used later to hand its
        // result back to main.
        WorkFragment work = openWorkTab();
        GridView grid = work.getView().findViewById(R.id.grid_view_my_actions);
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 1);
        passClickGuard();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent request = shadowOf(main).getNextStartedActivity();
        // passClickGuard comes before the tap, as it does before the later grid tap.
        ActionCustomActivity custom = start(request, ActionCustomActivity.class);

        TextView right = custom.findViewById(R.id.btn_right);
        // The right-hand button toggles edit mode, reading 完成 while editing and 管理 after.
        right.performClick();
        assertEquals("完成", right.getText().toString());
        // add 请假条, 外出报审 and 用车申请 from the grouped list of all actions
        List<View> addButtons = new ArrayList<>();
        // Collects every add button across the groups in layout order; the indexes used below
        // reach 请假条, 外出报审 and 用车申请.
        findById(custom.findViewById(R.id.list_view_all_actions), R.id.btn_add_action, addButtons);
        addButtons.get(0).performClick();
        addButtons.get(1).performClick();
        addButtons.get(3).performClick();
        // An added action's add button is disabled, so the same action cannot be added twice.
        assertFalse(addButtons.get(0).isEnabled());
        RecyclerView myGrid = custom.findViewById(R.id.grid_view_custom_actions);
        // The RecyclerView has to be measured and laid out before findViewHolderForAdapterPosition
        // can return holders.
        layout(myGrid);
        assertEquals(3, myGrid.getAdapter().getItemCount());
        // remove 外出报审: its add button comes back
        myGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_remove_action).performClick();
        // Removing 外出报审 leaves 请假条 and 用车申请 in the custom grid.
        assertTrue(addButtons.get(1).isEnabled());
        // drag 用车申请 before 请假条
        layout(myGrid);
        // The ItemTouchHelper is the grid's first item decoration; its private mCallback is
        // fetched so onMove can move position 1 onto position 0.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(myGrid.getItemDecorationAt(0))).onMove(myGrid,
                myGrid.findViewHolderForAdapterPosition(1), myGrid.findViewHolderForAdapterPosition(0));
        // Pressing 完成 ends editing and the label returns to 管理.
        right.performClick();
        assertEquals("管理", right.getText().toString());
        custom.findViewById(R.id.btn_back).performClick();

        // Leaving the screen returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        // Feeding that result to main makes the grid reload: the two chosen actions in their new
        // order, then 全部 last.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("用车申请", ((ActionPojo) grid.getAdapter().getItem(0)).getText());
        assertEquals("请假条", ((ActionPojo) grid.getAdapter().getItem(1)).getText());
        assertEquals("全部", ((ActionPojo) grid.getAdapter().getItem(2)).getText());

        // an added my-app lists its records
        passClickGuard();
        // The first cell is now 用车申请, and tapping it lists that action's records.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ActionRecordActivity records = start(shadowOf(main).getNextStartedActivity(), ActionRecordActivity.class);
        TestApp.waitFor(() -> listTexts(records.findViewById(R.id.dropdown_listview), R.id.tv_title).equals(List.of("送样品去客户处", "机场接人")));
    }

    /**
     * Unlike collect, this keeps searching below a match.
     */
    private static void findById(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findById(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /**
     * Measures at exactly 1080 px wide and at most 4000 px high, then lays the view out at its
     * measured size.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Each filter row is a ViewGroup whose child at index 1 is its input view.
     */
    private static ViewGroup field(LinearLayout fields, int i) {
        return (ViewGroup) fields.getChildAt(i);
    }

    @Test
    public void records_ofAReminder_filterWithFourFieldKinds_openOne() {
        WorkFragment work = openWorkTab();
        NestFullGridView reminds = work.getView().findViewById(R.id.grid_view_remind);
        TestApp.waitFor(() -> reminds.getChildCount() > 0);
        // The first child of the first reminder cell is tapped, and that click opens the records
        // screen.
        ActionRecordActivity records = start(click(main, ((ViewGroup) reminds.getChildAt(0)).getChildAt(0)), ActionRecordActivity.class);

        DropDownListView list = records.findViewById(R.id.dropdown_listview);
        TestApp.waitFor(() -> listTexts(list, R.id.tv_title).size() == 2);
        // Two records are listed for this reminder, in this order.
        assertEquals(List.of("年假3天", "调休1天"), listTexts(list, R.id.tv_title));

        // filter: a text, a date, a fixed choice and a choice loaded from its URL
        records.findViewById(R.id.btn_filter).performClick();
        // The filter is a PopupWindow, found as the latest one shown on the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout fields = popup.getContentView().findViewById(R.id.layout_filter);
        // Four filter fields in this order: text, date, fixed choice and URL-loaded choice.
        assertEquals(4, fields.getChildCount());
        ((EditText) field(fields, 0).getChildAt(1)).setText("假");
        // Tapping the date field opens a DatePickerDialog.
        field(fields, 1).getChildAt(1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field reads 2024-05-06.
        picker.updateDate(2024, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        assertEquals("2024-05-06", ((TextView) field(fields, 1).getChildAt(1)).getText().toString());
        ((SingleChoiceView) field(fields, 2).getChildAt(1)).select(1);
        // The department choices load from a URL asynchronously, so the wait keeps trying the
        // first ten indexes until one gives the value d4.
        SingleChoiceView dept = (SingleChoiceView) field(fields, 3).getChildAt(1);
        TestApp.waitFor(() -> {
            for (int i = 0; i < 10; i++) {
                dept.select(i);
                if ("d4".equals(dept.getValue())) return true;
            }
            return false;
        });
        // The selected department shows its label 移动组.
        assertEquals("移动组", dept.getText().toString());
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Confirming the filter closes the popup and reloads the list with the chosen values.
        assertFalse(popup.isShowing());
        TestApp.waitFor(() -> listTexts(list, R.id.tv_title).size() == 1);
        // Only 年假3天 matches all four filters.
        assertEquals("年假3天", listTexts(list, R.id.tv_title).get(0));

        // a record opens the web view with the search params of its form
        list.performItemClick(null, 1, 1);
        // A record opens WebViewActivity with SEARCH params for its form's detail URL and that
        // record's id in data.
        Intent web = shadowOf(records).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("SEARCH", params().get("processType"));
        assertEquals("workflow/form/detail", params().get("url"));
        assertEquals("lv1001", ((Map<?, ?>) params().get("data")).get("id"));
    }

    @Test
    public void addProcess_categoriesAndProcessesFromWorkflows_openOne() {
        WorkFragment work = openWorkTab();
        // The create button opens the process picker; categories come from the stored workflows.
        AddProcessActivity add = start(click(main, work.getView().findViewById(R.id.btn_create_process_2)), AddProcessActivity.class);
        ListView primary = add.findViewById(R.id.list_view_primary_actions);
        ListView second = add.findViewById(R.id.list_view_second_actions);
        assertEquals(List.of("人事", "财务"), listTexts(primary, R.id.tv_action));
        // The second list starts with the processes of the first category, 人事.
        assertEquals(List.of("请假条", "出差申请"), listTexts(second, R.id.tv_action));
        // Choosing 财务 switches the second list to its single process.
        primary.performItemClick(null, 1, 1);
        assertEquals(List.of("报销单"), listTexts(second, R.id.tv_action));
        // Tapping 报销单 opens the web screen with NEW params carrying that process's id and form
        // key.
        second.performItemClick(null, 0, 0);
        Intent web = shadowOf(add).getNextStartedActivity();
        assertEquals("报销单", web.getStringExtra("title"));
        assertEquals("NEW", params().get("processType"));
        assertEquals("pc_reimb", params().get("id"));
        assertEquals("Finance_Reimbursement", params().get("formKey"));
    }

    /** Stored workflows that are an empty list open an empty picker. */
    @Test
    public void addProcess_emptyWorkflows_opensEmpty() {
        // Version 2 is the version the tab syncs to, so the empty list stored with it stays and
        // the picker shows 0 categories.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "workflow_actions_version", "2");
        AppUtils.putString(RuntimeEnvironment.getApplication(), "workflow_actions", "[]");
        WorkFragment work = openWorkTab();
        AddProcessActivity add = start(click(main, work.getView().findViewById(R.id.btn_create_process_2)), AddProcessActivity.class);
        assertEquals(0, ((ListView) add.findViewById(R.id.list_view_primary_actions)).getCount());
    }

    @Test
    public void myProcess_startedTabsSearchFromTopBar_openOne() {
        WorkFragment work = openWorkTab();
        // The started button opens MyProcessActivity with three pages; page 1 is titled 审核中.
        MyProcessActivity my = start(click(main, work.getView().findViewById(R.id.btn_my_started_work_1)), MyProcessActivity.class);
        ViewPager pager = my.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("审核中", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        // instantiateItem returns the pager's own fragment; the test waits until its view exists
        // before reading the list.
        TestApp.waitFor(() -> ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView() != null);
        ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.dropdown_listview);
        TestApp.waitFor(() -> listTexts(list, R.id.tv_keyword).size() == 2);
        // Page 1 lists two processes, read from tv_keyword.
        assertEquals(List.of("张三的年假申请", "拜访客户"), listTexts(list, R.id.tv_keyword));

        NavigationTopBar bar = my.findViewById(R.id.navigation_top_bar);
        // The search box is opened from the top bar, and the query is run with the IME search
        // action.
        bar.findViewById(R.id.btn_search).performClick();
        bar.getSearchView().setText("拜访");
        bar.getSearchView().getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.waitFor(() -> listTexts(list, R.id.tv_keyword).size() == 1);

        // The remaining item opens the web screen titled 外出报审 with WORK params and its id.
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(my).getNextStartedActivity();
        assertEquals("外出报审", web.getStringExtra("title"));
        assertEquals("WORK", params().get("processType"));
        assertEquals("go2001", params().get("id"));
    }

    @Test
    public void notices_listSearch_openOne() {
        // Login alone is enough here; NoticeActivity is built directly, with no intent extras.
        TestApp.login("华东科技", "zhangsan", "123456");
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        DropDownListView list = notice.findViewById(R.id.dropdown_listview);
        // The adapter is null until the first load, so it is checked before rows are read; three
        // notices are expected.
        TestApp.waitFor(() -> list.getAdapter() != null && listTexts(list, R.id.tv_title).size() == 3);

        NavigationTopBar bar = notice.findViewById(R.id.navigation_top_bar);
        // The search view is filled directly, without first pressing a search button.
        bar.getSearchView().setText("五一");
        bar.getSearchView().getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.waitFor(() -> listTexts(list, R.id.tv_title).size() == 1);
        assertEquals("关于五一放假安排的通知", listTexts(list, R.id.tv_title).get(0));

        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(notice).getNextStartedActivity();
        // A notice opens the web screen titled 通知发文, with its docId inside data.
        assertEquals("通知发文", web.getStringExtra("title"));
        assertEquals("doc1", ((Map<?, ?>) params().get("data")).get("docId"));
    }

    // ---- rules ----

    private static String actions(int n) {
        // Builds n actions with ids old0, old1, ... and texts 旧0, 旧1, ..., then returns them as
        // JSON.
        List<ActionPojo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ActionPojo p = new ActionPojo();
            p.setId("old" + i);
            p.setText("旧" + i);
            list.add(p);
        }
        return JsonUtils.toJson(list);
    }

    /** Same version: the stored lists stay (even a refused process), and the grid shows 11 of 13 plus 全部. */
    @Test
    public void sameVersion_keepsStoredActions_gridCapsAtEleven_refusedProcessShowsNoPrivilege() {
        Context app = RuntimeEnvironment.getApplication();
        // Version 3 matches what the tab syncs to, so the stored thirteen actions stay.
        AppUtils.putString(app, "all_actions_version", "3");
        AppUtils.putString(app, "my_actions", actions(13));
        AppUtils.putString(app, "workflow_actions_version", "2");
        // One stored category holding a single process, used below to show a process the user may
        // not start.
        AppUtils.putString(app, "workflow_actions",
                "[{\"id\":\"c\",\"text\":\"合同\",\"children\":[{\"id\":\"c1\",\"text\":\"运输合同\",\"img\":\"Contract_TransportOrder\"}]}]");
        WorkFragment work = openWorkTab();
        GridView grid = work.getView().findViewById(R.id.grid_view_my_actions);
        // Twelve cells: the first eleven stored actions (旧0 to 旧10) plus 全部.
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 12);
        assertEquals("旧10", ((ActionPojo) grid.getAdapter().getItem(10)).getText());
        assertEquals("全部", ((ActionPojo) grid.getAdapter().getItem(11)).getText());
        // The cap applies only to the grid; all thirteen actions remain stored.
        assertEquals(13, JsonUtils.parseArray(AppUtils.getString(app, "my_actions", ""), ActionPojo.class).size());

        // Tapping that stored process starts no activity and shows the no_privilege toast.
        AddProcessActivity add = start(click(main, work.getView().findViewById(R.id.btn_create_process_1)), AddProcessActivity.class);
        ((ListView) add.findViewById(R.id.list_view_second_actions)).performItemClick(null, 0, 0);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_privilege), ShadowToast.getTextOfLatestToast());
    }

    /** New menus version: my actions keep only those still on the server, in their order, and are checked there. */
    @Test
    public void newVersion_prunesMyActionsToThoseStillOnServer() {
        Context app = RuntimeEnvironment.getApplication();
        // Version 1 is older than the synced 3, so the tab replaces all_actions and rebuilds
        // my_actions from it.
        AppUtils.putString(app, "all_actions_version", "1");
        AppUtils.putString(app, "my_actions",
                "[{\"id\":\"Personnel_UseCar\",\"text\":\"用车申请\"},{\"id\":\"gone\",\"text\":\"已删除\"},{\"id\":\"Personnel_Leave\",\"text\":\"请假条\"}]");
        WorkFragment work = openWorkTab();
        GridView grid = work.getView().findViewById(R.id.grid_view_my_actions);
        // gone is not on the server and is dropped; the two that remain keep their stored order,
        // with 全部 after them, making three cells.
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("用车申请", ((ActionPojo) grid.getAdapter().getItem(0)).getText());
        assertEquals("请假条", ((ActionPojo) grid.getAdapter().getItem(1)).getText());
        // The stored all-actions list now marks the kept actions as checked, inside their groups.
        List<ActionPojo> all = JsonUtils.parseArray(AppUtils.getString(app, "all_actions", ""), ActionPojo.class);
        assertTrue(all.get(0).getChildren().get(0).isChecked());
        assertFalse(all.get(0).getChildren().get(1).isChecked());
        assertTrue(all.get(1).getChildren().get(1).isChecked());
    }

    /** An action with no entry in the stored config: the filter shows no_params, as item clicks do. */
    @Test
    public void records_withoutConfigEntry_filterShowsNoParams() {
        openWorkTab();
        // Personnel_TravelApply has no entry in the stored records config, so opening the filter
        // shows the no_params toast instead.
        Intent intent = new Intent(main, ActionRecordActivity.class).putExtra("id", "Personnel_TravelApply").putExtra("title", "出差申请");
        ActionRecordActivity records = Robolectric.buildActivity(ActionRecordActivity.class, intent).setup().get();
        records.findViewById(R.id.btn_filter).performClick();
        assertEquals(main.getString(R.string.no_params), ShadowToast.getTextOfLatestToast());
    }

    /** The last page stops paging; pull to refresh starts again at page 1 instead of appending. */
    @Test
    public void records_lastPageStopsPaging_refreshReplacesRows() throws Exception {
        openWorkTab();
        // Personnel_Leave records arrive as four rows and no further page.
        Intent intent = new Intent(main, ActionRecordActivity.class).putExtra("id", "Personnel_Leave").putExtra("title", "请假条");
        ActionRecordActivity records = Robolectric.buildActivity(ActionRecordActivity.class, intent).setup().get();
        DropDownListView list = records.findViewById(R.id.dropdown_listview);
        TestApp.waitFor(() -> listTexts(list, R.id.tv_title).size() == 4);
        // The last adapter item is the footer TextView, whose text says there is no more.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("没有更多了", footer.getText().toString());
        int asked = StubServer.requests().size();
        // Tapping the footer sends no request, so the request count stays the same.
        footer.performClick();
        TestApp.waitFor(() -> true);
        assertEquals(asked, StubServer.requests().size());

        SwipeRefreshLayout refresh = records.findViewById(R.id.swipeRefreshLayout);
        // The private refresh listener is called through reflection, as a pull to refresh would
        // do.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        // Waits for a new request and for rows to reappear.
        TestApp.waitFor(() -> StubServer.requests().size() > asked && listTexts(list, R.id.tv_title).size() >= 4);
        // Still exactly four rows: page 1 replaced the list, where appending would have given
        // eight.
        assertEquals(4, listTexts(list, R.id.tv_title).size());
    }
}
