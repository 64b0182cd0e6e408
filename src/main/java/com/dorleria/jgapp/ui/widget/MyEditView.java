/*
 * Inflates view_my_edit_view into this LinearLayout, attaching it as the parent, and keeps handles
 * on the title, the edit box and the captcha text. Callers set it up through the setters and read
 * the input with getText. The captcha view is only made visible here; callers attach its click
 * behaviour through getCaptchaTv.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorleria.jgapp.R;

/**
 * 带标题的一行输入框, 可在右侧显示"获取验证码"按钮.
 */
public class MyEditView extends LinearLayout {

    private final TextView titleTv;
    private final EditText editText;
    private final TextView captchaTv;

    public MyEditView(Context context) {
        this(context, null);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_my_edit_view, this, true);
        titleTv = findViewById(R.id.tv_edit_title);
        editText = findViewById(R.id.et_edit_content);
        captchaTv = findViewById(R.id.tv_captcha);
    }

    public void setTitle(int resId) {
        titleTv.setText(resId);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * There is no matching hide method; once shown, the view stays visible unless the caller
     * changes it through getCaptchaTv.
     */
    public void showCaptcha() {
        captchaTv.setVisibility(View.VISIBLE);
    }

    public TextView getCaptchaTv() {
        return captchaTv;
    }

    public String getText() {
        return editText.getText().toString();
    }
}
