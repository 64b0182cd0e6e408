/*
 * Exercises the contacts features end to end under Robolectric: each test resets StubServer, logs
 * in through TestApp.login, opens the contacts tab and then clicks rows, drags the index bar or
 * opens cards and the search, checking the intents started, the dialogs shown and the views bound.
 * openContactsTab fills the main and list fields that clickRow and later assertions read, so it
 * must run first in any test that clicks rows. Results are not carried between the separately
 * built activities, so the organisation test hands each one up with receiveResult. The last two
 * tests build IndexBar, SuspensionDecoration and SearchActivity directly on hand-made ContactPojo
 * lists or cached JSON.
 */
package com.dorleria.jgapp;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorleria.jgapp.entity.ContactPojo;
import com.dorleria.jgapp.nim.NIMCache;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.ContactsActivity;
import com.dorleria.jgapp.ui.activity.ContactsDetailActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.SearchActivity;
import com.dorleria.jgapp.ui.adapter.ContactsAdapter;
import com.dorleria.jgapp.ui.adapter.OrganizationAdapter;
import com.dorleria.jgapp.ui.widget.MySearchView;
import com.dorleria.jgapp.ui.widget.indexbar.IndexBar;
import com.dorleria.jgapp.ui.widget.indexbar.SuspensionDecoration;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.JsonUtils;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorleria.jgapp.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab, the organisation tree, the contact card and the search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The logged-in MainActivity, set by openContactsTab or, in the last test, by TestApp.login;
     * it also serves as the Context for AppUtils and for new intents.
     */
    private MainActivity main;
    /**
     * The tab's contact RecyclerView, set by openContactsTab; clickRow reads it, so it stays null
     * until the tab has been opened.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        StubServer.start();
        // Runs before every test so each one meets the same seeded people and stars, which the
        // fixed row counts below rely on (nine rows, and ten after 陈七 is starred).
        StubServer.reset();
    }

    /** Logs in as 张三 (华东科技), shows the contacts tab and waits until its list has loaded. */
    private ContactsAdapter openContactsTab() {
        main = TestApp.login("华东科技", "zhangsan", "123456");
        main.findViewById(R.id.rb_tab_contacts).performClick();
        // The list fills after a server call, so this polls until the contacts layout exists and
        // is visible instead of reading the adapter at once.
        TestApp.waitFor(() -> main.findViewById(R.id.layout_contacts) != null
                && main.findViewById(R.id.layout_contacts).getVisibility() == View.VISIBLE);
        list = main.findViewById(R.id.list_view_contacts);
        // The adapter's getAll is the flat row list asserted throughout, fixed rows included.
        return (ContactsAdapter) list.getAdapter();
    }

    private static List<String> names(List<ContactPojo> contacts) {
        // Keeps list order and adds a null name as null, so the asserted lists compare positions
        // as well as names.
        List<String> names = new ArrayList<>();
        for (ContactPojo c : contacts) names.add(c.getName());
        return names;
    }

    /** Clicks row pos of the tab's list and returns the intent it starts (null if none). */
    private Intent clickRow(int pos) {
        // RecyclerView only holds view holders for rows that have been laid out, so the row is
        // scrolled into view and polled for before the click; without this, rows 7 and 8 could
        // give null.
        list.scrollToPosition(pos);
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // A condition that is true at once still lets queued main-thread work run, so whatever the
        // click posted has happened before the next started activity is read.
        TestApp.waitFor(() -> true);
        // Read from the application shadow because rows can start activities through the
        // application context; gives null when the click opened a dialog instead, as row 2 does.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Casts the most recent dialog, so it throws if the last dialog shown is not this AlertDialog
     * type.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and x is the view's horizontal centre, so only y
        // decides which index letter is hit.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0));
    }

    @Test
    public void contactsTabListsFixedFrequentAndAllContactsWithIndex() {
        ContactsAdapter adapter = openContactsTab();
        // Four fixed rows, then a frequent section holding only 李四 (row 4), then all four people
        // sorted by pinyin from row 5: 陈七, 李四, 王五, 张三. 李四 appears twice because he is both
        // frequent and in the full list.
        assertEquals(Arrays.asList("群组", "组织架构", "客服热线", "我的电脑", "李四", "陈七", "李四", "王五", "张三"),
                names(adapter.getAll()));
        // The tab stores the full list as JSON under the "contacts" key, which SearchActivity
        // reads later; it holds just the four people, already in pinyin order so index 2 is 王五,
        // with pinyin filled in.
        List<ContactPojo> cached = JsonUtils.parseArray(AppUtils.getString(main, "contacts", ""), ContactPojo.class);
        assertEquals(4, cached.size());
        assertEquals("wangwu", cached.get(2).getPingYin());

        // the four fixed rows
        assertEquals(ContactSelectActivity.class.getName(), clickRow(0).getComponent().getClassName());
        assertEquals(ContactsActivity.class.getName(), clickRow(1).getComponent().getClassName());
        // Row 2 starts nothing itself: it first asks in a dialog whose message is the hotline
        // number, and only the positive button starts the dial.
        assertNull(clickRow(2));
        assertEquals("4000000000", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        Intent dial = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        Intent pc = clickRow(3);
        assertEquals(MessageActivity.class.getName(), pc.getComponent().getClassName());
        // Row 3 opens a chat with the logged-in user's own IM account, so it must equal the
        // account NIMCache holds.
        assertEquals(NIMCache.getAccount(), pc.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertEquals("im_u1", pc.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        // Row 7 is 王五 in the full section (5 陈七, 6 李四, 7 王五), whose user id is u3.
        assertEquals("u3", clickRow(7).getStringExtra("userId"));

        // the index bar: pressing "C" shows the letter and scrolls 陈七 (row 5) up; letting go hides the letter
        list.scrollToPosition(0);
        // Lets the scroll back to the top lay out before the first visible position is checked.
        TestApp.waitFor(() -> true);
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, manager.findFirstVisibleItemPosition());
        IndexBar bar = main.findViewById(R.id.index_bar);
        TextView hint = main.findViewById(R.id.tv_index);
        int c = Arrays.asList(IndexBar.INDEX_STRING).indexOf("C");
        // The y at the centre of letter c's slot within the padded height: with, say, no padding,
        // a height of 540 and 27 letters, c = 3 gives 540 × 3.5 / 27 = 70.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom())
                * (c + 0.5f) / IndexBar.INDEX_STRING.length;
        touch(bar, MotionEvent.ACTION_DOWN, y);
        // Pressing shows the hint at once, before any scrolling has happened.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("C", hint.getText().toString());
        // The scroll may land later, so it is polled: the first visible row must have moved past 0
        // and 陈七's row 5 must be fully on screen.
        TestApp.waitFor(() -> manager.findFirstVisibleItemPosition() > 0
                && manager.findLastCompletelyVisibleItemPosition() >= 5);
        touch(bar, MotionEvent.ACTION_UP, y);
        // Releasing hides the letter at once.
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void recycledRowKeepsItsIconWhenTheEarlierPictureArrives() {
        ContactsAdapter adapter = openContactsTab();
        ContactsAdapter.MyViewHolder row = (ContactsAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        // Clearing Glide's memory cache makes 张三's picture load from the server, so it can only
        // arrive after the holder has been rebound.
        Glide.get(main).clearMemory();
        adapter.onBindViewHolder(row, 8); // 张三: his picture starts loading from the server
        // Rebinding the same holder to row 0 sets the group resource icon, which the late picture
        // must not replace.
        adapter.onBindViewHolder(row, 0); // the holder is reused for 群组 before it arrives
        long until = System.currentTimeMillis() + 3000;
        // waitFor with a clock condition acts as a three-second pause that keeps the main looper
        // running, so the earlier load can finish and deliver.
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        ImageView avatar = row.itemView.findViewById(R.id.image_avatar);
        // getCreatedFromResId tells which resource the drawable came from, proving the group icon
        // is still shown.
        assertEquals(R.drawable.nim_avatar_group, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reusedTreeRowKeepsTheNameAvatarWhenTheEarlierPictureArrives() {
        openContactsTab();
        ContactsActivity org = start(clickRow(1), ContactsActivity.class);
        ExpandableListView tree = org.findViewById(R.id.list_view_org);
        OrganizationAdapter orgAdapter = (OrganizationAdapter) tree.getExpandableListAdapter();
        // The group count reaching four means the tree has loaded from the server.
        TestApp.waitFor(() -> orgAdapter.getGroupCount() == 4);
        int zhang = -1, admin = -1;
        // Groups are found by their contents rather than by position, so the test does not depend
        // on the order the server returns them in.
        for (int i = 0; i < 4; i++) {
            if (names(orgAdapter.get(i).getChildren()).contains("张三")) zhang = i;
            if ("华东科技/行政部".equals(orgAdapter.get(i).getName())) admin = i;
        }
        Glide.get(org).clearMemory();
        // A null convertView makes the adapter inflate a fresh row and start 张三's picture loading
        // into it.
        View row = orgAdapter.getChildView(zhang, 0, true, null, tree); // 张三's picture starts loading
        // Passing that row as convertView makes the adapter rebind it for 陈七, child 1 of the 行政部
        // group.
        orgAdapter.getChildView(admin, 1, true, row, tree); // the row is reused for 陈七 before it arrives
        ImageView avatar = row.findViewById(R.id.image_avatar);
        // Taken right after the rebind so the final check can demand the very same drawable
        // object, not merely an equal one.
        Drawable nameAvatar = avatar.getDrawable();
        long until = System.currentTimeMillis() + 3000;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        assertSame(nameAvatar, avatar.getDrawable());
    }

    @Test
    public void organisationTreeOpensAPersonAndPassesTheResultUp() {
        ContactsAdapter adapter = openContactsTab();
        // Kept so the result can later be delivered to main for this same request.
        Intent orgIntent = clickRow(1);
        ContactsActivity org = start(orgIntent, ContactsActivity.class);
        ExpandableListView tree = org.findViewById(R.id.list_view_org);
        OrganizationAdapter orgAdapter = (OrganizationAdapter) tree.getExpandableListAdapter();
        TestApp.waitFor(() -> orgAdapter.getGroupCount() == 4);
        // The tree screen shows the clicked row's label as its title.
        assertEquals("组织架构", ((TextView) org.findViewById(R.id.tv_title)).getText().toString());
        int admin = -1;
        for (int i = 0; i < 4; i++) if ("华东科技/行政部".equals(orgAdapter.get(i).getName())) admin = i;
        // The 行政部 group has two people; the expand and collapse counts below rely on exactly two.
        assertEquals(2, orgAdapter.getChildrenCount(admin));

        // expand shows the two people of 行政部, collapse hides them again
        tree.expandGroup(admin);
        // Flat item count with the group open, its children included.
        int before = tree.getCount();
        // The group row shows its name followed by the child count in brackets.
        assertEquals("华东科技/行政部(2)", ((TextView) orgAdapter.getGroupView(admin, true, null, tree)
                .findViewById(R.id.tv_name)).getText().toString());
        View child = orgAdapter.getChildView(admin, 1, true, null, tree);
        assertEquals("陈七", ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("前台", ((TextView) child.findViewById(R.id.tv_position)).getText().toString());
        // performItemClick takes a flat list position, so the packed (group, child) position is
        // converted first; the click then reaches the child click listener.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(admin, 1));
        tree.performItemClick(child, flat, tree.getItemIdAtPosition(flat));
        Intent detail = shadowOf(org).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u4", detail.getStringExtra("userId"));
        tree.collapseGroup(admin);
        // Collapsing removes just the two child rows from the flat count.
        assertEquals(before - 2, tree.getCount());

        // 陈七 starred on the card: RESULT_OK goes up to the tab, which reloads him among the frequent ones
        ContactsDetailActivity card = start(detail, ContactsDetailActivity.class);
        // The card fills its fields from the server, so the name is polled for before the star is
        // pressed.
        TestApp.waitFor(() -> "陈七".equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()));
        card.findViewById(R.id.btn_right).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The star icon changes only after the server has answered, so it is polled.
        TestApp.waitFor(() -> shadowOf(((ImageButton) card.findViewById(R.id.btn_right)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_star_check);
        card.findViewById(R.id.btn_back).performClick();
        // Leaving the card after a change sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // Results are delivered by hand: the tree screen, given OK from the card, sets OK for
        // itself, which main then receives for orgIntent and answers by reloading the tab.
        shadowOf(org).receiveResult(detail, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(org).getResultCode());
        shadowOf(main).receiveResult(orgIntent, Activity.RESULT_OK, null);
        // Ten rows now, since 陈七 joins the frequent section after 李四, at rows 4 and 5.
        TestApp.waitFor(() -> adapter.getItemCount() == 10);
        assertEquals(Arrays.asList("李四", "陈七"), names(adapter.getAll().subList(4, 6)));
    }

    @Test
    public void contactCardStarsDialsAndChats() {
        openContactsTab();
        ContactsDetailActivity card = start(clickRow(7), ContactsDetailActivity.class);
        TestApp.waitFor(() -> "王五".equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("13800000003", ((TextView) card.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("研发部", ((TextView) card.findViewById(R.id.tv_department)).getText().toString());
        assertEquals("架构师", ((TextView) card.findViewById(R.id.tv_position)).getText().toString());

        // star: confirmed, stored on the server, so a new card shows it starred
        card.findViewById(R.id.btn_right).performClick();
        // Starring asks first; nothing is sent until the positive button is pressed.
        assertEquals("设置为常用联系人?", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImageButton star = card.findViewById(R.id.btn_right);
        TestApp.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_check);
        // A second card for the same person, built from a new intent, shows the star, so the state
        // came back from the server rather than from the first card.
        ContactsDetailActivity again = start(new Intent(main, ContactsDetailActivity.class).putExtra("userId", "u3"),
                ContactsDetailActivity.class);
        ImageButton star2 = again.findViewById(R.id.btn_right);
        TestApp.waitFor(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_check);

        card.findViewById(R.id.layout_call).performClick();
        // The dial is read from the application shadow, while the chat below is read from the
        // card's own shadow.
        Intent dial = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13800000003", dial.getDataString());
        card.findViewById(R.id.btn_send_message).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im_u3", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        // Starting the chat screen with that intent does not finish it at once, so the account
        // extra was accepted.
        MessageActivity session = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        assertFalse(session.isFinishing());
    }

    @Test
    public void searchFindsByNameOrPinyinAndOpensAPerson() {
        openContactsTab();
        main.findViewById(R.id.btn_search).performClick();
        // The search button starts SearchActivity; its intent is taken from main and built with
        // TestApp.start.
        SearchActivity search = start(shadowOf(main).getNextStartedActivity(), SearchActivity.class);
        MySearchView field = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.list_view_contacts);
        ContactsAdapter adapter = (ContactsAdapter) results.getAdapter();

        field.setText("wang");
        // Read right after setText, so the filter runs as the text changes; "wang" matches 王五 by
        // pinyin.
        assertEquals(Arrays.asList("王五"), names(adapter.getAll()));
        TestApp.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Search results open the same card as the tab, keyed by userId.
        assertEquals("u3", detail.getStringExtra("userId"));
    }

    @Test
    public void indexTagsSortAndSectionHeaders() {
        List<ContactPojo> data = new ArrayList<>();
        // A digit-only name and a null name exercise the fallback tag.
        for (String name : new String[]{"置顶", "常用", "张三", "123", "Amy", "阿里", "bob", null}) {
            ContactPojo c = new ContactPojo();
            c.setName(name);
            data.add(c);
        }
        // The first two rows are pinned with preset tags, which setSourceDatas keeps as given.
        data.get(0).setTop(true);
        data.get(0).setBaseIndexTag("↑");
        data.get(1).setTop(true);
        data.get(1).setBaseIndexTag("☆");
        IndexBar bar = new IndexBar(RuntimeEnvironment.getApplication());
        // setSourceDatas sorts the list in place and sets each tag, so the order is read back from
        // the same list.
        bar.setSourceDatas(data);
        List<String> order = new ArrayList<>();
        for (ContactPojo c : data) order.add(c.getBaseIndexTag() + ":" + c.getName());
        // pinned rows keep their tag and order; letters by pinyin (case-blind); digits and empty names under "#" last
        assertEquals(Arrays.asList("↑:置顶", "☆:常用", "A:阿里", "A:Amy", "B:bob", "Z:张三", "#:null", "#:123"), order);
        // getPosByTag gives the first row with that tag: the pinned rows take 0 and 1, so the
        // first A is at 2; a tag with no rows gives -1.
        assertEquals(2, bar.getPosByTag("A"));
        assertEquals(-1, bar.getPosByTag("Q"));

        SuspensionDecoration decoration = new SuspensionDecoration(RuntimeEnvironment.getApplication()).setDatas(data);
        boolean[] starts = new boolean[data.size()];
        for (int i = 0; i < data.size(); i++) starts[i] = decoration.isTitleStart(i);
        // A row starts a title when its tag differs from the one before it: rows 3 (A after A) and
        // 7 (# after #) do not, and row 0 does.
        assertTrue(Arrays.equals(new boolean[]{true, true, true, false, true, true, true, false}, starts));
        // An index past the end gives false rather than throwing.
        assertFalse(decoration.isTitleStart(data.size()));
    }

    @Test
    public void searchMatchingAndCardResultRules() {
        ContactPojo a = new ContactPojo();
        a.setName("张三");
        a.setPingYin("zhangsan");
        a.setUserId("u1");
        ContactPojo b = new ContactPojo();
        b.setName("陈七");
        b.setPingYin("chenqi");
        // Seeds the cache the search reads; it is written before the activity is built, as the
        // empty case below also does.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "contacts", JsonUtils.toJson(Arrays.asList(a, b)));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        MySearchView field = controller.get().findViewById(R.id.et_search);
        ContactsAdapter adapter = (ContactsAdapter) ((RecyclerView) controller.get().findViewById(R.id.list_view_contacts)).getAdapter();
        // A Chinese character matches by name, while "qi" matches 陈七 only by pinyin.
        field.setText("三");
        assertEquals(Arrays.asList("张三"), names(adapter.getAll()));
        field.setText("qi");
        assertEquals(Arrays.asList("陈七"), names(adapter.getAll()));
        field.setText("n");
        // "n" occurs in both pinyins (zhangsan, chenqi), so both come back in cached order.
        assertEquals(Arrays.asList("张三", "陈七"), names(adapter.getAll()));
        field.setText("x");
        assertTrue(adapter.getAll().isEmpty());
        field.setText("n");
        // Clearing the field empties the list instead of showing everyone.
        field.setText("");
        assertTrue(adapter.getAll().isEmpty());

        // nothing cached yet: typing finds nothing and does not fail
        AppUtils.putString(RuntimeEnvironment.getApplication(), "contacts", "");
        ActivityController<SearchActivity> empty = Robolectric.buildActivity(SearchActivity.class).setup();
        ((MySearchView) empty.get().findViewById(R.id.et_search)).setText("zhang");
        assertEquals(0, ((RecyclerView) empty.get().findViewById(R.id.list_view_contacts)).getAdapter().getItemCount());

        // the card: star then unstar ends where it began (no result); no IM id hides the chat button
        main = TestApp.login("华东科技", "zhangsan", "123456");
        ActivityController<ContactsDetailActivity> cc = Robolectric.buildActivity(ContactsDetailActivity.class,
                new Intent(main, ContactsDetailActivity.class).putExtra("userId", "u4")).setup();
        ContactsDetailActivity card = cc.get();
        TestApp.waitFor(() -> "陈七".equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()));
        // 陈七 has no IM account, so the chat button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.btn_send_message).getVisibility());
        ImageButton star = card.findViewById(R.id.btn_right);
        // Star, then unstar: each press asks, and the icon is awaited after every confirm.
        for (int expect : new int[]{R.drawable.ic_star_check, R.drawable.ic_star}) {
            star.performClick();
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == expect);
        }
        card.onBackPressed();
        // Going back after returning to the starting state sets RESULT_CANCELED, unlike the OK
        // after a single star.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
    }
}
