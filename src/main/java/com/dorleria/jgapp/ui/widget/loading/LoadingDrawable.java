/*
 * Draws a spinning 270° arc over a filled background circle and animates it by posting a frame
 * runnable to the host view. start posts the first frame. Each frame advances the angle,
 * invalidates, and reposts itself every 16 ms while running is true. stop clears the flag and
 * removes any pending frame. The arc colour steps through the scheme colours once per third of a
 * turn.
 */
package com.dorleria.jgapp.ui.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 旋转圆弧加载动画，颜色按 colorSchemeColors 轮换
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16L;
    private final View parent;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[]{0xFF000000};
    private int alpha = 255;
    private float rotation;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Six degrees per 16 ms frame gives one full turn in 60 frames, about 0.96 s, and the
            // modulo keeps the angle in 0–354.
            rotation = (rotation + 6) % 360;
            invalidateSelf();
            if (running) {
                parent.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public LoadingDrawable(Context context, View parent) {
        this.parent = parent;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(0x00000000);
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Insets the arc by twice the stroke width so the round-capped stroke stays inside the
        // background circle.
        float inset = arcPaint.getStrokeWidth() * 2;
        RectF arcBounds = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, backgroundPaint);
        // Picks one colour per 120° of rotation. At rotation 250 the index is 2, taken modulo the
        // colour count, so with two colours it wraps back to the first.
        arcPaint.setColor(colors[(int) (rotation / 120) % colors.length]);
        // The stored alpha is applied to the arc only; the background paint keeps its own colour.
        arcPaint.setAlpha(alpha);
        canvas.drawArc(arcBounds, rotation, 270, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps a repeated start from posting a second frame chain, which would double
        // the spin speed.
        if (!running) {
            running = true;
            parent.post(frame);
        }
    }

    @Override
    public void stop() {
        running = false;
        parent.removeCallbacks(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
