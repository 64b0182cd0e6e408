/*
 * Builds the dialog from the ProjectDialog style and the dialog_my_alert layout, finding the views
 * once in the constructor, so the setters only change text, visibility and listeners. Nothing here
 * calls dismiss. A button listener that should close the dialog must call dismiss itself, because
 * the dialog also cannot be cancelled.
 */
package com.dorleria.jgapp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorleria.jgapp.R;

/**
 * 提示框: 一段消息和至多两个按钮. 只有按钮能关闭它 (返回键和点击外部不关闭),
 * 没有设置取消按钮时只显示确定按钮.
 */
public class MyAlertDialog extends Dialog {

    private final TextView messageTv;
    private final TextView positiveBtn;
    private final TextView negativeBtn;

    public MyAlertDialog(Context context) {
        super(context, R.style.ProjectDialog);
        setContentView(R.layout.dialog_my_alert);
        setCancelable(false);
        messageTv = findViewById(R.id.tv_message);
        positiveBtn = findViewById(R.id.btn_positive);
        negativeBtn = findViewById(R.id.btn_negative);
        // The negative button stays hidden until setNegativeButton is called, and that call makes
        // it visible.
        negativeBtn.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(listener);
    }
}
