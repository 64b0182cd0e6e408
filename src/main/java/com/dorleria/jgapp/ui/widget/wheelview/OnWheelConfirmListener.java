/*
 * Callback that receives the confirmed wheel selection as a formatted string.
 */
package com.dorleria.jgapp.ui.widget.wheelview;

/**
 * 滚轮选择确认回调
 */
public interface OnWheelConfirmListener {
    void OnWheelConfirm(String result);
}
