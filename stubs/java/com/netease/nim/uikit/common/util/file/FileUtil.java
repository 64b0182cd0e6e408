// Stand-in for the NetEase IM UI kit's FileUtil: file name helpers.
package com.netease.nim.uikit.common.util.file;

public class FileUtil {
    /** The text after the last dot, "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }
}
