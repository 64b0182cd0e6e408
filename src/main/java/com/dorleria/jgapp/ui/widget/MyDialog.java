/*
 * A plain Dialog with the title feature removed in the constructor, before any content is set;
 * Android requires requestWindowFeature to come before setContentView.
 */
package com.dorleria.jgapp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * @desc : 无标题弹窗，可设置返回键取消和点击外部取消
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
