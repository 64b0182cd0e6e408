/*
 * A circular loading spinner built in code: a CircleImageView that holds a LoadingDrawable tinted
 * with the primary color, hidden at start. show and hide change the visibility and start or stop
 * the animation, and a visible flag makes repeated calls do nothing.
 */
package com.dorleria.jgapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.ui.widget.loading.CircleImageView;
import com.dorleria.jgapp.ui.widget.loading.LoadingDrawable;

public class MyProgressView extends LinearLayout {

    private CircleImageView circleImage;
    private LoadingDrawable drawable;
    /**
     * Tracks the requested state and changes at once, while the view change runs later through
     * post. A show followed quickly by hide therefore queues both, in order.
     */
    private boolean visible = false;

    public MyProgressView(Context context) {
        this(context, null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same background value is given to the circle and to the drawable.
        circleImage = new CircleImageView(context, 0xFFFAFAFA, 20f);

        drawable = new LoadingDrawable(getContext(), circleImage);
        drawable.setBackgroundColor(0xFFFAFAFA);
        drawable.setColorSchemeColors(new int[]{getResources().getColor(R.color.primary)});
        drawable.setAlpha(255);

        circleImage.setImageDrawable(drawable);
        circleImage.setVisibility(GONE);

        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 18 dp top and bottom margins, converted to pixels.
        int verticalMargin = SizeUtils.dp2px(18f);
        p.setMargins(0, verticalMargin, 0, verticalMargin);
        circleImage.setLayoutParams(p);
        addView(circleImage);
    }

    public void show() {
        if (!visible) {
            post(new Runnable() {
                @Override
                public void run() {
                    circleImage.setVisibility(VISIBLE);
                    drawable.start();
                }
            });
            visible = true;
        }
    }

    public void hide() {
        if (visible) {
            post(new Runnable() {
                @Override
                public void run() {
                    circleImage.setVisibility(GONE);
                    drawable.stop();
                }
            });
            visible = false;
        }
    }
}
