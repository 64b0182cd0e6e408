/*
 * Routes app launch: when the stored auth_logined flag is set, it forwards its own intent, with
 * any push session extras, to MainActivity; otherwise it opens login, and it finishes itself
 * either way.
 */
package com.dorleria.jgapp.ui.activity;

import android.os.Bundle;

import com.dorleria.jgapp.util.AppUtils;

/**
 * 启动页: 已登录时进入主界面 (带上推送或通知点击的会话), 否则进入登录界面.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.getBoolean(this, "auth_logined", false)) {
            MainActivity.start(this, getIntent());
        } else {
            LoginActivity.start(this);
        }
        finish();
    }
}
