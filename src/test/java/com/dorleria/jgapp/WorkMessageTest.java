/*
 * Drives WorkMessageActivity under Robolectric after a StubServer reset and a TestApp login, and
 * checks its two message tabs: index 0 holds unread items and index 1 holds read ones. It covers
 * search, pull-to-refresh, read-all, opening an item into the hosted WebViewFragment, and the
 * JavaScript bridge that page calls. Helpers take tab fragments from the pager adapter, collect
 * MessagePojo titles from each tab's list, and find the web fragment and its WebView. Loading is
 * asynchronous, so checks poll through TestApp.waitFor. Each test starts from the fresh activity
 * built in setUp, except the rotation test, which replaces it with a recreated one.
 */
package com.dorleria.jgapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorleria.jgapp.api.JavascriptInterface2;
import com.dorleria.jgapp.entity.MessagePojo;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.WorkMessageActivity;
import com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter;
import com.dorleria.jgapp.ui.fragment.MessageFragment;
import com.dorleria.jgapp.ui.fragment.WebViewFragment;
import com.dorleria.jgapp.ui.widget.MyEditText;
import com.dorleria.jgapp.util.ParamsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work message screen (WorkMessageActivity) and the older web stack it hosts. */
@RunWith(RobolectricTestRunner.class)
public class WorkMessageTest {

    /**
     * Activity returned by the login; it serves as the Context for the intent that starts the
     * screen under test.
     */
    private MainActivity main;
    /**
     * Screen under test, built by setUp; afterRotationSearchRefreshesTheShownTab reassigns it to a
     * recreated instance.
     */
    private WorkMessageActivity activity;

    @Before
    public void setUp() {
        // Reset before logging in, so each test's request log and data begin from the same state.
        StubServer.reset();
        main = TestApp.login("华东科技", "zhangsan", "123456");
        // nothing in the app routes here: the screen is run by its intent
        activity = Robolectric.buildActivity(WorkMessageActivity.class, new Intent(main, WorkMessageActivity.class)).setup().get();
    }

    /**
     * Takes the fragment from the adapter's getItem, so it is whatever the adapter holds for that
     * index; after a recreate the rotation test uses instantiateItem instead to reach the fragment
     * the pager shows.
     */
    private MessageFragment tab(int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return (MessageFragment) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * getView is non-null only once the fragment's view exists, so callers use this on tabs
     * already created.
     */
    private static ListView list(MessageFragment fragment) {
        return fragment.getView().findViewById(R.id.dropdown_listview);
    }

    /**
     * Walks every adapter item and keeps only MessagePojo titles, so other rows never enter the
     * comparisons; an empty adapter yields an empty list, which readAllMovesEverythingToTheReadTab
     * compares against List.of().
     */
    private static List<String> titles(MessageFragment fragment) {
        ListView list = list(fragment);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessagePojo) titles.add(((MessagePojo) item).getTitle());
        }
        return titles;
    }

    /** Waits until the tab's list shows these titles, in this order. */
    private void waitForTitles(MessageFragment fragment, List<String> expected) {
        // List equality checks count and order, so a missing, extra or reordered title keeps the
        // wait going.
        TestApp.waitFor(() -> titles(fragment).equals(expected));
    }

    /**
     * Returns the first WebViewFragment the support fragment manager holds, and throws
     * AssertionError if there is none so the test fails at this point.
     */
    private WebViewFragment webFragment() {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) return (WebViewFragment) f;
        }
        throw new AssertionError("no web fragment");
    }

    private WebView webView() {
        return webFragment().getView().findViewById(R.id.common_webView);
    }

    /** Taps a list item; returns the page the web fragment loads for it, before the router call that follows. */
    private String openItem(MessageFragment fragment, String title) {
        // The position is the title's index among the MessagePojo titles; the row view passed to
        // performItemClick is freshly built by the adapter for that position.
        ListView list = list(fragment);
        int position = titles(fragment).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Read right after the click, because the router call that follows replaces it as the last
        // loaded URL.
        String page = shadowOf(webView()).getLastLoadedUrl();
        // Waits until javascript:initRouter() is the last loaded URL, so the page load and its
        // router call have both happened before the caller goes on.
        TestApp.waitFor(() -> "javascript:initRouter()".equals(shadowOf(webView()).getLastLoadedUrl()));
        return page;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void unreadAndReadListsSearchAndRefresh() {
        // The title bar reads 消息中心 on this screen.
        assertEquals("消息中心", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Both tabs load on start: two unread items and one read item.
        waitForTitles(tab(0), List.of("工作任务", "请假审批"));
        waitForTitles(tab(1), List.of("系统通知"));

        // The search button reveals layout_search, which holds the et_search box.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
        MyEditText search = activity.findViewById(R.id.et_search);
        search.getEditText().setText("请假");
        // Firing IME_ACTION_SEARCH on the inner EditText runs the search, which filters the unread
        // tab to the matching title.
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitles(tab(0), List.of("请假审批"));

        // Clears the query so the refresh below reloads the full unread list and not the filtered
        // one.
        search.getEditText().setText("");
        SwipeRefreshLayout refresh = tab(0).getView().findViewById(R.id.swipeRefreshLayout);
        // Taking the size first means only requests made by the refresh are checked at the end.
        int before = StubServer.requests().size();
        // Robolectric performs no swipe gesture here, so the spinner is set by hand and the
        // listener is called through reflection.
        refresh.setRefreshing(true);
        invokeRefresh(refresh);
        waitForTitles(tab(0), List.of("工作任务", "请假审批"));
        // The refresh listener is expected to turn the spinner off once the reload finishes.
        TestApp.waitFor(() -> !refresh.isRefreshing());
        // Among the requests sent after the count taken above, one must hit notification/list/0.
        assertTrue(StubServer.requests().subList(before, StubServer.requests().size()).stream().anyMatch(r -> r.contains("notification/list/0")));
    }

    @Test
    public void afterRotationSearchRefreshesTheShownTab() {
        // Builds a second activity and recreates it, as a rotation would, replacing the one from
        // setUp.
        activity = Robolectric.buildActivity(WorkMessageActivity.class, new Intent(main, WorkMessageActivity.class)).setup().recreate().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // instantiateItem returns the fragment the pager actually holds after recreation, which is
        // the one the search must update.
        MessageFragment unread = (MessageFragment) pager.getAdapter().instantiateItem(pager, 0);
        waitForTitles(unread, List.of("工作任务", "请假审批"));
        MyEditText search = activity.findViewById(R.id.et_search);
        search.getEditText().setText("请假");
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search on the recreated screen must reach that same fragment and filter it to the
        // single match.
        waitForTitles(unread, List.of("请假审批"));
    }

    @Test
    public void openingAnUnreadItemMarksItReadAndShowsItsPage() {
        waitForTitles(tab(0), List.of("工作任务", "请假审批"));
        // An unread work task loads the #VIEW route of the bundled index.html.
        assertEquals("file:///android_asset/www/index.html#VIEW", openItem(tab(0), "工作任务"));
        assertTrue(webFragment().isVisible());
        // ParamsUtils now holds the JSON the page reads: module type 3 and the item's id.
        assertEquals("{\"moduleType\":3,\"id\":\"task9\"}", ParamsUtils.getInstance().getParams());
        // a link out of the page opens outside the view and its bridge
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "https://outside.example/a");
        // The outside URL is handed to a newly started activity as its data.
        assertEquals("https://outside.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // The WebView still shows the router call as its last load, so the outside link was not
        // loaded inside the view.
        assertEquals("javascript:initRouter()", shadowOf(webView()).getLastLoadedUrl());
        // read on the server, so the unread list reloads without it
        waitForTitles(tab(0), List.of("请假审批"));

        // Back hides the web fragment and returns to the lists.
        activity.onBackPressed();
        TestApp.waitFor(() -> !webFragment().isVisible());
        openItem(tab(0), "请假审批");
        assertTrue(webFragment().isVisible());
        // The right-hand title button also closes the page, and the view is reset to the bare
        // index.html with no route.
        webFragment().getView().findViewById(R.id.btn_right).performClick();
        TestApp.waitFor(() -> !webFragment().isVisible());
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void readAllMovesEverythingToTheReadTab() {
        waitForTitles(tab(0), List.of("工作任务", "请假审批"));
        waitForTitles(tab(1), List.of("系统通知"));
        // Read-all asks for confirmation first; the next line presses the dialog's positive
        // button.
        activity.findViewById(R.id.btn_read_all_message).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // All three items now appear in the read tab in this order.
        waitForTitles(tab(1), List.of("工作任务", "请假审批", "系统通知"));
        // The pager switches to the read tab on its own.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        waitForTitles(tab(0), List.of());
        // With no unread items left, the empty-state view tv_empty is shown.
        TestApp.waitFor(() -> tab(0).getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bridgeAnswersAndUploadsPickedPhotos() throws Exception {
        // The bridge is registered on the WebView under the name jsInterface.
        JavascriptInterface2 js = (JavascriptInterface2) shadowOf(webView()).getJavascriptInterface("jsInterface");
        // getUserInfo returns JSON whose userId is u1 for the logged-in account.
        assertEquals("u1", JSON.parseObject(js.getUserInfo()).getString("userId"));
        // Two points 0.01 degrees of latitude apart on one meridian: 0.01 × about 111.2 km per
        // degree gives about 1112 m, checked within 5 m.
        assertEquals(1112, js.getDistance("{\"latitude\":31.00,\"longitude\":121.00}", "{\"latitude\":31.01,\"longitude\":121.00}"), 5);
        // Location permission and a last-known GPS fix must both be in place before getLatLng is
        // called.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((android.location.LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // The reported latitude sits about 0.004 above the raw fix of 31.2304, so getLatLng does
        // not return the fix unchanged.
        assertEquals(31.2346, JSON.parseObject(js.getLatLng()).getDoubleValue("latitude"), 0.002);
        // confirm shows a dialog, and its positive button answers the page through
        // NativeUtil.NativeCallback with the id c-1.
        js.confirm("提示", "确定?", "c-1");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> "javascript:NativeUtil.NativeCallback('c-1')".equals(shadowOf(webView()).getLastLoadedUrl()));
        // In time mode, confirming the picker calls back with the id d1 and a two-digit
        // hours:minutes string.
        js.pickDate("d1", "time");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestApp.waitFor(() -> shadowOf(webView()).getLastLoadedUrl().matches("javascript:NativeUtil.NativeCallback\\('d1','\\d\\d:\\d\\d'\\)"));

        // gallery pick through the RxGalleryFinal stand-in, then upload; the page gets the names
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.passClickGuard();
        // choosePhoto opens a chooser dialog whose pick-photo button starts the gallery activity.
        js.choosePhoto("p1", 2, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery intent is run as MediaActivity, which in turn starts a picker for a result.
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, gallery).setup().get();
        Intent picker = shadowOf(media).getNextStartedActivityForResult().intent;
        // A real 40×30 JPEG is written to the cache dir, so the returned Uri points to a file that
        // can be decoded and uploaded.
        File photo = new File(activity.getCacheDir(), "pick.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering the picker result with the file Uri starts the upload.
        shadowOf(media).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the upload the page is called back with the id p1 and an argument beginning with
        // upload.
        TestApp.waitFor(() -> shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:NativeUtil.NativeCallback('p1','upload"));
        // The upload went to the public upload-img endpoint as a POST.
        assertTrue(StubServer.requests().contains("POST api.workhub.example/1.0/public/upload-img"));

        // close() hides the web fragment.
        js.close();
        TestApp.waitFor(() -> true);
        assertFalse(webFragment().isVisible());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void itemOpensThePageItsBusinessTypeNames() {
        waitForTitles(tab(0), List.of("工作任务", "请假审批"));
        // a process notice opens its form to be dealt with
        assertEquals("file:///android_asset/www/index.html#APPROVE", openItem(tab(0), "请假审批"));
        // Both sides are parsed to JSON objects, so key order in the stored params does not affect
        // the result.
        assertEquals(JSON.parseObject("{\"formKey\":\"Personnel_Leave\",\"id\":\"lv1002\",\"processType\":\"WORK\",\"operationResult\":\"1\"}"),
                JSON.parseObject(ParamsUtils.getInstance().getParams()));
        activity.onBackPressed();

        // a system notice opens module 5; a read item is not marked again
        waitForTitles(tab(1), List.of("系统通知"));
        // Counting first limits the check below to requests caused by opening the read item.
        int before = StubServer.requests().size();
        openItem(tab(1), "系统通知");
        // A system notice opens module 5 with its own id.
        assertEquals("{\"moduleType\":5,\"id\":\"sys3\"}", ParamsUtils.getInstance().getParams());
        TestApp.waitFor(() -> true);
        // No notification/read/ request follows, so an item that is already read is not marked
        // again.
        assertFalse(StubServer.requests().subList(before, StubServer.requests().size()).stream().anyMatch(r -> r.contains("notification/read/")));
    }

    @Test
    public void searchBoxBuiltInCodeWorks() {
        // MyEditText wraps an inner EditText; getText returns that inner EditText's text.
        MyEditText box = new MyEditText(activity);
        box.setHint("搜索");
        box.getEditText().setText("请假");
        assertEquals("请假", box.getText());
    }

    /**
     * Calls the private mListener of SwipeRefreshLayout directly, doing what a completed pull
     * gesture would trigger.
     */
    private static void invokeRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as the field being absent, fails the test and is never
            // silently ignored.
            throw new AssertionError(e);
        }
    }
}
