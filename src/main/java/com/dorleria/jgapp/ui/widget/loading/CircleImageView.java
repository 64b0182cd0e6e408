/*
 * An ImageView painted over a filled circle of one colour, whose size is fixed at the diameter
 * derived from a dp radius, whatever size its parent offers.
 */
package com.dorleria.jgapp.ui.widget.loading;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * 圆形底色的 ImageView，用于承载加载动画
 */
public class CircleImageView extends ImageView {

    private final int diameter;

    /**
     * @param color  底色
     * @param radius 半径(dp)
     */
    public CircleImageView(Context context, int color, float radius) {
        super(context);
        // Converts the dp radius to pixels; for example, radius 20 at density 3 gives a diameter
        // of 120 px.
        diameter = (int) (radius * 2 * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(diameter, diameter);
    }
}
