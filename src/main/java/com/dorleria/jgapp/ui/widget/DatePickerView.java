package com.dorleria.jgapp.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Text view that opens a date picker when tapped and shows the picked day as yyyy-MM-dd.
 */
public class DatePickerView extends AppCompatTextView {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        // The picker starts at the shown day, or today when nothing is picked yet.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(getText())) {
            try {
                calendar.setTime(format.parse(getText().toString()));
            } catch (ParseException ignored) {
            }
        }
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            setText(format.format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
