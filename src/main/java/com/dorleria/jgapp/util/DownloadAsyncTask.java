/*
 * Downloads one file over HTTP on a background thread while a non-cancelable horizontal progress
 * dialog shows on the caller's UI. Data is written to the save path plus .tmp and renamed to the
 * final name only after the whole body is read, so the final path never holds a partial download.
 * doInBackground returns the saved path, or null with a reason left in errMsg. onPostExecute hands
 * that result to the callback after dismissing the dialog.
 */
package com.dorleria.jgapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件. execute(文件地址, 存储子目录, 文件名), 文件存到 AppUtils.getFileStoragePath(子目录, 文件名),
 * 下载时显示进度, 结束后在主线程回调成功(文件路径)或失败(原因).
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

    public interface DownloadCallback {
        void onDownloadSuccess(String savePath);

        void onDownloadFailed(String errMsg);
    }

    private final Context context;
    private final DownloadCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Written in doInBackground just before it returns null, and read in onPostExecute.
     */
    private String errMsg;

    public DownloadAsyncTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold the url, the subfolder and the file name, in that order.
        String savePath = AppUtils.getFileStoragePath(params[1], params[2]);
        File tempFile = new File(savePath + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 ends the task, with the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errMsg = "服务器错误(" + connection.getResponseCode() + ")";
                return null;
            }
            // This is -1 when the server sends no length; then no progress is published and the
            // bar stays at 0. Long arithmetic keeps done * 100 from overflowing: 500,000 of
            // 2,000,000 bytes gives 25.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            File saveFile = new File(savePath);
            // An older file at the target path is deleted before the rename.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            if (!tempFile.renameTo(saveFile)) {
                errMsg = "文件保存失败";
                return null;
            }
            return savePath;
        } catch (Exception e) {
            // Any failure while connecting, reading or writing removes the partial temp file. The
            // message falls back to the exception's toString when it has none.
            tempFile.delete();
            errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        } finally {
            // Runs on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread for each published value from 0 to 100.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String savePath) {
        // The dialog is dismissed before the callback runs. A null errMsg falls back to a generic
        // text.
        progressDialog.dismiss();
        if (savePath != null) {
            callback.onDownloadSuccess(savePath);
        } else {
            callback.onDownloadFailed(errMsg != null ? errMsg : "未知错误");
        }
    }
}
