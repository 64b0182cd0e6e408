/*
 * Lets the user pick files from tabbed lists and returns the chosen paths to the caller under
 * EXTRA_DATA_PATHS. Each tab is a FileSelectorFragment: one lists all files, and the rest each
 * cover one folder, giving three tabs on API 30 (R) and above and four below. Selection state
 * lives in the public selectedPaths and selectedSize lists; refreshPanel turns them into the size
 * label and the upload button state, and on R and above refresh pushes selectedPaths into the
 * newly selected tab. The caller must pass an int extra file_count, which this class only shows in
 * the button label and forwards to every tab.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.adapter.MyFragmentPagerAdapter;
import com.dorleria.jgapp.ui.fragment.FileSelectorFragment;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/***
 * 文件选择器
 */

public class FileSelectorActivity extends BaseActivity {
    /**
     * selectedPaths is what gets returned and selectedSize holds byte counts summed by
     * refreshPanel; this class never adds to either list.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public List<Long> selectedSize = new ArrayList<>();
    private TextView fileSizeTv;
    private Button uploadBtn;
    private MyFragmentPagerAdapter pagerAdapter;
    public static final String EXTRA_DATA_PATHS = "EXTRA_DATA_PATHS";
    /**
     * Folder paths are passed to the tabs as file_path; the _R constants and titles_R are used
     * from API 30 on. Index 0 of each title array is the all-files tab, whose fragment gets null
     * for both path and source.
     */
    public static final String FILE_PATH_WX = "/Android/data/com.tencent.mm/MicroMsg/Download";
    public static final String FILE_PATH_QQ = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    public static final String FILE_PATH_DING = "/DingTalk";
    public static final String FILE_PATH_WX_R = "/WeiXin";
    public static final String FILE_PATH_DING_R = "/DingTalk";
    public static final String[] titles = new String[]{"所有", "微信", "钉钉", "QQ"};
    public static final String[] titles_R = new String[]{"所有(Download)", "微信", "钉钉"};
    private int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selector);
        // requireNonNull throws NullPointerException if the activity is started without extras,
        // and getInt gives 0 when file_count is absent.
        fileCount = Objects.requireNonNull(getIntent().getExtras()).getInt("file_count");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击返回，关闭当前页面
                finish();
            }
        });
        TextView titleTV = findViewById(R.id.tv_title);
        titleTV.setText("选择文件");

        fileSizeTv = findViewById(R.id.tv_file_size);
        uploadBtn = findViewById(R.id.btn_upload);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and the activity stays open.
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    ToastUtils.toast(FileSelectorActivity.this, "请选择文件");
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the paths under EXTRA_DATA_PATHS with RESULT_OK; the back
                // button finishes without setting a result.
                intent.putStringArrayListExtra(EXTRA_DATA_PATHS, selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        // The fragment order must match the title array order, because the adapter pairs them by
        // index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fragmentArrayList.add(createFragment(null, null));
            fragmentArrayList.add(createFragment(FILE_PATH_WX_R, titles_R[1]));
            fragmentArrayList.add(createFragment(FILE_PATH_DING_R, titles_R[2]));
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentArrayList, titles_R);
        } else {
            fragmentArrayList.add(createFragment(null, null));
            fragmentArrayList.add(createFragment(FILE_PATH_WX, titles[1]));
            fragmentArrayList.add(createFragment(FILE_PATH_DING, titles[2]));
            fragmentArrayList.add(createFragment(FILE_PATH_QQ, titles[3]));
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentArrayList, titles);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Only on R and above does switching tabs push the current selection into the newly shown
        // fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    refresh(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    public void refresh(int position) {
        // The ViewPager position equals the index in the fragment list, and the cast holds because
        // createFragment always instantiates FileSelectorFragment.
        FileSelectorFragment fileSelectorFragment = (FileSelectorFragment) pagerAdapter.getFragmentList().get(position);
        fileSelectorFragment.refresh(selectedPaths);
    }

    public void refreshPanel() {
        // The sizes are summed as a long, e.g. 1024 + 2048 = 3072 bytes, then formatted into a
        // readable unit; a total of 0 hides the label with INVISIBLE, so its layout space is kept.
        long fileSize = 0L;
        for (Long size : selectedSize) {
            fileSize = fileSize + size;
        }
        if (fileSize > 0) {
            fileSizeTv.setText("已选择: " + AppUtils.byte2FitMemorySize(fileSize));
            fileSizeTv.setVisibility(View.VISIBLE);
        } else {
            fileSizeTv.setVisibility(View.INVISIBLE);
        }
        // E.g. two paths selected with file_count 5 gives "上传(2/5)".
        uploadBtn.setText(String.format("上传(%d/%d)", selectedPaths.size(), fileCount));
        // The button is enabled from selectedSize while the count comes from selectedPaths, so
        // both lists must be updated together.
        if (selectedSize.size() > 0) {
            uploadBtn.setEnabled(true);
        } else {
            uploadBtn.setEnabled(false);
        }
    }

    /**
     * The bundle becomes the fragment's arguments through Fragment.instantiate; the all-files tab
     * passes null for path and source.
     */
    private Fragment createFragment(String path, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", path);
        bundle.putString("file_source", source);
        bundle.putInt("file_count", fileCount);

        return Fragment.instantiate(this, FileSelectorFragment.class.getName(), bundle);
    }
}
