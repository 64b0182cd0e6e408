// Stand-in for the NetEase IM UI kit's InputPanel: only its photo-pick callback type is used.
package com.netease.nim.uikit.business.session.module.input;

public class InputPanel {
    public interface OnPickPhotoListener {
    }
}
