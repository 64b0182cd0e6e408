/*
 * Builds a tabbed pager of process-list fragments, and the set of tabs depends on an int extra:
 * the started type gets three status tabs and any other value gets two. Each fragment is created
 * from a bundle holding a url, the process type and a status. Closing the search box and any
 * editor action in it both reload the fragment on the current page. getKeyword exposes the search
 * box text, and the activity keeps no keyword copy of its own.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter;
import com.dorleria.jgapp.ui.fragment.MyProcessFragment;
import com.dorleria.jgapp.ui.widget.NavigationTopBar;

import java.util.ArrayList;

public class MyProcessActivity extends BaseActivity {

    private NavigationTopBar topBar;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_process);

        topBar = findViewById(R.id.navigation_top_bar);
        topBar.setonTopBarChangeListener(new NavigationTopBar.onTopBarChangeListener() {
            @Override
            public void onBack() {
                KeyboardUtils.hideSoftInput(MyProcessActivity.this);
                finish();
            }
            @Override
            public void onCloseSearch() {
                KeyboardUtils.hideSoftInput(MyProcessActivity.this);
                topBar.getSearchView().setText(null);
                // The adapter is asked for the item at the pager's current position so that only
                // the visible tab reloads, and only after the search text has been cleared above.
                MyProcessFragment fragment = (MyProcessFragment) pagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.initLoadData(true);
                }
            }
        });
        // This listener and the one above read mViewPager and pagerAdapter, which are assigned
        // further down. That works because the callbacks only run after onCreate has finished.
        topBar.getSearchView().getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden only for the search action, but every editor action
                // reloads the current tab. Returning false leaves the widget's default handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(MyProcessActivity.this);
                }
                MyProcessFragment fragment = (MyProcessFragment) pagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.initLoadData(true);
                }
                return false;
            }
        });

        mViewPager = findViewById(R.id.view_pager);
        TabLayout mTabLayout = findViewById(R.id.tab_layout);

        // Any value other than MY_PROCESS_TYPE_STARTED falls into the waiting branch below.
        int processType = getIntent().getExtras().getInt("my_process_type");
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] titles = null;
        if (processType == Const.MY_PROCESS_TYPE_STARTED) {
            topBar.setTitle("我发起的");
            titles = new String[]{"已通过", "审核中", "未批准"};
            fragments.add(createFragment("workflow/relatedtome/list", Const.MY_PROCESS_TYPE_STARTED, Const.MY_STARTED_PROCESS_STATUS_APPROVED));
            fragments.add(createFragment("workflow/relatedtome/list", Const.MY_PROCESS_TYPE_STARTED, Const.MY_STARTED_PROCESS_STATUS_APPROVING));
            fragments.add(createFragment("workflow/relatedtome/list", Const.MY_PROCESS_TYPE_STARTED, Const.MY_STARTED_PROCESS_STATUS_UNAPPROVED));
        } else {
            // 待我批
            topBar.setTitle("待我审批");
            titles = new String[]{"未批复", "已批复"};
            fragments.add(createFragment("workflow/backlog/list", Const.MY_PROCESS_TYPE_WAITING, Const.MY_WAITING_PROCESS_STATUS_UNAPPROVED));
            fragments.add(createFragment("workflow/backlog/list", Const.MY_PROCESS_TYPE_WAITING, Const.MY_WAITING_PROCESS_STATUS_APPROVED));

        }
        // The titles and fragments are built in the same order, so title i labels fragment i, and
        // the tab layout then mirrors the pager's pages.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }
    
    /**
     * Fragment.instantiate attaches the bundle as the fragment's arguments, so the system can
     * recreate the fragment with the same url, type and status.
     */
    private Fragment createFragment( String url, int myProcessType, int processStatus) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("my_process_type", myProcessType);
        args.putInt("process_status", processStatus);
        return Fragment.instantiate(this, MyProcessFragment.class.getName(), args);
    }

    /**
     * Returns the live text of the top bar's search box at the time of the call.
     */
    public String getKeyword() {
        return topBar.getSearchView().getText();
    }
}
