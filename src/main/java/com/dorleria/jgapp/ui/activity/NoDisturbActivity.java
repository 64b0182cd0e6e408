/*
 * Edits the do-not-disturb setting. The launcher copies the toggle and begin and end times from
 * the notification config into the intent, and onCreate shows them with fallback times. Each time
 * row opens a 24-hour TimePickerDialog seeded from its current label. Going back always returns
 * RESULT_OK with the switch state and both labels, and the time rows stay hidden while the switch
 * is off.
 */
package com.dorleria.jgapp.ui.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorleria.jgapp.R;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.util.Locale;

/**
 * 免打扰时段: 开关和开始, 结束时间 (HH:mm). 返回时把结果交给调用方:
 * EXTRA_ISCHECKED, EXTRA_START_TIME, EXTRA_END_TIME. 时段取自传入的通知配置, noDisturbTime 是调用方已显示的文字.
 */
public class NoDisturbActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ISCHECKED = "EXTRA_ISCHECKED";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";

    /**
     * Shown when no time came in the intent, either because the config lacked one or because no
     * config was passed.
     */
    private static final String DEFAULT_START_TIME = "22:00";
    private static final String DEFAULT_END_TIME = "08:00";

    private SwitchCompat noDisturbSwitch;
    private View timeLayout;
    private TextView startTimeTv;
    private TextView endTimeTv;

    /**
     * With a null config no extras are set, so the switch starts off and both default times are
     * shown.
     */
    public static void startActivityForResult(Activity context, StatusBarNotificationConfig config, String noDisturbTime, int requestCode) {
        Intent intent = new Intent(context, NoDisturbActivity.class);
        if (config != null) {
            intent.putExtra(EXTRA_ISCHECKED, config.downTimeToggle);
            intent.putExtra(EXTRA_START_TIME, config.downTimeBegin);
            intent.putExtra(EXTRA_END_TIME, config.downTimeEnd);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_disturb);
        ((TextView) findViewById(R.id.tv_title)).setText("免打扰");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noDisturbSwitch = findViewById(R.id.switch_no_disturb);
        timeLayout = findViewById(R.id.layout_no_disturb_time);
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        findViewById(R.id.layout_start_time).setOnClickListener(this);
        findViewById(R.id.layout_end_time).setOnClickListener(this);

        Intent intent = getIntent();
        boolean isChecked = intent.getBooleanExtra(EXTRA_ISCHECKED, false);
        String startTime = intent.getStringExtra(EXTRA_START_TIME);
        String endTime = intent.getStringExtra(EXTRA_END_TIME);
        startTimeTv.setText(startTime != null ? startTime : DEFAULT_START_TIME);
        endTimeTv.setText(endTime != null ? endTime : DEFAULT_END_TIME);
        noDisturbSwitch.setChecked(isChecked);
        // Time rows are visible only while the switch is on; the listener below keeps them in
        // step.
        timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                timeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any view other than the start row is treated as the end row; only these two rows
        // register this listener.
        final TextView timeTv = v.getId() == R.id.layout_start_time ? startTimeTv : endTimeTv;
        // Relies on the label holding HH:mm, which the defaults and onTimeSet keep; for example,
        // "22:00" seeds hour 22 and minute 0.
        String[] time = timeTv.getText().toString().split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padded so the label still splits cleanly next time; for example, 7:05
                // becomes "07:05".
                timeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute));
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, including the toolbar button, so the caller always gets
        // RESULT_OK and has to compare the extras to detect a change.
        Intent data = new Intent();
        data.putExtra(EXTRA_ISCHECKED, noDisturbSwitch.isChecked());
        data.putExtra(EXTRA_START_TIME, startTimeTv.getText().toString());
        data.putExtra(EXTRA_END_TIME, endTimeTv.getText().toString());
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
