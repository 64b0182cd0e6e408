/*
 * Drives the messaging screens end to end under Robolectric. setUp resets StubServer, logs in
 * through TestApp, and seeds NimCloud with a workflow robot (userType 1), a colleague and a team.
 * Messages are injected with NimCloud.deliverText and deliverCustom, screens are built with
 * Robolectric.buildActivity, and lists are measured and laid out with layout before their rows are
 * read. find returns the first view of a type in a depth-first walk, and texts flattens visible
 * TextViews into a "|"-separated string that the assertions match. Navigation is checked through
 * each activity's next started intent, which is often fed into the following screen.
 */
package com.dorleria.jgapp.nim;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorleria.jgapp.MyApplication;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.TestApp;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.nim.location.activity.LocationMapActivity;
import com.dorleria.jgapp.nim.location.activity.NavigationMapActivity;
import com.dorleria.jgapp.nim.location.activity.PoiSearchActivity;
import com.dorleria.jgapp.nim.main.activity.GlobalSearchActivity;
import com.dorleria.jgapp.nim.main.activity.GlobalSearchDetailActivity2;
import com.dorleria.jgapp.nim.session.search.DisplayMessageActivity;
import com.dorleria.jgapp.nim.session.viewholder.MsgViewHolderMyText;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.SettingActivity;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.util.ParamsUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sessions, card messages, global search, location messages, IM login, notifications and push. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The main screen returned by the login in setUp; the starting point for session lists,
     * settings and push handling.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StubServer.reset();
        main = TestApp.login("华东科技", "zhangsan", "123456");
        // the cloud's users: a workflow robot (cards with a read mark) and a colleague
        NimCloud.addUser("im_flow", "流程助手", Collections.singletonMap("userType", (Object) 1));
        NimCloud.addUser("im_u2", "李四", null);
        NimCloud.addTeam("t_dev", "研发群");
    }

    /**
     * Builds a custom message body: type 1 with a data object holding a title, a date, a
     * displayData JSON array string of lines, clickAction 1, queryMode local, and the given
     * referrer, msgType and formData.
     */
    private static String card(String referrer, String msgType, String formData) {
        Map<String, Object> data = new HashMap<>();
        data.put("title", "合同审批");
        data.put("date", "2024-05-06 09:30:00");
        data.put("displayData", "[{\"name\":\"申请人\",\"value\":\"张三\"},{\"value\":\"金额 3000\",\"color\":\"#FF0000\"}]");
        data.put("clickAction", 1);
        data.put("queryMode", "local");
        data.put("referrer", referrer);
        data.put("msgType", msgType);
        data.put("formData", formData);
        Map<String, Object> json = new HashMap<>();
        json.put("type", 1);
        json.put("data", data);
        return JSON.toJSONString(json);
    }

    /**
     * Its fields fill the opened path: an approve card becomes
     * approvepage/b7?bizId=b7&id=p9&formCode=HT&type=1&taskDetailId=d3, while a workTask card uses
     * only id, as detailpage/p9?path=....
     */
    private static final String PROJECT_FORM = "{\"id\":\"p9\",\"bizId\":\"b7\",\"formCode\":\"HT\",\"type\":\"1\",\"taskDetailId\":\"d3\",\"processName\":\"合同流程\"}";

    /** Opens a session screen as the kit does and returns its list, laid out. */
    private static ListView sessionList(Intent intent) {
        // setup() runs create, start and resume, so the list already has its adapter when it is
        // looked up.
        MessageActivity session = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = find(session.getWindow().getDecorView(), ListView.class);
        layout(list);
        return list;
    }

    private static void layout(View view) {
        TestApp.waitFor(() -> true);
        // A fixed 1080 by 4000 pixel frame makes the ListView create child views for its rows; the
        // getChildAt indexes in the tests rely on this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // The root is checked before its children, so the first match in pre-order wins; null when
        // no view of that type exists.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible texts under root, each followed by "|". */
    private static String texts(View root) {
        // Views that are not VISIBLE drop out together with their subtree. A TextView, including a
        // Button, yields its text without recursing, so a row with the name 李四 and a count label
        // reads "李四 (1)|".
        if (root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView) return ((TextView) root).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void messagesTabListsRecentSessionsAndOpensOneThroughItsViewHolders() {
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "下午三点开会");
        // The card arrives last, and the assertion below expects the robot's session at the top of
        // the list.
        NimCloud.deliverCustom("im_flow", "im_flow", SessionTypeEnum.P2P, "合同审批", card("PROJECT", "approve", PROJECT_FORM));

        ListView recent = find(main.findViewById(R.id.layout_recent_contacts), ListView.class);
        layout(recent);
        String shown = texts(recent);
        // Each session row shows the peer's name with "(1)" after it, plus the latest text of that
        // session.
        assertTrue(shown, shown.startsWith("流程助手 (1)|") && shown.contains("李四 (1)|") && shown.contains("下午三点开会"));

        // Row 0 is the robot's session, so the session screen opened next is the one holding the
        // card.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        ListView list = sessionList(open);
        // The card row is held by MsgViewHolderMyText. Its text runs as follows: the date
        // 2024-05-06 09:30:00 becomes 05月06日 09:30, the named displayData entry splits into 申请人:
        // and 张三, and the unnamed entry shows only its value.
        assertEquals(MsgViewHolderMyText.class, list.getChildAt(0).getTag().getClass());
        // title, date, the attachment's lines, the action label
        assertTrue(texts(list), texts(list).contains("合同审批|05月06日 09:30|申请人:|张三|金额 3000|点击办理|"));
    }

    @Test
    public void cardClickOpensItsFormInWebViewAndMarksItRead() {
        // The message is kept so its local extension can be read after the click.
        IMMessage msg = NimCloud.deliverCustom("im_flow", "im_flow", SessionTypeEnum.P2P, "合同审批", card("PROJECT", "approve", PROJECT_FORM));
        ListView list = sessionList(new Intent(main, MessageActivity.class)
                .putExtra("account", "im_flow").putExtra("type", "P2P"));
        ImageView mark = list.getChildAt(0).findViewById(R.id.image_read_status);
        // getCreatedFromResId tells which drawable resource was set; before any click the card
        // shows the unread mark.
        assertEquals(R.drawable.nim_ic_unread, shadowOf(mark.getDrawable()).getCreatedFromResId());

        ((View) list.getChildAt(0).findViewById(R.id.tv_task_title).getParent().getParent()).performClick();
        // The list was built inside the session activity, so its context is that activity; the
        // card's clickable container is the grandparent of its title view.
        Intent web = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("PROJECT", web.getStringExtra("source"));
        assertEquals("approvepage/b7?bizId=b7&id=p9&formCode=HT&type=1&taskDetailId=d3", web.getStringExtra("path"));
        assertEquals("合同流程", web.getStringExtra("title"));
        // the read flag is stored with the message and the list shows it at once
        assertEquals(1, msg.getLocalExtension().get("readStatus"));
        // The list is laid out again so the row is rebuilt from the updated message and shows the
        // read drawable.
        layout(list);
        mark = list.getChildAt(0).findViewById(R.id.image_read_status);
        assertEquals(R.drawable.nim_ic_read, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** Which page a card opens: task cards, HR cards, other referrers (payload handed over); a peer without userType has no read mark. */
    @Test
    public void cardRoutesByReferrerAndMsgType() {
        // Three cards from im_u2, a peer without userType, one for each routing branch: lowercase
        // project with workTask, HR with leave, and OA with notice.
        NimCloud.deliverCustom("im_u2", "im_u2", SessionTypeEnum.P2P, null, card("project", "workTask", PROJECT_FORM));
        NimCloud.deliverCustom("im_u2", "im_u2", SessionTypeEnum.P2P, null, card("HR", "leave", "{\"workflowCode\":\"QJ\",\"instanceId\":\"i5\"}"));
        NimCloud.deliverCustom("im_u2", "im_u2", SessionTypeEnum.P2P, null, card("OA", "notice", "{\"noticeId\":\"n1\"}"));
        ListView list = sessionList(new Intent(main, MessageActivity.class).putExtra("account", "im_u2").putExtra("type", "P2P"));
        Activity session = (Activity) list.getContext();
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            // No read mark for any card of a peer without userType.
            assertEquals(View.GONE, item.findViewById(R.id.image_read_status).getVisibility());
            ((View) item.findViewById(R.id.tv_task_title).getParent().getParent()).performClick();
            opened.add(shadowOf(session).getNextStartedActivity());
        }
        // workTask cards open the task detail page keyed by the form's id.
        assertEquals("detailpage/p9?path=/taskManagement/task/all", opened.get(0).getStringExtra("path"));
        assertEquals("HR", opened.get(1).getStringExtra("source"));
        // HR cards build their path from workflowCode and instanceId of formData.
        assertEquals("/phone/oaDetails?workflowCode=QJ&instanceId=i5", opened.get(1).getStringExtra("path"));
        // Other referrers open with no source; the card instead leaves a JSON payload in
        // ParamsUtils. Both sides are compared as parsed objects, so key order does not matter.
        assertNull(opened.get(2).getStringExtra("source"));
        assertEquals(JSON.parseObject("{\"type\":\"msg\",\"data\":{\"msgType\":\"notice\",\"formData\":{\"noticeId\":\"n1\"}}}"),
                JSON.parseObject(ParamsUtils.getInstance().getParams()));
    }

    /** A card whose form lives on the server: the click fetches it from queryUrl and opens it; an unknown form opens nothing. */
    @Test
    public void remoteCardFetchesItsFormFromTheServerBeforeOpening() {
        List<IMMessage> shown = new ArrayList<>();
        // Two remote cards: f9, for which the server answers that the form does not exist, and f1,
        // which it resolves. formData is left null, and the form is named only through queryUrl
        // and queryParams.
        for (String formId : new String[]{"f9", "f1"}) {
            JSONObject remote = JSON.parseObject(card("PROJECT", "approve", null));
            remote.getJSONObject("data").fluentPut("queryMode", "remote").fluentPut("queryUrl", "msg/form")
                    .fluentPut("queryParams", "{\"formId\":\"" + formId + "\"}");
            shown.add(NimCloud.deliverCustom("im_flow", "im_flow", SessionTypeEnum.P2P, "合同审批", remote.toJSONString()));
        }
        ListView list = sessionList(new Intent(main, MessageActivity.class).putExtra("account", "im_flow").putExtra("type", "P2P"));
        Activity session = (Activity) list.getContext();

        ((View) list.getChildAt(0).findViewById(R.id.tv_task_title).getParent().getParent()).performClick();
        // The form fetch is asynchronous, so the test waits for the toast before checking that
        // nothing was opened.
        TestApp.waitFor(() -> "表单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(session).getNextStartedActivity());
        // marked read at once, whatever the server answers
        assertEquals(1, shown.get(0).getLocalExtension().get("readStatus"));

        // Laid out again after the first row changed, so getChildAt(1) is a current row.
        layout(list);
        ((View) list.getChildAt(1).findViewById(R.id.tv_task_title).getParent().getParent()).performClick();
        // Waits until the session starts WebViewActivity after the fetch and returns that intent.
        Intent web = TestApp.waitForStarted(session, WebViewActivity.class);
        // The path follows the same approve pattern as a local card, filled from the form the
        // server returned.
        assertEquals("approvepage/b4?bizId=b4&id=pa1&formCode=purchase&type=1&taskDetailId=td1", web.getStringExtra("path"));
        assertEquals("装修材料采购", web.getStringExtra("title"));
        assertEquals(1, shown.get(1).getLocalExtension().get("readStatus"));
        // One GET per click, with the relative queryUrl resolved against the OA base URL.
        assertEquals(2, StubServer.requests().stream().filter("GET api.workhub.example/1.0/msg/form"::equals).count());
    }

    @Test
    public void globalSearchFindsContactsTeamsAndMessagesAndOpensThem() {
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "周五评审会议");
        // The middle message is kept to check which message the history screen places at that
        // position.
        IMMessage second = NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "会议改到周六");
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "收到");

        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        ((MySearchView) search.findViewById(R.id.search_view)).setText("李四");
        ListView list = search.findViewById(R.id.searchResultList);
        layout(list);
        // A section header comes before each group, so position 0 is the header and the clicks use
        // position 1.
        assertEquals("联系人|李四|", texts(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("im_u2", shadowOf(search).getNextStartedActivity().getStringExtra("account"));

        ((MySearchView) search.findViewById(R.id.search_view)).setText("会议");
        layout(list);
        // Two of the three messages contain 会议, so the session's result reads "2条相关聊天记录".
        assertEquals("聊天记录|李四\n2条相关聊天记录|", texts(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        GlobalSearchDetailActivity2 records = Robolectric.buildActivity(GlobalSearchDetailActivity2.class, detail).setup().get();
        assertEquals("共2条与\"会议\"相关的聊天记录", ((TextView) records.findViewById(R.id.tv_search_count)).getText().toString());
        ListView found = records.findViewById(R.id.search_result_list);
        layout(found);
        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent display = shadowOf(records).getNextStartedActivity();
        DisplayMessageActivity shown = Robolectric.buildActivity(DisplayMessageActivity.class, display).setup().get();
        ListView history = shown.findViewById(R.id.message_list_view);
        layout(history);
        // The history shows all three messages of the session, with the matched second message at
        // index 1.
        assertEquals(second, history.getAdapter().getItem(1));
        assertEquals(3, history.getAdapter().getCount());

        ((MySearchView) search.findViewById(R.id.search_view)).setText("研发");
        layout(list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A team result opens its session with type Team.
        assertEquals("Team", shadowOf(search).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void locationMessagePickedNearbySentAndOpenedOnTheMap() {
        // Grants both location permissions before the map screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.68);
        here.setLongitude(115.90);
        here.setTime(System.currentTimeMillis());
        // Feeds a fresh GPS fix at 28.68, 115.90 to the location manager, which the map screen
        // then reads.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        ListView list = sessionList(new Intent(main, MessageActivity.class).putExtra("account", "im_u2").putExtra("type", "P2P"));
        Activity session = (Activity) list.getContext();
        // The first Button found depth-first in the session window opens the location picker, as
        // the next started intent shows.
        find(session.getWindow().getDecorView(), android.widget.Button.class).performClick();
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class,
                shadowOf(session).getNextStartedActivity()).setup().get();
        ListView nearby = map.findViewById(R.id.list_view_poi_nearby);
        // Nearby places load asynchronously, so the test waits for more than the own-position row.
        TestApp.waitFor(() -> nearby.getAdapter().getCount() > 1);
        layout(nearby);
        // my position first, then the nearest place of the city (八一广场 is 1.3 km away)
        assertTrue(texts(nearby), texts(nearby).startsWith("我的位置|我的位置|发送|八一广场|南昌市东湖区|"));

        // Selecting row 1 (八一广场) makes its confirm button available once the list is laid out
        // again.
        nearby.performItemClick(nearby.getChildAt(1), 1, 1);
        layout(nearby);
        nearby.getChildAt(1).findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the map screen, and the session list then shows a location message
        // labelled "[位置]" plus the place name.
        assertTrue(map.isFinishing());
        layout(list);
        assertTrue(texts(list), texts(list).contains("[位置] 八一广场|"));

        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the message body, the row's second child, opens NavigationMapActivity with the
        // place name as address and as its title.
        Intent nav = shadowOf(session).getNextStartedActivity();
        assertEquals(NavigationMapActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals("八一广场", nav.getStringExtra("address"));
        NavigationMapActivity navigation = Robolectric.buildActivity(NavigationMapActivity.class, nav).setup().get();
        assertEquals("八一广场", navigation.getTitle().toString());
    }

    @Test
    public void poiSearchSuggestsPlacesOfTheCityAndReturnsTheChosenOne() {
        // The city extra limits suggestions to 南昌.
        PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class,
                new Intent(main, PoiSearchActivity.class).putExtra("city", "南昌")).setup().get();
        MySearchView searchView = search.findViewById(R.id.search_view);
        searchView.setText("南昌");
        // The search runs on the keyboard's search action, not on typing alone.
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.list_view_poi);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0);
        layout(list);
        assertTrue(texts(list), texts(list).startsWith("南昌站|南昌市西湖区|"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The chosen place goes back through the result intent; latitude is compared within 1e-6.
        assertEquals("南昌市西湖区", shadowOf(search).getResultIntent().getStringExtra("address"));
        assertEquals(28.670440, shadowOf(search).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void loginToNimLogsTheStoredAccountInAndSetsTheKitAccount() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // loginToNIM reads the account and token from Preferences; the kit's account is the stored
        // string with its case kept.
        Preferences.saveUserAccount("Im_U9");
        Preferences.saveUserToken("tok9");
        app.loginToNIM();
        assertEquals("Im_U9", NimUIKit.getAccount());
        // no stored token: the login fails and the kit keeps its account
        Preferences.saveUserToken(null);
        app.loginToNIM();
        assertEquals("Im_U9", NimUIKit.getAccount());
    }

    @Test
    public void incomingMessagesNotifyUnlessMutedOrInNoDisturbTime() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "在吗");
        // The notification reads "sender name: text" and its tap target is SplashActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("李四: 在吗", shadowOf(notification).getContentText().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // no-disturb time around now, set on the settings screen
        manager.cancelAll();
        // The mute row opens a picker whose result is fed back with receiveResult: switched on,
        // from an hour before now to an hour after, formatted HH:mm.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_nim_message_mute).performClick();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_ISCHECKED", true)
                .putExtra("EXTRA_START_TIME", hm.format(new Date(now - 3600_000)))
                .putExtra("EXTRA_END_TIME", hm.format(new Date(now + 3600_000))));
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "晚上好");
        // Inside the no-disturb window, the message raises no notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // notifications switched off
        StatusBarNotificationConfig config = NIMClient.getOptions().statusBarNotificationConfig;
        // Clearing downTimeToggle removes the no-disturb window, so the silence that follows comes
        // from toggleNotification(false) alone.
        config.downTimeToggle = false;
        NIMClient.toggleNotification(false);
        NimCloud.deliverText("im_u2", "im_u2", SessionTypeEnum.P2P, "晚安");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Follows an entrance intent with a stored login through SplashActivity and MainActivity to the screen they open. */
    private static Intent openedFrom(Intent entrance) {
        // With a stored login, SplashActivity forwards to MainActivity, which starts the session
        // screen. The helper returns that intent, or null when MainActivity starts nothing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, entrance).setup().get();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(MainActivity.class, toMain).setup().get()).getNextStartedActivity();
    }

    @Test
    public void pushOrNotificationClickOpensItsSession() {
        Map<String, String> payload = new HashMap<>();
        payload.put("sessionID", "im_u2");
        payload.put("sessionType", "P2P");
        // The handler returns true when the payload names a session and starts an intent that
        // leads through SplashActivity.
        assertTrue(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(main, payload));
        Intent chat = openedFrom(shadowOf(main).getNextStartedActivity());
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im_u2", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertEquals("P2P", chat.getStringExtra(MessageActivity.EXTRA_TYPE));
        // a push of no session is left to the SDK
        assertFalse(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(main, new HashMap<>()));

        // A team message sent by im_u2 in t_dev; tapping its notification must open the team
        // session, not the sender's.
        NimCloud.deliverText("im_u2", "t_dev", SessionTypeEnum.Team, "开会了");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        chat = openedFrom(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("t_dev", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertEquals("Team", chat.getStringExtra(MessageActivity.EXTRA_TYPE));
        // with no session in the intent, only the main screen opens
        assertNull(openedFrom(new Intent()));
    }
}
