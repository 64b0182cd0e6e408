/*
 * Builds the file list for one tab of a file picker and handles selecting files in it.
 * onCreateView reads the optional path, source tag and maximum count from the arguments. loadData
 * walks the resolved folder recursively (or a fixed set of folders that depends on the Android
 * version), filters files by extension, and the result is sorted newest first into a RecyclerView.
 * The hosting FileSelectorActivity owns the selection state: each tap updates its selectedSize and
 * asks it to refresh its panel and, in some cases, another tab. refresh(List) lets the activity
 * push a selection back in, and only works after onCreateView has created the adapter.
 */
package com.dorleria.jgapp.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.entity.FilePojo;
import com.dorleria.jgapp.ui.activity.FileSelectorActivity;
import com.dorleria.jgapp.ui.adapter.FileSelectorAdapter;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class FileSelectorFragment extends Fragment {
    private String mPath;

    private FileSelectorAdapter adapter;

    /**
     * Read once when the class loads; before Android 11 it is the base that relative paths and the
     * fixed folders are joined to.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_selector, container, false);
        String path = null;
        String source = null;
        int count = 0;

        // Arguments are optional; without them path and source stay null and count stays 0.
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("file_path");
            source = args.getString("file_source");
            count = args.getInt("file_count");
        }
        mPath = path;
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A relative path is resolved by getRealPath first; a null path makes loadData build the
        // combined list instead.
        List<FilePojo> list = loadData(path != null ? getRealPath(path) : null, source);
        // Long.compare on the swapped operands gives a descending order, so a file modified at
        // 2000 ms comes before one at 1000 ms, with no risk of overflow from subtraction.
        Collections.sort(list, new Comparator<FilePojo>() {
            @Override
            public int compare(FilePojo o1, FilePojo o2) {
                // newest first
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });
        ArrayList<String> selectedPaths = ((FileSelectorActivity) Objects.requireNonNull(getActivity())).selectedPaths;
        adapter = new FileSelectorAdapter(list, selectedPaths);
        recyclerView.setAdapter(adapter);

        // path is assigned twice above, so it is not effectively final; these copies are what let
        // the anonymous listener capture the values.
        int maxCount = count;
        String pathArg = path;
        adapter.setOnItemClickListener(new FileSelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A null item from the adapter makes the tap do nothing.
                FilePojo item = adapter.get(pos);
                if (item == null) {
                    return;
                }
                FileSelectorActivity activity = (FileSelectorActivity) Objects.requireNonNull(getActivity());
                // A tap toggles selection: an already selected path is removed together with its
                // size entry in the activity's running totals.
                if (adapter.getSelectedPaths().contains(item.getFilePath())) {
                    adapter.getSelectedPaths().remove(item.getFilePath());
                    activity.selectedSize.remove(item.getFileSize());
                } else {
                    // The count limit is checked before the size cap, and 1024 * 1024 * 20 is
                    // 20,971,520 bytes, so a 21,000,000-byte file is refused; either refusal
                    // returns before the rows or the panel are redrawn.
                    if (adapter.getSelectedPaths().size() >= maxCount) {
                        ToastUtils.toast(getActivity(), String.format("最多只能选择%d个文件", maxCount));
                        return;
                    } else if (item.getFileSize() > 1024 * 1024 * 20) {
                        ToastUtils.toast(getActivity(), "单个文件不能超过20M");
                        return;
                    } else {
                        adapter.getSelectedPaths().add(item.getFilePath());
                        activity.selectedSize.add(item.getFileSize());
                    }
                }
                // The whole list is redrawn because only the row's selection mark changed, and the
                // activity panel is refreshed after that.
                adapter.notifyDataSetChanged();
                activity.refreshPanel();

                // An item from the combined list that lies in the WeChat folder (Android 11+: all
                // items carry title 0, so its path tells) triggers refresh(1). A fragment showing the fixed folder triggers refresh(0).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 或更高版本
                    // The trailing "/" keeps a sibling folder whose name only starts with the same
                    // text from matching.
                    if (pathArg == null && item.getFilePath().contains(FileSelectorActivity.FILE_PATH_WX_R + "/")) {
                        ((FileSelectorActivity) Objects.requireNonNull(getActivity())).refresh(1);
                    } else if ("/WeiXin".equals(pathArg)) {
                        ((FileSelectorActivity) Objects.requireNonNull(getActivity())).refresh(0);
                    }
                } else {
                    // Before Android 11 the source tag decides, because loadData tags items from
                    // the first fixed folder with titles[1]; the literal is the same relative
                    // folder it scans for that tag.
                    if (pathArg == null && item.getFileSource().equals(FileSelectorActivity.titles[1])) {
                        ((FileSelectorActivity) Objects.requireNonNull(getActivity())).refresh(1);
                    } else if ("/Android/data/com.tencent.mm/MicroMsg/Download".equals(pathArg)) {
                        ((FileSelectorActivity) Objects.requireNonNull(getActivity())).refresh(0);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Replaces the adapter's selection and redraws; adapter is only set in onCreateView, so
     * calling this earlier fails on a null adapter.
     */
    public void refresh(List<String> paths) {
        adapter.setSelectedPaths(paths);
        adapter.notifyDataSetChanged();
    }

    /**
     * Recursive: a null path gathers the fixed folders for this OS version, and any other path
     * lists that folder and descends into each subfolder.
     */
    private List<FilePojo> loadData(String path, String source) {
        String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        List<FilePojo> list = new ArrayList<>();
        if (path == null) {

            // On Android 11 and later the combined list holds only the public Downloads folder,
            // tagged titles_R[0].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 或更高版本
                list.addAll(loadData(downloadDir, FileSelectorActivity.titles_R[0]));
            } else {
                // Before Android 11 three folders under the storage root are scanned, each tagged
                // with its own title (indices 1 to 3); a folder that does not exist adds nothing.
                path = ROOT_PATH + "/Android/data/com.tencent.mm/MicroMsg/Download";
                list.addAll(loadData(path, FileSelectorActivity.titles[1])); //微信

                path = ROOT_PATH + "/DingTalk";
                list.addAll(loadData(path, FileSelectorActivity.titles[2])); //钉钉

                path = ROOT_PATH + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
                list.addAll(loadData(path, FileSelectorActivity.titles[3])); //QQ
            }
        } else {
            File dir = new File(path);
            List<File> files = new ArrayList<>();
            // listFiles returns null for a path that is not a readable directory, so both a
            // missing and an unreadable folder yield an empty list.
            File[] listedFiles = dir.exists() ? dir.listFiles() : null;
            if (listedFiles != null) {
                for (File file : listedFiles) {
                    files.add(file);
                }
            }
            FilePojo data;
            for (File file : files) {
                // Android 11 and later use an allow-list of document and archive extensions;
                // earlier versions use a block-list of images and extensionless files.
                if (file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 或更高版本
                        if (!isValide_R(file.getName())) {
                            continue;
                        }
                    } else {
                        if (isInvalid(file.getName())) {
                            continue;
                        }
                    }
                    data = new FilePojo();
                    data.setFilePath(file.getPath());
                    data.setFileName(file.getName());
                    data.setFileSize(FileUtils.getFileLength(file));
                    data.setFileSource(source);
                    data.setLastModified(file.lastModified());
                    // The description joins the source tag, the modification time and a formatted
                    // size, separated by spaces.
                    data.setDescription(String.format(
                            "%s %s %s",
                            source,
                            TimeUtil.getDateTimeString(file.lastModified(), "yyyy/MM/dd HH:mm:ss"),
                            AppUtils.getFileSize(file)
                    ));
                    list.add(data);
                } else if (file.isDirectory()) {
                    String subPath = file.getPath();
                    List<FilePojo> sub = loadData(subPath, source);
                    list.addAll(sub);
                }
            }
        }
        return list;
    }

    /**
     * Matching is case-insensitive: "IMG.PNG" gives "png" and is excluded, and a name with no
     * extension is excluded too.
     */
    private boolean isInvalid(String fileName) {
        String ext = FileUtil.getExtensionName(fileName).toLowerCase();
        return ext.length() == 0 || "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext);
    }

    /**
     * Only the ten listed extensions pass, so "report.PDF" is accepted and "notes.txt" is not.
     */
    private boolean isValide_R(String fileName) {
        String ext = FileUtil.getExtensionName(fileName).toLowerCase();
        return "pdf".equals(ext) || "ppt".equals(ext) || "pptx".equals(ext) ||
                "doc".equals(ext) || "docx".equals(ext) ||
                "xls".equals(ext) || "xlsx".equals(ext) ||
                "zip".equals(ext) || "jar".equals(ext) || "rar".equals(ext);
    }

    /**
     * Plain concatenation, so path is expected to start with "/": "/WeiXin" becomes the Downloads
     * path plus "/WeiXin" on Android 11 and later, or the storage root plus "/WeiXin" otherwise.
     */
    private String getRealPath(String path) {
        // 判断如果是 Android 11 或更高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 或更高版本
            String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            return downloadDir + path;
        } else {
            return ROOT_PATH + path;
        }
    }
}
