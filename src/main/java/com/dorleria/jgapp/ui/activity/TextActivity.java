/*
 * Shows a bundled raw text file with a matching title, chosen by the text_type extra; the back
 * button just finishes.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.util.ResourceUtils;

/**
 * 显示随应用发布的文本: text_type 1 为隐私政策, 2 为用户协议.
 */
public class TextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = findViewById(R.id.tv_title);
        TextView contentTv = findViewById(R.id.tv_content);
        // Only TEXT_TYPE_PROTOCOL selects the user agreement; a missing extra, or any other value,
        // shows the privacy policy.
        if (getIntent().getIntExtra("text_type", Const.TEXT_TYPE_PRIVACY) == Const.TEXT_TYPE_PROTOCOL) {
            titleTv.setText("用户协议");
            contentTv.setText(ResourceUtils.readFromRaw(this, R.raw.user_agreement));
        } else {
            titleTv.setText("隐私政策");
            contentTv.setText(ResourceUtils.readFromRaw(this, R.raw.privacy_policy));
        }
    }
}
