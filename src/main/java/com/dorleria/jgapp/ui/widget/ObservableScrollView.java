/*
 * Scroll view that passes each change in its vertical scroll position to one optional listener and
 * drops the horizontal offsets.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /**
     * Holds a single listener. Setting a new one replaces the previous one, and setting null stops
     * the reports.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards only the new vertical offset t. For example, scrolling from 120 to 180 delivers
        // 180. Nothing is sent while no listener is set.
        if (onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(t);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }
}
