/*
 * Robolectric tests drive MainActivity's union work tab and the screens it opens against
 * StubServer, checking what the user sees and what is written to the stored prefs. setUp resets
 * StubServer and the shared ParamsUtils params before each test. A test then logs in through
 * login, may seed per-user prefs on the activity that login returned, and calls openHome, which
 * rebuilds MainActivity, switches to the work tab and waits for a new permission request and the
 * first cards. The helpers find views by their text, climb to a clickable parent or to the row
 * holding a given id, and lay out RecyclerViews at a fixed size so view holders exist. Drags go
 * through the ItemTouchHelper callback, read by reflection. Started activities are captured
 * through Robolectric shadows and, where a result matters, passed back with receiveResult.
 */
package com.dorleria.jgapp.union;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.TestApp;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.ActionRecordActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.NoticeActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.union.activity.ApprovalHomeActivity;
import com.dorleria.jgapp.union.activity.ProcessCreateActivity;
import com.dorleria.jgapp.union.activity.ProcessMenusActivity;
import com.dorleria.jgapp.union.activity.TaskActivity;
import com.dorleria.jgapp.union.activity.WorkCardActivity;
import com.dorleria.jgapp.union.entity.ApprovalPojo;
import com.dorleria.jgapp.union.entity.UnionMenu;
import com.dorleria.jgapp.union.entity.WorkCard;
import com.dorleria.jgapp.union.fragment.WorkFragment;
import com.dorleria.jgapp.union.widget.ProjectDialog;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorleria.jgapp.TestApp.click;
import static com.dorleria.jgapp.TestApp.passClickGuard;
import static com.dorleria.jgapp.TestApp.sleep;
import static com.dorleria.jgapp.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The union work tab (union_use_new true) and its screens, run against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnionTest {

    /**
     * Login for the tenant whose permissions, as homeLoadsPermissionsAndCardsAndReloads asserts,
     * store only the PROJECT app code and already set union_use_new at login. The tests that need
     * MANAGE and HR log in to the other tenant with literal values instead.
     */
    private static final String NEW_ORG = "蓝海建设", NEW_USER = "zhangsan", NEW_PASSWORD = "888888";
    /**
     * Set only by openHome; kept so a test can drive the rebuilt MainActivity's lifecycle, as the
     * pause().resume() reload check does.
     */
    private ActivityController<MainActivity> controller;
    /**
     * First holds the activity returned by TestApp.login, which is what prefs are seeded through
     * before openHome; openHome then swaps in the newly built MainActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Clears what the previous test left in StubServer, so count() sees only this test's
        // requests; the later check that listPermission was requested exactly twice depends on
        // this.
        StubServer.reset();
        // ParamsUtils is a shared singleton, and several tests assert that getParams() contains an
        // id after a click, so a leftover value from another test could make those asserts pass
        // falsely.
        ParamsUtils.getInstance().setParams(null);
    }

    // ---------------------------------------------------------------- steps

    /** Logs in; prefs (my menus, cards) may be stored for that user before the tab opens. */
    private MainActivity login(String org, String user, String password) {
        // Stored in the field so the prefs helpers in each test write through this activity before
        // openHome replaces it.
        main = TestApp.login(org, user, password);
        return main;
    }

    /** Starts MainActivity the way the app does after login and shows the work tab once its permissions are stored. */
    private WorkFragment openHome() {
        // 华东科技 is an old-app tenant: its users see this tab once the stored flag says so
        AppUtils.putBoolean(main, "union_use_new", true);
        // setup() runs create, start and resume, so the rebuilt activity reads the union_use_new
        // flag written just above as it is created.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Baseline taken before the tab is clicked; without it, a permission request made earlier
        // would satisfy the wait at once.
        int before = count("/admin/roleApp/listPermission");
        main.findViewById(R.id.rb_tab_work).performClick();
        // Waits for both a fresh permission request and at least one card view, so cards(),
        // cardTags() and gridNames() see the loaded screen rather than an empty layout.
        TestApp.waitFor(() -> count("/admin/roleApp/listPermission") > before && cards().getChildCount() > 0);
        // "frag_1" is the tag MainActivity gives the work tab's fragment; returns null if that
        // fragment was never added.
        return (WorkFragment) main.getSupportFragmentManager().findFragmentByTag("frag_1");
    }

    private static int count(String path) {
        // Matches by suffix on the recorded request strings, so "main/datalistconfig" counts any
        // request ending in that path, whatever host or prefix comes before it.
        return (int) StubServer.requests().stream().filter(r -> r.endsWith(path)).count();
    }

    private LinearLayout cards() {
        return main.findViewById(R.id.layout_work_card);
    }

    private List<Object> cardTags() {
        List<Object> tags = new ArrayList<>();
        // Each card view carries its card code as its tag; the group header row uses "card_title",
        // so the list reads like ["card_title", "Project", ...].
        for (int i = 0; i < cards().getChildCount(); i++) tags.add(cards().getChildAt(i).getTag());
        return tags;
    }

    private List<String> gridNames() {
        GridView gv = main.findViewById(R.id.grid_view_my_actions);
        List<String> names = new ArrayList<>();
        // The adapter's items are UnionMenu entries. In these tests the saved menus come first and
        // the "全部" entry comes last, e.g. one saved menu gives two names.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) names.add(((UnionMenu) gv.getAdapter().getItem(i)).getName());
        return names;
    }

    private Intent gridClick(int i) {
        GridView gv = main.findViewById(R.id.grid_view_my_actions);
        // Lets the click through the app's click guard; without it, a click made soon after
        // another one could be swallowed.
        passClickGuard();
        // Builds a fresh row with a null convertView to pass as the clicked view, and uses the
        // position as the item id too.
        gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
        // An always-true condition, so the wait only gives pending posted work one chance to run
        // before the started activity is read.
        TestApp.waitFor(() -> true);
        // Returns null when the click started no activity, as for a group menu that opens a dialog
        // instead.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ShadowActivity.IntentForResult clickForResult(Activity from, int id) {
        passClickGuard();
        from.findViewById(id).performClick();
        // Returns both the intent and the request code, so a test can later hand the result back
        // to `from` with receiveResult.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static void assertWebPage(Intent intent, String path, String source) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
        assertEquals(source, intent.getStringExtra("source"));
    }

    private static View withText(View v, String text) {
        // Depth-first search in child order: the first TextView whose text equals `text` wins, and
        // null means no match anywhere below v.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view holding the given text, or the nearest of its parents that reacts to clicks. */
    private static View clickable(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The view with the given id in the row that shows the given text. */
    private static View near(View root, String text, int id) {
        View v = withText(root, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    private static void layout(View v) {
        // Exactly 1080 px wide and at most 4000 px high, so a RecyclerView lays out enough rows
        // for findViewHolderForAdapterPosition to return holders at the positions the tests use.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Drags item from onto to through the screen's ItemTouchHelper callback; returns the callback's answer. */
    private static boolean drag(RecyclerView rv, int from, int to) throws Exception {
        layout(rv);
        // Relies on the ItemTouchHelper being the RecyclerView's first item decoration; attaching
        // an ItemTouchHelper registers it as a decoration.
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(0);
        // The callback is held in a private field of the support ItemTouchHelper, so it is read by
        // reflection rather than by simulating touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        // Calls onMove directly with the two laid-out holders; both positions must be on screen,
        // or a null holder is passed. The boolean is whatever the screen's callback answers.
        return callback.onMove(rv, rv.findViewHolderForAdapterPosition(from), rv.findViewHolderForAdapterPosition(to));
    }

    private static String lastUrl(View card) {
        // The WebView shadow records the last URL loaded, so a change in this value is how the
        // tests detect that a card reloaded its page.
        return shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void homeLoadsPermissionsAndCardsAndReloads() {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        // For this tenant, the flag is already stored by the time login returns, before openHome
        // writes it again.
        assertTrue(AppUtils.getBoolean(main, "union_use_new", false));
        openHome();

        // The app codes granted by the permission response are stored as a string; this account
        // has PROJECT only.
        assertEquals("PROJECT", AppUtils.getString(main, "union_app_codes", ""));
        // With no saved menus, the grid holds only the trailing "全部" entry.
        assertEquals(Arrays.asList("全部"), gridNames());
        // title, then the PROJECT cards flagged default, in the stored order; no datalist config without MANAGE
        assertEquals(Arrays.asList("card_title", "Project", "Task", "publicDoc"), cardTags());
        assertEquals("项目管理", ((TextView) cards().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The datalist config is fetched only when MANAGE is granted, which this account lacks, so
        // no such request is recorded.
        assertEquals(0, count("main/datalistconfig"));

        // clear cache asks for a reload on the next foreground
        ParamsUtils.getInstance().setPermissionVersionNeedChecked(true);
        // Leaving the work tab and coming back is what triggers the check; the wait expects a
        // second listPermission request and the same four card views rebuilt.
        main.findViewById(R.id.rb_tab_mine).performClick();
        main.findViewById(R.id.rb_tab_work).performClick();
        TestApp.waitFor(() -> count("/admin/roleApp/listPermission") == 2 && cards().getChildCount() == 4);
        assertFalse(ParamsUtils.getInstance().isPermissionVersionNeedChecked());

        // a web page asks for the Project card to reload when the tab resumes
        View project = cards().findViewWithTag("Project");
        // Captured before the reload; the page URL carries the auth token in its query, as checked
        // next.
        String before = lastUrl(project);
        assertTrue(before.startsWith("file:///android_asset/jg-card-ui-dist/index.html#/cardpanel/Project?token="));
        // Lets time pass before the reload is requested; the wait below can detect the reload only
        // by the loaded URL changing.
        sleep(5);
        ParamsUtils.getInstance().setProjectCardNeedUpdated(true);
        // Pausing and resuming MainActivity runs the resume path that checks the project-card
        // flag.
        controller.pause().resume();
        TestApp.waitFor(() -> !before.equals(lastUrl(project)));
        // The flag is cleared once the reload has been done, so the next resume does not reload
        // again.
        assertFalse(ParamsUtils.getInstance().isProjectCardNeedUpdated());
    }

    @Test
    public void menuEntryOpensDialogRecordOrWebPage() {
        // The tenant that grants MANAGE and HR. The saved menus are a JSON list of id and source
        // pairs: g1 is a group, which opens a dialog, and a31 a single menu.
        login("华东科技", "zhangsan", "123456");
        AppUtils.putString_multi(main, "union_my_menus", "[{\"id\":\"g1\",\"source\":\"MANAGE\"},{\"id\":\"a31\",\"source\":\"HR\"}]");
        openHome();
        // Saved order is kept, and "全部" is appended after the saved menus.
        assertEquals(Arrays.asList("人事行政", "我的档案", "全部"), gridNames());
        // MANAGE is granted: the datalist config is stored
        TestApp.waitFor(() -> "5".equals(AppUtils.getString_multi(main, "action_records_config_version", "")));

        // A group entry shows a dialog instead of starting an activity, so no intent is captured.
        assertNull(gridClick(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("人事行政", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // TestApp.click returns the intent started by the click; clickable() turns the sub-menu
        // label into its clickable cell.
        Intent record = click(main, clickable(dialog.findViewById(R.id.grid_view_sub_menus), "请假条"));
        assertEquals(ActionRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("Personnel_Leave", record.getStringExtra("id"));
        assertEquals("请假条", record.getStringExtra("title"));
        // The record list has header or footer views, so its adapter is a HeaderViewListAdapter;
        // the row count is read from the wrapped adapter.
        ListView rows = start(record, ActionRecordActivity.class).findViewById(R.id.dropdown_listview);
        TestApp.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 4);

        // The single menu a31 opens a web page, and its saved source HR travels with the intent.
        assertWebPage(gridClick(1), "/archive/mine", "HR");
    }

    @Test
    public void processMenusAddDragRemoveAndSave() throws Exception {
        login("华东科技", "zhangsan", "123456");
        openHome();
        // The menu-setting button opens ProcessMenusActivity for a result, in edit mode.
        ShadowActivity.IntentForResult request = clickForResult(main, R.id.btn_action_setting);
        assertTrue(request.intent.getBooleanExtra("is_edit_mode", false));
        ProcessMenusActivity menus = start(request.intent, ProcessMenusActivity.class);

        // tabs by app code, MANAGE first
        assertEquals(View.VISIBLE, menus.findViewById(R.id.radio_btn_manage).getVisibility());
        assertEquals(View.VISIBLE, menus.findViewById(R.id.radio_btn_hr).getVisibility());
        assertEquals(View.GONE, menus.findViewById(R.id.radio_btn_project).getVisibility());
        assertTrue(((RadioButton) menus.findViewById(R.id.radio_btn_manage)).isChecked());
        // Nothing is saved yet, so the "my menus" area shows its empty text.
        assertEquals(View.VISIBLE, menus.findViewById(R.id.tv_empty).getVisibility());

        View all = menus.findViewById(R.id.list_view_all_actions);
        near(all, "请假条", R.id.btn_add).performClick();
        near(all, "报销单", R.id.btn_add).performClick();
        // The all-actions list is reused across tabs; after switching to HR, the same `all` view
        // shows HR's menus.
        menus.findViewById(R.id.radio_btn_hr).performClick();
        near(all, "我的档案", R.id.btn_add).performClick();
        assertEquals(View.GONE, menus.findViewById(R.id.tv_empty).getVisibility());

        RecyclerView mine = menus.findViewById(R.id.grid_view_custom_actions);
        layout(mine);
        // The picks are [请假条, 报销单, 我的档案]. Removing position 1 leaves [请假条, 我的档案], and the drag
        // from 1 to 0 gives [我的档案, 请假条], the order asserted after saving.
        mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_remove).performClick();
        assertTrue(drag(mine, 1, 0));

        // btn_right writes the edited list to union_my_menus as JSON with each menu's source.
        menus.findViewById(R.id.btn_right).performClick();
        List<UnionMenu> saved = JsonUtils.parseArray(AppUtils.getString_multi(menus, "union_my_menus", ""), UnionMenu.class);
        assertEquals("a31", saved.get(0).getId());
        assertEquals("HR", saved.get(0).getSource());
        assertEquals("Personnel_Leave", saved.get(1).getId());
        assertEquals("MANAGE", saved.get(1).getSource());

        menus.findViewById(R.id.btn_back).performClick();
        // After a save, going back reports RESULT_OK; compare the cancelled result when nothing
        // changed in settingsLeftUnchangedAreNotSavedOrReported.
        assertEquals(Activity.RESULT_OK, shadowOf(menus).getResultCode());
        // Hands the result to MainActivity the way the framework would, so the grid reloads from
        // the saved menus.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("我的档案", "请假条", "全部"), gridNames());
    }

    @Test
    public void workCardSettingsReorderSwitchAndSaveOnBack() throws Exception {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        openHome();
        ShadowActivity.IntentForResult request = clickForResult(main, R.id.btn_work_setting);
        WorkCardActivity settings = start(request.intent, WorkCardActivity.class);

        RecyclerView rv = settings.findViewById(R.id.work_recyclerview);
        // Position 0 is the group title row. Judging by the final order, moving 1 to 2 swaps
        // Project and Task.
        assertTrue(drag(rv, 1, 2));
        // not across a group title
        drag(rv, 1, 0);
        // Laid out again after the drags, so the holder at position 3 exists for the switch click.
        layout(rv);
        // Judging by the final card list, position 3 holds ProjectContract, which was off, and
        // this click turns it on.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.switch_work).performClick();

        // Going back saves the changed settings and reports RESULT_OK without any separate save
        // button.
        settings.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("card_title", "Task", "Project", "ProjectContract", "publicDoc"), cardTags());
    }

    @Test
    public void noticeReminderAndDateCards() {
        login("华东科技", "zhangsan", "123456");
        // Seeds the user's card list as stored JSON of WorkCard entries: a group title with an
        // empty source, then cards with their app codes.
        AppUtils.putString_multi(main, "union_work_card", JsonUtils.toJson(Arrays.asList(
                new WorkCard("经营管理", "card_title", true, ""), new WorkCard("提醒", "reminder", true, "MANAGE"),
                new WorkCard("通知发文", "publicDoc", true, "MANAGE"), new WorkCard("值班", "Duty", true, "MANAGE"),
                new WorkCard("考勤", "Attendance", true, "HR"))));
        openHome();

        View notice = cards().findViewWithTag("publicDoc");
        ViewGroup notices = notice.findViewById(R.id.list_view_notice);
        // StubServer's notice list fills three rows in the notice card.
        TestApp.waitFor(() -> notices.getChildCount() == 3);
        assertEquals("关于五一放假安排的通知", ((TextView) notices.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Opening a notice passes the card's name as the page title and puts the document id into
        // the shared ParamsUtils params.
        Intent doc = click(main, notices.getChildAt(0));
        assertEquals("通知发文", doc.getStringExtra("title"));
        assertTrue(ParamsUtils.getInstance().getParams().contains("doc1"));
        assertEquals(NoticeActivity.class.getName(), click(main, notice.findViewById(R.id.tv_all)).getComponent().getClassName());

        ViewGroup reminds = cards().findViewWithTag("reminder").findViewById(R.id.grid_view_remind);
        TestApp.waitFor(() -> withText(reminds, "工作任务") != null);
        // The reminder grid is expected to show the label "99+" among its cells.
        assertTrue(withText(reminds, "99+") != null);

        // month picker (Attendance) and date picker (Duty) reload their page with the chosen date
        View attendance = cards().findViewWithTag("Attendance");
        attendance.findViewById(R.id.tv_date).performClick();
        Dialog months = ShadowDialog.getLatestDialog();
        ((NumberPicker) months.findViewById(R.id.wheel_month)).setValue(1);
        months.findViewById(R.id.btn_confirm).performClick();
        String month = ((TextView) attendance.findViewById(R.id.tv_date)).getText().toString();
        assertTrue(month.endsWith("-01"));
        // The attendance page is reloaded with the chosen date plus a timestamp parameter in its
        // URL.
        assertTrue(lastUrl(attendance).contains("&date=" + month + "&timestamp="));

        View duty = cards().findViewWithTag("Duty");
        duty.findViewById(R.id.tv_date).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((NumberPicker) days.findViewById(R.id.wheel_day)).setValue(1);
        days.findViewById(R.id.btn_confirm).performClick();
        assertTrue(lastUrl(duty).contains("&date=" + ((TextView) duty.findViewById(R.id.tv_date)).getText() + "&timestamp="));
    }

    @Test
    public void webCardsProjectPickerAndBridge() throws Exception {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        // Only PROJECT cards are seeded, so the contract card's project picker and web bridge can
        // be tested together.
        AppUtils.putString_multi(main, "union_work_card", JsonUtils.toJson(Arrays.asList(new WorkCard("项目管理", "card_title", true, ""),
                new WorkCard("项目", "Project", true, "PROJECT"), new WorkCard("任务", "Task", true, "PROJECT"),
                new WorkCard("合同", "ProjectContract", true, "PROJECT"))));
        openHome();

        View project = cards().findViewWithTag("Project");
        // The Project card's tv_all opens its full page in WebViewActivity, with the card's source
        // PROJECT.
        assertWebPage(click(main, project.findViewById(R.id.tv_all)), "/project/index", "PROJECT");
        View task = cards().findViewWithTag("Task");
        String before = lastUrl(task);
        // On the Task card, the same tv_all view is a refresh button that reloads the card's page.
        assertEquals("刷新", ((TextView) task.findViewById(R.id.tv_all)).getText().toString());
        click(main, task.findViewById(R.id.tv_all));
        assertNotEquals(before, lastUrl(task));

        // the first completed project is shown, the picker lists, searches and switches
        View contract = cards().findViewWithTag("ProjectContract");
        TextView projectTv = contract.findViewById(R.id.tv_project);
        TestApp.waitFor(() -> "滨江大道改造工程".equals(projectTv.getText().toString()));
        // The selected project's id is passed to the card page as the projectId parameter.
        assertTrue(lastUrl(contract).contains("&projectId=p1&"));
        projectTv.performClick();
        ProjectDialog dialog = (ProjectDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The picker loads two projects; searching "城东" through the IME search action narrows the
        // list to one.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        EditText search = ((MySearchView) dialog.findViewById(R.id.et_search)).getEditText();
        search.setText("城东");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        // Selecting a row alone does not change the card; only the confirm button applies the
        // choice and reloads the page with p2.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("城东污水管网工程", projectTv.getText().toString());
        assertTrue(lastUrl(contract).contains("&projectId=p2&"));

        // the page's bridge
        WebView web = contract.findViewById(R.id.webView);
        // The bridge object registered on the WebView under the name "jsInterface"; its methods
        // are called by reflection through call().
        Object js = shadowOf(web).getJavascriptInterface("jsInterface");
        assertTrue(((String) call(js, "getUserInfo")).contains("\"name\":\"张三\""));
        String oldToken = AppUtils.getString(main, "auth_token", null);
        // getToken takes a callback id and answers asynchronously: the token is refreshed, stored
        // under auth_token, then sent back by loading a javascript: URL that calls
        // NativeUtil.NativeCallback.
        call(js, "getToken", "cb1");
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:NativeUtil.NativeCallback('cb1','"));
        String token = AppUtils.getString(main, "auth_token", null);
        assertNotEquals(oldToken, token);
        assertEquals("javascript:NativeUtil.NativeCallback('cb1','" + token + "')", shadowOf(web).getLastLoadedUrl());
        // the card leaves the screen while a token request is out: the answer still lands quietly
        call(js, "getToken", "cb2");
        // Removes the card while the second token request is pending; the wait then proves the
        // request finished and stored a new token with the card off screen.
        cards().removeView(contract);
        TestApp.waitFor(() -> !token.equals(AppUtils.getString(main, "auth_token", null)));
        // jumpToH5 opens a web page with the given path and title, and the card's source PROJECT
        // is added to the intent.
        call(js, "jumpToH5", "/contract/index", "合同");
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertWebPage(h5, "/contract/index", "PROJECT");
        assertEquals("合同", h5.getStringExtra("title"));
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Searches only the bridge class's own declared methods and invokes the first one with a
        // matching name and parameter count. An exception thrown inside arrives wrapped in
        // InvocationTargetException.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // Fails the test when no bridge method has that name and arity.
        throw new AssertionError("no bridge method " + name);
    }

    @Test
    public void taskHubShowsPendingCountAndOpensTaskPages() {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        openHome();
        TaskActivity tasks = start(click(main, main.findViewById(R.id.btn_project_task)), TaskActivity.class);
        TextView count = tasks.findViewById(R.id.tv_my_waiting_count);
        TestApp.waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The pending-task count from StubServer appears in the badge once it turns visible.
        assertEquals("2", count.getText().toString());

        // Parallel arrays: button i must open the task page whose path ends in paths[i], always
        // with source PROJECT.
        int[] buttons = {R.id.btn_task_my_waiting, R.id.btn_task_my_charge, R.id.btn_task_my_create, R.id.btn_task_my_join, R.id.btn_task_my_confirm};
        String[] paths = {"pending", "charge", "create", "participate", "confirm"};
        for (int i = 0; i < buttons.length; i++) {
            assertWebPage(click(tasks, tasks.findViewById(buttons[i])), "/taskManagement/task/" + paths[i], "PROJECT");
        }
    }

    @Test
    public void approvalHomeTabsCountsSearchFilterAndMarkRead() {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        openHome();
        ApprovalHomeActivity home = start(click(main, main.findViewById(R.id.btn_project_approval)), ApprovalHomeActivity.class);
        ListView list = home.findViewById(R.id.list_view);
        // Tabs are found by a tag equal to their base label, while their text adds the count, e.g.
        // "抄送我的(1)".
        RadioButton waiting = home.findViewById(R.id.top_bar).findViewWithTag("我的审批");
        RadioButton copy = home.findViewById(R.id.top_bar).findViewWithTag("抄送我的");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && "抄送我的(1)".equals(copy.getText().toString()));
        assertEquals("我的审批(1)", waiting.getText().toString());
        assertEquals("滨江大道材料采购", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_info)).getText());

        // 我发起的, filtered by status
        ((RadioButton) home.findViewById(R.id.top_bar).findViewWithTag("我发起的")).performClick();
        TestApp.waitFor(() -> "城东项目付款".equals(firstTitle(list)));
        // The argument is a menu item id in the status popup, not a list position; the trailing
        // note names the status it selects.
        filter(home, 3); // 未批准
        TestApp.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty).getVisibility());
        filter(home, 0); // 全部
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);

        // 抄送我的: search, then open the unread item, which marks it read
        copy.performClick();
        TestApp.waitFor(() -> "科创园二期立项".equals(firstTitle(list)));
        // Opens the search bar; searching "不存在" empties the list, and btn_close restores the
        // unfiltered list with its one item.
        home.findViewById(R.id.btn_search).performClick();
        EditText search = home.findViewById(R.id.et_text);
        search.setText("不存在");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 0);
        home.findViewById(R.id.btn_close).performClick();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        // The unread marker is visible on the copied item before it is opened.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_read_status).getVisibility());

        passClickGuard();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), form.getComponent().getClassName());
        // The form page path is built from the item's fields, including the business id, type and
        // task detail id.
        assertEquals("approvepage/b3?bizId=b3&id=pa13&formCode=setup&type=3&taskDetailId=td13", form.getStringExtra("path"));
        // Once the item is marked read, the copy count drops to zero and the tab shows its bare
        // label without a count.
        TestApp.waitFor(() -> "抄送我的".equals(copy.getText().toString()));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_read_status).getVisibility());
    }

    private static String firstTitle(ListView list) {
        // Returns null for an empty list, so waits that compare a title keep polling while the
        // list is still loading.
        return list.getAdapter().getCount() == 0 ? null : ((ApprovalPojo) list.getAdapter().getItem(0)).getTitle();
    }

    private static void filter(Activity home, int item) {
        home.findViewById(R.id.btn_sort).performClick();
        PopupMenu status = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, instead of showing and
        // tapping the popup.
        shadowOf(status).getOnMenuItemClickListener().onMenuItemClick(status.getMenu().findItem(item));
    }

    @Test
    public void processCreateTwoLevelMenuOpensForm() {
        login("华东科技", "zhangsan", "123456");
        openHome();
        ProcessCreateActivity create = start(click(main, main.findViewById(R.id.btn_project_create)), ProcessCreateActivity.class);
        RecyclerView primary = create.findViewById(R.id.recycler_view_primary);
        RecyclerView second = create.findViewById(R.id.recycler_view_second);
        layout(primary);
        layout(second);
        // Three top-level categories; the second list starts with the first category's forms,
        // which include "外出报审".
        assertEquals(3, primary.getAdapter().getItemCount());
        assertTrue(withText(second, "外出报审") != null);

        // The first form opens with its title and source, and its form key is put into the shared
        // ParamsUtils params.
        Intent leave = click(create, second.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("请假条", leave.getStringExtra("title"));
        assertEquals("MANAGE", leave.getStringExtra("source"));
        assertTrue(ParamsUtils.getInstance().getParams().contains("\"formKey\":\"Personnel_Leave\""));

        // Choosing the third category leaves one child, a web page menu with source HR.
        primary.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(second);
        assertEquals(1, second.getAdapter().getItemCount());
        assertWebPage(click(create, second.findViewHolderForAdapterPosition(0).itemView), "/archive/mine", "HR");
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void homePrunesSavedMenusAndCardsAgainstPermissionsAndShowsAtMostEleven() {
        login("华东科技", "zhangsan", "123456");
        // Saved menus: one child menu id stored with source HR, an unknown id "gone", then twelve
        // copies of g3, fourteen entries in all.
        StringBuilder menus = new StringBuilder("[{\"id\":\"Finance_Reimbursement\",\"source\":\"HR\"},{\"id\":\"gone\",\"source\":\"MANAGE\"}");
        for (int i = 0; i < 12; i++) menus.append(",{\"id\":\"g3\",\"source\":\"HR\"}");
        AppUtils.putString_multi(main, "union_my_menus", menus + "]");
        AppUtils.putString_multi(main, "union_work_card", JsonUtils.toJson(Arrays.asList(new WorkCard("经营管理", "card_title", true, ""),
                new WorkCard("旧卡片", "Gone", true, "MANAGE"), new WorkCard("提醒", "reminder", true, "MANAGE"))));
        openHome();

        List<UnionMenu> saved = JsonUtils.parseArray(AppUtils.getString_multi(main, "union_my_menus", ""), UnionMenu.class);
        // Pruning drops only the unknown id: 14 − 1 = 13, and the duplicate g3 entries are all
        // kept.
        assertEquals(13, saved.size());
        // a saved child menu survives with its saved source; the unknown id is dropped
        assertEquals("Finance_Reimbursement", saved.get(0).getId());
        assertEquals("HR", saved.get(0).getSource());
        assertEquals("g3", saved.get(1).getId());
        // At most eleven saved menus are shown, plus the "全部" entry: 11 + 1 = 12 names, with "全部"
        // at index 11.
        assertEquals(12, gridNames().size());
        assertEquals("报销单", gridNames().get(0));
        assertEquals("全部", gridNames().get(11));

        // The stored card list is pruned too: the card with code Gone, which the permissions lack,
        // is removed, leaving the title and reminder cards.
        List<WorkCard> cards = JsonUtils.parseArray(AppUtils.getString_multi(main, "union_work_card", ""), WorkCard.class);
        assertEquals(2, cards.size());
        assertEquals("reminder", cards.get(1).getCode());
        assertEquals(Arrays.asList("card_title", "reminder"), cardTags());
    }

    @Test
    public void settingsLeftUnchangedAreNotSavedOrReported() throws Exception {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        openHome();
        // Snapshot of the stored cards, compared after backing out to prove nothing was written.
        String stored = AppUtils.getString_multi(main, "union_work_card", "");
        WorkCardActivity settings = start(clickForResult(main, R.id.btn_work_setting).intent, WorkCardActivity.class);
        // a drag across the group title is refused and changes nothing
        assertTrue(drag(settings.findViewById(R.id.work_recyclerview), 1, 0));
        // Going back with no net change reports RESULT_CANCELED and leaves the stored cards as
        // they were.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(stored, AppUtils.getString_multi(main, "union_work_card", ""));

        ProcessMenusActivity menus = start(clickForResult(main, R.id.btn_action_setting).intent, ProcessMenusActivity.class);
        // Adds a menu but backs out without pressing save. The result is cancelled, and
        // union_my_menus still returns the default, so nothing was written.
        near(menus.findViewById(R.id.list_view_all_actions), "项目列表", R.id.btn_add).performClick();
        menus.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menus).getResultCode());
        assertEquals("", AppUtils.getString_multi(main, "union_my_menus", ""));
    }

    @Test
    public void workCardRowsRebindOnScrollWithoutTouchingOtherCards() {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        openHome();
        String stored = AppUtils.getString_multi(main, "union_work_card", "");
        WorkCardActivity settings = start(clickForResult(main, R.id.btn_work_setting).intent, WorkCardActivity.class);
        RecyclerView rv = settings.findViewById(R.id.work_recyclerview);
        // one row high: scrolling down and back rebinds recycled rows to other cards
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1);
        for (int i = 0; i < 8; i++) rv.scrollBy(0, i < 4 ? 300 : -300);
        // If rebinding had toggled any card's switch, the back press would save and report OK; it
        // must report cancelled with the stored cards unchanged.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(stored, AppUtils.getString_multi(main, "union_work_card", ""));
    }

    @Test
    public void approvalTopBarRebuildsItsTabsAndSearchBuiltInCodeWorks() {
        login(NEW_ORG, NEW_USER, NEW_PASSWORD);
        // Built directly instead of through the work tab, since only the approval screen is needed
        // here.
        ApprovalHomeActivity home = Robolectric.buildActivity(ApprovalHomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list_view);
        TestApp.waitFor(() -> firstTitle(list) != null);
        com.dorleria.jgapp.union.widget.ApprovalTopBar bar = home.findViewById(R.id.top_bar);
        java.util.Map<String, String> tabs = new java.util.LinkedHashMap<>();
        tabs.put("我的审批", "我的审批");
        tabs.put("我发起的", "我发起的");
        // A LinkedHashMap keeps insertion order, so the rebuilt bar's first tab is "我的审批", which
        // must come up checked.
        bar.setContent(tabs);
        assertTrue(((RadioButton) bar.findViewWithTag("我的审批")).isChecked());
        ((RadioButton) bar.findViewWithTag("我发起的")).performClick();
        TestApp.waitFor(() -> "城东项目付款".equals(firstTitle(list)));

        // A search widget built on its own; getText() returns what was typed into its EditText.
        com.dorleria.jgapp.union.widget.ApprovalSearch search = new com.dorleria.jgapp.union.widget.ApprovalSearch(home);
        search.setHint("搜索标题");
        search.getEditText().setText("城东");
        assertEquals("城东", search.getText());
    }

    @Test
    public void longPressOnAMyMenuDoesNotAlsoOpenIt() {
        login("华东科技", "zhangsan", "123456");
        AppUtils.putString_multi(main, "union_my_menus", "[{\"id\":\"a31\",\"source\":\"HR\"}]");
        openHome();
        // With one saved menu, position 1 is the "全部" entry, which opens ProcessMenusActivity.
        ProcessMenusActivity menus = start(gridClick(1), ProcessMenusActivity.class);
        RecyclerView mine = menus.findViewById(R.id.grid_view_custom_actions);
        layout(mine);
        View item = mine.findViewHolderForAdapterPosition(0).itemView;
        // A long press on a "my menu" cell must not also start that menu's activity.
        TestApp.longPress(item);
        assertNull(shadowOf(menus).getNextStartedActivity());
    }
}
