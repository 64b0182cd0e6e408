/*
 * Holds two independent image helpers. One re-encodes a bitmap as JPEG at falling quality until it
 * fits a byte limit. The other decodes a file downsampled by powers of two so that it fits a
 * maximum width and height.
 */
package com.netease.nim.uikit.extension;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片读取和压缩
 */
public class BitmapUtils {

    /**
     * 按质量压缩为JPEG，质量从100逐步降低，直到不超过maxByteSize或质量降到最低
     */
    public static byte[] compressByQuality(Bitmap src, long maxByteSize) {
        if (src == null || maxByteSize <= 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps through 100, 95, … 5; if even quality 5 exceeds the limit, that last
        // oversized encoding is returned.
        while (baos.size() > maxByteSize && quality > 5) {
            quality -= 5;
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 按最大宽高采样读取图片，读不出时返回null
     */
    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Doubles the sample size until both scaled sides fit; 4000x3000 into 1080x1920 goes 1, 2,
        // 4 and decodes at about 1000x750.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
