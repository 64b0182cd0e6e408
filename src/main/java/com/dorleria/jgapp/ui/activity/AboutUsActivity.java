/*
 * Builds the about screen. It shows the app version name and a web version read from a JSON file
 * in the app's private files directory. It shows a changelog loaded from a raw resource. Two links
 * open TextActivity with a text_type extra that selects the protocol or the privacy text. The back
 * button only finishes the activity, so nothing is returned to the caller.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AboutUsActivity extends BaseActivity {

    private static final String TAG = "AboutUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("关于建管");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This AppUtils is the utility library's class; the project's own AppUtils is written
        // fully qualified below because the two share a simple name.
        String versionName = AppUtils.getAppVersionName();
        ((TextView) findViewById(R.id.tv_version)).setText("云建管 " + versionName);
        
        // 显示本地网页版本
        TextView webviewVersionView = findViewById(R.id.tv_webview_version);
        // Never null: any missing, unreadable or unparsable version file yields the "未知" label
        // instead.
        String localWebVersion = readLocalWebVersion();
        webviewVersionView.setText("网页版本 " + localWebVersion);
        Log.d(TAG, "网页版本: " + localWebVersion);
        
        String changelog = ResourceUtils.readFromRaw(this, R.raw.changelog);
        ((TextView) findViewById(R.id.tv_version_changelog)).setText(changelog);
        findViewById(R.id.tv_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("text_type", Const.TEXT_TYPE_PROTOCOL);
                // The receiving TextActivity is expected to read the int under the key "text_type"
                // to choose which text to show.
                com.dorleria.jgapp.util.AppUtils.startActivity(AboutUsActivity.this, bundle, TextActivity.class);
            }
        });
        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("text_type", Const.TEXT_TYPE_PRIVACY);
                com.dorleria.jgapp.util.AppUtils.startActivity(AboutUsActivity.this, bundle, TextActivity.class);
            }
        });
    }

    /**
     * 读取本地存储的网页版本
     */
    private String readLocalWebVersion() {
        // The file sits in the app-private files directory, so its absence is a normal state and
        // is handled first without opening anything.
        File versionFile = new File(getFilesDir(), "app-version.json");
        Log.d(TAG, "读取本地版本文件: " + versionFile.getAbsolutePath());
        if (!versionFile.exists()) {
            Log.d(TAG, "本地版本文件不存在");
            return "未知";
        }
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(versionFile));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with no separator; for JSON this only removes whitespace between
            // tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            Log.d(TAG, "本地版本文件内容: " + sb.toString());
            
            // 解析JSON获取version字段
            JSONObject json = JSONObject.parseObject(sb.toString());
            // The parse result can be null, and a document without a "version" key falls through
            // to the final fallback.
            if (json != null && json.containsKey("version")) {
                // The value is read as an int and turned back into text, so {"version": 12} is
                // shown as "网页版本 12".
                return String.valueOf(json.getIntValue("version"));
            }
        } catch (Exception e) {
            // Parse and I/O errors are logged and swallowed, so the screen still opens and shows
            // the fallback label.
            Log.e(TAG, "读取本地版本文件失败", e);
        } finally {
            // Closing in finally releases the reader on both the success and the exception paths;
            // a failing close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when the JSON is null, lacks "version", or an exception was caught.
        return "未知";
    }
}
