/*
 * Shows a message center with two MessageFragment pages, unread at position 0 and read at position
 * 1, each built with its status in its arguments. A title bar and a search bar swap visibility,
 * and an editor action in the search box reloads the current page. Marking all as read calls
 * notification/read-all after the user confirms, then moves to the read page and reloads both
 * pages. The inherited web view is added hidden in onCreate and revealed by showWebPage.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.api.ApiCallback;
import com.dorleria.jgapp.api.ApiClient;
import com.dorleria.jgapp.api.ApiStores;
import com.dorleria.jgapp.api.CommonResult;
import com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter;
import com.dorleria.jgapp.ui.fragment.MessageFragment;
import com.dorleria.jgapp.ui.widget.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class WorkMessageActivity extends BaseWebViewActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    private LinearLayout searchLayout;
    private LinearLayout titleLayout;
    private MyEditText searchEditText;

    /**
     * Each page's status goes into the fragment arguments under message_status.
     */
    private Fragment createMessageFragment(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("message_status", status);
        return Fragment.instantiate(this, MessageFragment.class.getName(), bundle);
    }

    private void markAllRead() {
        // The request carries an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
        apiStores.getForSimple("notification/read-all", params)
                .enqueue(new ApiCallback<CommonResult>(this, "正在设为已读...") {
                    @Override
                    public void onSuccess(Response<CommonResult> response) {
                        // After success the read tab is selected and both pages reload, so both
                        // lists reflect the change.
                        viewPager.setCurrentItem(1, true);
                        // instantiateItem is used to reach the fragment at each position;
                        // positions 0 and 1 match the order the fragments were added in onCreate.
                        MessageFragment messageFragment = (MessageFragment) pagerAdapter.instantiateItem(viewPager, 0);
                        if (messageFragment != null) {
                            messageFragment.reload(true);
                        }
                        messageFragment = (MessageFragment) pagerAdapter.instantiateItem(viewPager, 1);
                        if (messageFragment != null) {
                            messageFragment.reload(true);
                        }
                    }
                });
    }

    // 搜索内容
    public String getSearchText() {
        return searchEditText.getText();
    }

    // 传递跳转地址并显示WebView
    public void showWebPage(String targetUrl) {
        // The target is handed over first, so the fragment already has it when showWebView reloads
        // the page and calls initRouter().
        sendToWebView(targetUrl);
        showWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:  // 返回
                // The keyboard is hidden before the activity finishes.
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;
            case R.id.btn_read_all_message:  // 所有已读
                // Marking all as read runs only after the user confirms in this dialog.
                new AlertDialog.Builder(this).setMessage("确定将所有未读消息设为已读?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markAllRead();
                            }
                        }).setNegativeButton("取消", null).create().show();
                break;
            case R.id.btn_search:  // 搜索
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                break;
            // Swapping the bars back does not clear the search text, so the last query stays in
            // the box.
            case R.id.btn_close:  // 关闭搜索
                titleLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("消息中心");
        searchLayout = findViewById(R.id.layout_search);
        titleLayout = findViewById(R.id.layout_title);
        searchEditText = findViewById(R.id.et_search);
        searchEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action reloads the current page, but the keyboard is hidden only for
                // the search action. Returning false lets the widget also apply its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(WorkMessageActivity.this);
                }
                MessageFragment messageFragment = (MessageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (messageFragment != null) {
                    messageFragment.reload(true);
                }
                return false;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_read_all_message).setOnClickListener(this);
        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Titles follow fragment order, 未读 at 0 and 已读 at 1, and markAllRead relies on this when
        // it selects position 1.
        String[] titleList = new String[]{"未读", "已读"};
        fragmentList.add(createMessageFragment(Const.MESSAGE_UNREAD));
        fragmentList.add(createMessageFragment(Const.MESSAGE_READ));
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The web fragment is created hidden here, so a later showWebPage slides it in instead of
        // creating it.
        initWebViewFragment();
    }
}
