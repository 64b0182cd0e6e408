// Stand-in for the NetEase IM UI kit's PhotoInfo: a picked photo's file.
package com.netease.nim.uikit.common.media.picker.model;

public class PhotoInfo {
    private String absolutePath;

    public String getAbsolutePath() {
        return absolutePath;
    }
}
