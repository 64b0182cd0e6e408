package com.dorleria.jgapp.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载，参数依次为: 下载地址，保存目录，文件名
 */
public class DownloadAsyncTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final DownloadCallback callback;
    private String errorMsg;

    public DownloadAsyncTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            File file = new File(params[1], params[2]);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorMsg = "服务器错误(" + conn.getResponseCode() + ")";
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        if (callback == null) {
            return;
        }
        if (filePath != null) {
            callback.onDownloadSuccess(filePath);
        } else {
            callback.onDownloadFailed(errorMsg != null ? errorMsg : "未知错误");
        }
    }

    public interface DownloadCallback {
        void onDownloadSuccess(String filePath);

        void onDownloadFailed(String msg);
    }
}
