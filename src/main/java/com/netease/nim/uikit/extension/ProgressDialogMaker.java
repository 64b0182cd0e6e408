/*
 * Keeps one shared ProgressDialog in a static field, so callers show, relabel and dismiss it
 * without holding it themselves. The show overloads all end in the four-argument one, which
 * defaults to cancelable with no cancel listener and uses a fixed text for an empty message.
 * Dismissing clears the field, so the next show creates a new dialog.
 */
package com.netease.nim.uikit.extension;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * ProgressDialog生成器
 */
public class ProgressDialogMaker {

    /**
     * Being static, this holds the dialog, and through it its context, until dismissProgressDialog
     * runs.
     */
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, message, true);
    }

    public static ProgressDialog showProgressDialog(Context context, String message,
                                                    boolean cancelable) {
        return showProgressDialog(context, message, cancelable, null);
    }

    public static ProgressDialog showProgressDialog(Context context, String message,
                                                    boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (TextUtils.isEmpty(message)) {
            message = "正在处理中...";
        }

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, message);
        } else {
            // The dialog is reused, with the new message, only for the same context. For a different
            // context, the old one is dismissed first.
            if (((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
                dismissProgressDialog();
                progressDialog = ProgressDialog.show(context, null, message);
            } else {
                progressDialog.setMessage(message);
            }
        }
        // These are applied on every call, so passing null drops a listener set by an earlier call
        // on a reused dialog.
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        // The reference is cleared also when the dialog was already cancelled or dismissed.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        progressDialog = null;
    }

    public static void setMessage(String message) {
        if (progressDialog != null) {
            // An empty message is ignored here, not replaced by the default text.
            if (progressDialog.isShowing() && !TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
        }
    }
}
