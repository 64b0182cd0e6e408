package com.dorleria.jgapp.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The common parent of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
