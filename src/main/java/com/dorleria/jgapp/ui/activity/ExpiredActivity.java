/*
 * Shows a static expired notice with a close button that finishes the activity and a call button
 * that opens the dialer with a fixed number.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;

import com.blankj.utilcode.util.PhoneUtils;
import com.dorleria.jgapp.R;

public class ExpiredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);

        findViewById(R.id.btn_close).setOnClickListener(v -> finish());

        findViewById(R.id.btn_call_phone).setOnClickListener(v -> PhoneUtils.dial("4000123456"));
    }
}
