/*
 * Full-area overlay that starts hidden and centres a progress view. show makes the overlay visible
 * before showing the progress view, and dismiss hides the progress view before hiding the overlay.
 */
package com.dorleria.jgapp.ui.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorleria.jgapp.ui.widget.MyProgressView;

/**
 * 页面加载遮罩，居中显示加载动画，显示时拦截点击
 */
public class MyLoadingView extends FrameLayout {

    private final MyProgressView progressView;

    public MyLoadingView(Context context) {
        this(context, null);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new MyProgressView(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Being clickable makes the overlay consume taps, so the views beneath it get none while
        // it is visible.
        setClickable(true);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        progressView.show();
    }

    public void dismiss() {
        progressView.hide();
        setVisibility(View.GONE);
    }
}
