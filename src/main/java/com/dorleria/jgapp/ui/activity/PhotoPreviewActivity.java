/*
 * Shows one or more images in a swipeable pager and lets the user save the image on screen.
 * onCreate splits the '|'-separated list from the intent and turns each entry into a loadable URL.
 * Full web URLs are kept as they are; other names are wrapped into a preview request. The URLs go
 * to PhotoPagerAdapter. curPage is kept current by refresh as pages change, and it indexes both
 * the raw names in imgNameArray and the URLs in the adapter, so the two lists must stay
 * index-aligned. Saving goes through downloadGlide, either straight from the button or later from
 * onPermissionGranted when storage permission first has to be requested.
 */
package com.dorleria.jgapp.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.ui.adapter.PhotoPagerAdapter;
import com.dorleria.jgapp.util.AppUtils;
import com.dorleria.jgapp.util.DownloadAsyncTask;
import com.dorleria.jgapp.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 图片预览 Photo Preview
 */
public class PhotoPreviewActivity extends PermissionActivity {

    private PhotoPagerAdapter adapter;
    /**
     * Index of the page on screen; set only by refresh, and read by the download button and
     * onPermissionGranted.
     */
    private int curPage;
    private TextView titleTv;
    /**
     * Raw entries from the intent, before URL building; used for file names and the
     * already-downloaded check, in the same order as the adapter's URLs.
     */
    private String[] imgNameArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // Reads the image list, the start index and whether saving is offered; the code expects
        // the extras and the imgNames string to be present.
        Bundle bundle = getIntent().getExtras();
        String imgNames = bundle.getString("imgNames");
        int imgIndex = bundle.getInt("imgIndex");
        boolean downloadable = bundle.getBoolean("downloadable");

        // split drops trailing empty strings, so 'a.jpg|b.jpg|' yields two entries and a bare '|'
        // yields an empty array.
        if (imgNames.contains("|")) {
            imgNameArray = imgNames.split("\\|");
        } else {
            imgNameArray = new String[1];
            imgNameArray[0] = imgNames;
        }
        List<String> imgArray = new ArrayList<>();
        for (int i = 0; i < imgNameArray.length; i++) {//处理图片URL地址
            if (imgNameArray[i].startsWith("http://") || imgNameArray[i].startsWith("https://")) {
                imgArray.add(imgNameArray[i]);//线上图片
            } else {//服务器图片名,拼接预览地址
                String url = Const.url.base_url_img_preview + "business-pub/show-img.do";
                url = AppUtils.wrapParamsPreview(this, url, imgNameArray[i]);
                imgArray.add(url);
            }
        }

        titleTv = findViewById(R.id.tv_title);
        titleTv.setText("图片预览");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreviewActivity.this.finish();
            }
        });

        TextView rightTv = findViewById(R.id.btn_right);
        // The length check matters for input such as '|', which splits to nothing; without it the
        // button would index into an empty array.
        if (downloadable && imgNameArray.length > 0) {
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText("下载");
            rightTv.setOnClickListener(v -> {
                // curPage picks the raw entry, so the saved file's name belongs to the page on
                // screen.
                String fileName = imgNameArray[curPage];

                if (fileName == null) {
                    ToastUtils.toast(this, "文件信息有误!");
                    return;
                }
                // The check uses the raw entry through AppUtils.getAttachmentPath; when a file is
                // found, only a dialog is shown and nothing is fetched.
                if (new File(AppUtils.getAttachmentPath(fileName)).exists()) {//如果文件已经下载
                    new AlertDialog.Builder(this).setMessage("文件已下载!").setPositiveButton("知道了", null)
                            .create().show();
                    return;
                }
                // Without write-storage permission a request is made, and the download resumes in
                // onPermissionGranted under the same request code.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadGlide(PhotoPreviewActivity.this, adapter.get(curPage), "attachment", fileName);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_ATTACHMENT);
                }
            });
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        adapter = new PhotoPagerAdapter(imgArray);
        viewPager.setAdapter(adapter);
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

        // A start index past the last entry falls back to the first page; e.g. index 5 with three
        // images opens page 0.
        if (imgIndex > imgNameArray.length - 1) {
            imgIndex = 0;
        }
        // refresh is called directly because setCurrentItem to the page the pager already shows,
        // page 0 here, reports no selection, which would leave the title and curPage unset.
        refresh(imgIndex);
        viewPager.setCurrentItem(imgIndex);
    }

    private void refresh(int position) {
        curPage = position;
        // The counter is 1-based: position 0 of three pages shows (1/3).
        titleTv.setText("图片预览 (" + (position + 1) + "/" + adapter.getCount() + ")");
    }

    /**
     * 下载文件(通过 Glide 下载后复制到指定目录)
     */
    private void downloadGlide(Context context, String url, String fileDir, String fileName) {
        // A web URL is reduced to a bare file name: a URL ending in /dir/a%20b.jpg?x=1 becomes
        // a%20b.jpg after the cuts, then a b.jpg after decoding.
        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Decoding can bring back separators, e.g. x%2Fy.jpg becomes x/y.jpg; getName keeps
            // only y.jpg.
            fileName = new File(fileName).getName();
        }
        // Names with a '..' segment are refused before any storage path is built; local names skip
        // the URL stripping above, so this is the only check applied to them.
        if (hasParentReference(fileName)) {
            ToastUtils.toast(context, "文件信息有误!");
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在下载...");
        // The spinner cannot be closed by back or outside taps; it stays up until onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Effectively-final copy, needed because the anonymous task captures the name while
        // fileName itself is reassigned above.
        String finalFileName = fileName;
        new AsyncTask<Void, Void, Boolean>() {
            private String savePath;
            private String errorMsg;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Runs off the UI thread: the target path is built from the directory name and
                    // the cleaned file name, and missing parent directories are created first.
                    savePath = AppUtils.getFileStoragePath(fileDir, finalFileName);
                    File saveFile = new File(savePath);
                    File parentFile = saveFile.getParentFile();
                    if (parentFile != null && !parentFile.exists())//创建父目录
                        parentFile.mkdirs();
                    // Glide fetches the URL into its own cache file, and the wait is capped at 30
                    // seconds; a timeout or load error lands in the catch below.
                    File cacheFile = Glide.with(context)
                            .asFile().load(url)
                            .submit().get(30, TimeUnit.SECONDS);
                    // The cache file is copied to the save path; a false result without an
                    // exception leaves errorMsg null, which shows as the unknown-error text.
                    return FileUtils.copyFile(cacheFile, saveFile);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; the spinner is closed before either outcome is shown.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result) {//保存成功
                    File file = new File(savePath);
                    // The media-scanner broadcast asks the system to index the saved file so it
                    // appears in the device's media store.
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerIntent.setData(Uri.fromFile(file));
                    getApplicationContext().sendBroadcast(scannerIntent);

                    new AlertDialog.Builder(PhotoPreviewActivity.this).
                            setMessage("下载成功!\n"
                                    + "文件路径: " + savePath).setPositiveButton("知道了", null)
                            .create().show();
                } else {
                    ToastUtils.toast(PhotoPreviewActivity.this, "下载失败:" + (errorMsg != null ?
                            errorMsg : "未知错误"));
                }
            }
        }.execute();
    }

    /**
     * 下载文件并插入到系统相册
     */
    private void download(Context context, String url, String savePath, String fileName) {
        if (fileName.startsWith("http://") || fileName.startsWith("https://"))
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        if (hasParentReference(fileName)) {
            ToastUtils.toast(context, "文件信息有误!");
            return;
        }
        new DownloadAsyncTask(context, new DownloadAsyncTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(String filePath) {
                try {
                    File file = new File(filePath);
                    MediaStore.Images.Media.insertImage(getApplicationContext()
                            .getContentResolver(), filePath, file.getName(), null);
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerIntent.setData(Uri.fromFile(file));
                    getApplicationContext().sendBroadcast(scannerIntent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                new AlertDialog.Builder(PhotoPreviewActivity.this).
                        setMessage("下载成功!\n"
                                + "文件路径: " + filePath).setPositiveButton("知道了", null)
                        .create().show();
            }

            @Override
            public void onDownloadFailed(String msg) {
                ToastUtils.toast(PhotoPreviewActivity.this, "下载失败:" + msg);
            }
        }).execute(url, savePath, fileName);
    }

    private static boolean hasParentReference(String name) {
        // Splits on both '/' and '\' and compares trimmed segments, so 'a/../b', 'a\..\b' and 'a/
        // .. /b' are rejected, while 'a..b' is allowed.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Only the attachment request code restarts the download, using the page current when the
        // grant arrives.
        if (requestCode == Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_ATTACHMENT) {
            downloadGlide(PhotoPreviewActivity.this, adapter.get(curPage),
                    "attachment", imgNameArray[curPage]);
        }
    }
}
