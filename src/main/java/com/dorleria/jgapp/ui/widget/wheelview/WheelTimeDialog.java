/*
 * Date and time picker dialog built on NumberPicker wheels found in a caller-supplied layout. Each
 * show method records the mode in type, sets ranges and start values on the wheels that mode uses,
 * then shows the dialog. Confirm formats the wheel values for that mode through getResult and
 * passes the string to the listener before dismissing. Each day wheel is tied to its year and
 * month wheels, so its range follows the month's length.
 */
package com.dorleria.jgapp.ui.widget.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.widget.MyDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * @desc : 滚轮时间选择弹窗(日期、日期时间、时间、日期区间、月份)，布局中没有的滚轮不参与结果
 */
public class WheelTimeDialog extends MyDialog {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final OnWheelConfirmListener listener;
    private NumberPicker yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private NumberPicker endYearWheel, endMonthWheel, endDayWheel;
    /**
     * Mode set by the last show call. It is 0 before any show call, and then getResult returns
     * null.
     */
    private int type;

    private static final int TYPE_DATE = 1, TYPE_DATE_TIME = 2, TYPE_TIME = 3, TYPE_DATE_RANGE = 4, TYPE_MONTH = 5;

    public WheelTimeDialog(Context context, String title, int layoutResId, OnWheelConfirmListener listener) {
        super(context, true, true);
        this.listener = listener;
        setContentView(layoutResId);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleTv = findViewById(R.id.tv_title);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        // Any of these is null when the layout lacks that id, so the show method used must match
        // the wheels the layout has.
        yearWheel = findViewById(R.id.wheel_year);
        monthWheel = findViewById(R.id.wheel_month);
        dayWheel = findViewById(R.id.wheel_day);
        hourWheel = findViewById(R.id.wheel_hour);
        minuteWheel = findViewById(R.id.wheel_minute);
        endYearWheel = findViewById(R.id.wheel_end_year);
        endMonthWheel = findViewById(R.id.wheel_end_month);
        endDayWheel = findViewById(R.id.wheel_end_day);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnWheelConfirm(getResult());
                }
                dismiss();
            }
        });
    }

    /**
     * @param month 0-11, 同 Calendar.MONTH
     */
    public void showDatePicker(int year, int month, int day) {
        type = TYPE_DATE;
        initDate(yearWheel, monthWheel, dayWheel, year, month, day);
        show();
    }

    public void showDateTimePicker(int year, int month, int day, int hour, int minute) {
        type = TYPE_DATE_TIME;
        initDate(yearWheel, monthWheel, dayWheel, year, month, day);
        initTime(hour, minute);
        show();
    }

    public void showTimePicker(int hour, int minute) {
        type = TYPE_TIME;
        initTime(hour, minute);
        show();
    }

    public void showDateRangePicker(int year, int month, int day) {
        type = TYPE_DATE_RANGE;
        initDate(yearWheel, monthWheel, dayWheel, year, month, day);
        // Both ends start at the same date, and each end gets its own day-range listener.
        initDate(endYearWheel, endMonthWheel, endDayWheel, year, month, day);
        show();
    }

    public void showMonthPicker(int year, int month) {
        type = TYPE_MONTH;
        // A null day wheel leaves only year and month set up, with no day listener, so the 1
        // passed as the day is not used.
        initDate(yearWheel, monthWheel, null, year, month, 1);
        show();
    }

    /**
     * 日期 yyyy-MM-dd，日期时间 yyyy-MM-dd HH:mm，时间 HH:mm，日期区间 yyyy-MM-dd,yyyy-MM-dd，月份 yyyy-MM
     */
    public String getResult() {
        switch (type) {
            case TYPE_DATE:
                return date(yearWheel, monthWheel, dayWheel);
            case TYPE_DATE_TIME:
                return date(yearWheel, monthWheel, dayWheel) + " " + time();
            case TYPE_TIME:
                // Time mode reads only the hour and minute wheels; hour 9 and minute 3 format as
                // 09:03.
                return time();
            case TYPE_DATE_RANGE:
                return date(yearWheel, monthWheel, dayWheel) + "," + date(endYearWheel, endMonthWheel, endDayWheel);
            case TYPE_MONTH:
                // Month mode reads no day wheel, so its layout may leave that wheel out.
                return String.format(Locale.CHINESE, "%04d-%02d", yearWheel.getValue(), monthWheel.getValue());
            default:
                return null;
        }
    }

    private String date(NumberPicker y, NumberPicker m, NumberPicker d) {
        return String.format(Locale.CHINESE, "%04d-%02d-%02d", y.getValue(), m.getValue(), d.getValue());
    }

    private String time() {
        return String.format(Locale.CHINESE, "%02d:%02d", hourWheel.getValue(), minuteWheel.getValue());
    }

    private void initDate(final NumberPicker y, final NumberPicker m, final NumberPicker d, int year, int month, int day) {
        init(y, MIN_YEAR, MAX_YEAR, year);
        // The wheel holds months 1–12 while the argument is 0–11, so month 0 shows as 1, and
        // getResult formats it as 01.
        init(m, 1, 12, month + 1);
        if (d == null) {
            return;
        }
        init(d, 1, daysOfMonth(year, month + 1), day);
        // One listener serves both the year and month wheels and recomputes the day maximum from
        // their values. For example, moving from month 3 to month 2 in a non-leap year lowers the
        // maximum from 31 to 28, and NumberPicker pulls a larger selected day down to 28.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 年月变化后更新当月天数
                d.setMaxValue(daysOfMonth(y.getValue(), m.getValue()));
            }
        };
        // These replace any earlier value-change listener on the year and month wheels, so calling
        // initDate again rebinds them.
        y.setOnValueChangedListener(changeListener);
        m.setOnValueChangedListener(changeListener);
    }

    private void initTime(int hour, int minute) {
        init(hourWheel, 0, 23, hour);
        init(minuteWheel, 0, 59, minute);
    }

    private static void init(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /**
     * Returns the number of days in a 1-based month. clear drops the current time fields, and day
     * 1 keeps the date inside the month; February of a non-leap year gives 28.
     */
    private static int daysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
