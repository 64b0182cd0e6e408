// Stand-in for blankj utilcode's ImageUtils: bitmap decode, scale and watermarks.
package com.blankj.utilcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.InputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap getBitmap(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return null;
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap getBitmap(InputStream is) {
        if (is == null) return null;
        return BitmapFactory.decodeStream(is);
    }

    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
        if (filePath == null || filePath.trim().isEmpty()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Doubles only while both halved sides stay at or above the max: 4000x3000 with max
        // 1000x1000 gives sample 2, 2000x1500; the library halves until no side exceeds the max,
        // giving 4, 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight) {
        if (src == null) return null;
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    public static Bitmap addImageWatermark(Bitmap src, Bitmap watermark, int x, int y, int alpha) {
        if (src == null) return null;
        Bitmap ret = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(alpha);
            new Canvas(ret).drawBitmap(watermark, x, y, paint);
        }
        return ret;
    }

    public static Bitmap addTextWatermark(Bitmap src, String content, int textSize, int color, float x, float y) {
        if (src == null || content == null) return null;
        Bitmap ret = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        // y is the top of the text; drawText wants the baseline
        new Canvas(ret).drawText(content, x, y + textSize, paint);
        return ret;
    }
}
