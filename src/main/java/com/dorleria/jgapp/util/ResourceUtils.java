/*
 * Reads a raw resource or an asset file fully into memory and decodes it as UTF-8. Both public
 * methods print any error and return an empty string instead of throwing.
 */
package com.dorleria.jgapp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取随应用发布的文本资源 (raw 和 assets)
 */
public class ResourceUtils {

    public static String readFromRaw(Context context, int resId) {
        try {
            return read(context.getResources().openRawResource(resId));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readFromAssets(Context context, String fileName) {
        try {
            return read(context.getAssets().open(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Closes the stream in every case, including read errors, so callers pass in a freshly opened
     * stream and do not close it themselves.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
