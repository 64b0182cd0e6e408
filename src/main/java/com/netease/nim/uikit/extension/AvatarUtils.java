/*
 * Draws a text avatar instead of a picture: up to the last two characters of a name, in white,
 * centred on a circle. The circle's colour comes from a fixed palette, picked by the text's hash.
 * One lazily created shared instance holds the palette and two paints. loadAvatar runs init on
 * first use and then puts a freshly drawn square bitmap into the ImageView.
 */
package com.netease.nim.uikit.extension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * 文字头像：没有头像图片时，用姓名的最后两个字画在圆形色块上
 */
public class AvatarUtils {

    private static AvatarUtils instance;

    private int[] colors;
    private Paint backgroundPaint;
    private Paint textPaint;

    public static AvatarUtils getInstance() {
        if (instance == null) {
            instance = new AvatarUtils();
        }
        return instance;
    }

    public void init() {
        colors = new int[]{
                Color.parseColor("#5B8FF9"),
                Color.parseColor("#5AD8A6"),
                Color.parseColor("#F6BD16"),
                Color.parseColor("#E8684A"),
                Color.parseColor("#6DC8EC"),
                Color.parseColor("#9270CA")
        };
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void loadAvatar(String name, ImageView imageView, int size) {
        if (colors == null) {
            init();
        }
        imageView.setImageBitmap(createAvatar(name, size));
    }

    /**
     * 同一个名字总是同一种颜色
     */
    private Bitmap createAvatar(String name, int size) {
        // Names longer than two characters keep only their last two, so "ABC" becomes "BC"; a null
        // or empty name draws an empty circle.
        String text = TextUtils.isEmpty(name) ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour depends only on the kept text, so two names ending in the same two characters
        // share a colour.
        backgroundPaint.setColor(colors[Math.abs(text.hashCode()) % colors.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, backgroundPaint);
        // The text size is a third of the side, so a 120 px avatar gets 40 px text.
        textPaint.setTextSize(size / 3f);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // drawText positions the baseline, so half the measured text height is added to the centre
        // to centre the glyphs vertically.
        canvas.drawText(text, size / 2f, size / 2f + bounds.height() / 2f, textPaint);
        return bitmap;
    }
}
