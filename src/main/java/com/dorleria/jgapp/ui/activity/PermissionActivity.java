/*
 * Base activity for runtime requests that ask for one permission at a time. Subclasses call
 * hasPermission and requestPermission and override the two empty hooks. The result callback reads
 * only the first entry and dispatches to the granted or denied hook. When the system will no
 * longer show a rationale, it also shows a dialog with a message chosen by request code that
 * offers to open this app's settings page.
 */
package com.dorleria.jgapp.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.dorleria.jgapp.constant.Const;

public class PermissionActivity extends BaseActivity {

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty result arrays
        if (grantResults.length == 0) {
            return;
        }
        // Only index 0 is read, matching requestPermission, which always asks for a single
        // permission.
        int grantResult = grantResults[0];
        if(grantResult == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
            // This returns false once the user has chosen not to be asked again, when the system
            // prompt will no longer appear and the settings screen is the remaining way to grant
            // the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                new AlertDialog.Builder(this)
                        .setMessage(getPermissionMessage(requestCode))
                        .setPositiveButton("开启", (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI points the details screen at this app.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        }
    }

    /**
     * These no-op hooks are for subclasses to override. The denied hook runs before the settings
     * dialog is built.
     */
    public void onPermissionGranted(int requestCode) {}
    public void onPermissionDenied(int requestCode) {}

    /**
     * Maps each known request code to its dialog text, and unmatched codes get a generic fallback
     * text.
     */
    private String getPermissionMessage(int requestCode) {
        String message = null;
        switch (requestCode) {
            case Const.REQUEST_CODE_CAMERA: message = "拍照需要使用摄像头权限，请开启摄像头权限"; break;
            case Const.REQUEST_CODE_CAMERA_FOR_SCAN: message = "扫码需要使用摄像头权限，请开启摄像头权限"; break;
            case Const.REQUEST_CODE_READ_PHONE_STATE: message = "读取设备识别码需要使用电话权限,请开启电话权限"; break;
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_IMAGE_CAPTURE: message = "拍照需要使用存储权限,请开启存储权限"; break;
            case Const.REQUEST_CODE_READ_EXTERNAL_STORAGE_FOR_PHOTO_ALBUM: message = "相册需要使用存储权限,请开启存储权限"; break;
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_UPDATE_VERSION: message = "版本更新需要使用存储权限,请开启存储权限"; break;
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_ATTACHMENT: message = "下载附件需要使用存储权限,请开启存储权限"; break;
            case Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FILE: message = "选择文件需要使用存储权限,请开启存储权限"; break;
            case 10: message = "定位需要使用位置权限,请开启位置权限"; break;
            default: message = "未知"; break;
        }
        return message;
    }
}
