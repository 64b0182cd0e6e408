// Stand-in for blankj utilcode's PathUtils: the public Downloads folder.
package com.blankj.utilcode.util;

import android.os.Environment;

public final class PathUtils {

    private PathUtils() {
    }

    public static String getExternalDownloadsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
