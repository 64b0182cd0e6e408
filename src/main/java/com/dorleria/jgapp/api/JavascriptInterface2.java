/*
 * Exposes native features of the host activity to script running in a WebView. Each
 * @JavascriptInterface method either returns a string or number straight to the caller, or starts
 * a dialog, picker or permission flow on the activity. Results that come later are sent back by
 * running NativeUtil.NativeCallback in the page, with the caller's callbackId first and any value
 * second, each passed through escapeJs. For photo flows the callbackId is stored on the activity
 * through setCallbackId before permissions are checked, so the activity's upload code can report
 * to it once the upload ends.
 */
package com.dorleria.jgapp.api;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;
import com.dorleria.jgapp.util.ToastUtils;
import com.dorleria.jgapp.ui.activity.BaseWebViewActivity;
import com.dorleria.jgapp.ui.activity.PhotoPreviewActivity;
import com.dorleria.jgapp.ui.widget.wheelview.OnWheelConfirmListener;
import com.dorleria.jgapp.ui.widget.wheelview.WheelTimeDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JavascriptInterface2 {

    /**
     * The activity every bridge call acts on: it supplies the dialogs' context, the stored
     * preferences, the web view and the photo and upload flows.
     */
    public BaseWebViewActivity mActivity;

    public JavascriptInterface2(BaseWebViewActivity activity) {
        mActivity = activity;
    }

    // 转义为JavaScript字符串字面量内容
    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ':' || c == ' ') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.toString();
    }

    // 获取客户端版本名
    @JavascriptInterface
    public String getVersionName(){
        // Comes from the utility library's AppUtils, not the app's own AppUtils class used
        // elsewhere in this file.
        return AppUtils.getAppVersionName();
    }

    // 设备信息
    @JavascriptInterface
    public String getDeviceInfo() {
        // A random UUID is made on the first call and stored under device_uuid, so later calls
        // read back that same value instead of making a new one.
        String deviceId = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "device_uuid", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            com.dorleria.jgapp.util.AppUtils.putString(mActivity, "device_uuid", deviceId);
        }
        // The result is a JSON object with deviceId, system fixed to android, and model taken from
        // Build.MODEL.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("system", "android");
        map.put("model", Build.MODEL);
        return JsonUtils.toJson(map);
    }

    @JavascriptInterface
    public void alert(String title, String msg) {
        // The only button is OK and it has no listener, so the page gets no result from this
        // dialog.
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).create().show();
    }

    // 询问框，结果通过NativeUtil回调
    @JavascriptInterface
    public void confirm(String title, String msg, final String callbackId) {
        // Only the OK button reports back, calling NativeCallback with just the callbackId;
        // cancelling sends nothing, so page code waiting on this id hears nothing when the user
        // declines.
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.executeJavascript("javascript:NativeUtil.NativeCallback(\'"
                                + escapeJs(callbackId) + "\')");
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @JavascriptInterface
    public void choosePhoto(final String callbackId, final int maxSize, final int layoutId) {
        // A call that follows a previous one too quickly, or whose layoutId is not 1 or 2, is
        // dropped without any callback.
        if (!com.dorleria.jgapp.util.AppUtils.isFastDoubleClick() && (layoutId == 1 || layoutId == 2)) {
            final BottomSheetDialog dialog = new BottomSheetDialog(mActivity, R.style.MyDialog);
            View contentView;
            if (layoutId == 1) {
                contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_choose_photo_1, null);
            } else {
                contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_choose_photo_2, null);
            }
            Button btnTakePhoto = (Button)contentView.findViewById(R.id.btn_take_photo);
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        // The id is stored before the permission check because the photo is
                        // uploaded later, after the camera returns, and that upload reads this
                        // stored id to call back.
                        mActivity.setCallbackId(callbackId);
                        if (mActivity.hasPermission(Manifest.permission.CAMERA)) {
                            // When camera permission is already granted, this enters the same path
                            // a grant would. Request codes 1 and 6 must match the cases in
                            // onPermissionGranted.
                            mActivity.onPermissionGranted(Const.REQUEST_CODE_CAMERA);
                        } else {
                            mActivity.requestPermission(Manifest.permission.CAMERA, Const.REQUEST_CODE_CAMERA);
                        }
                        // The sheet closes whether the camera starts now or a permission request
                        // is still pending.
                        dialog.dismiss();
                    }
                }
            });
            // The album choice is wired only for layout 1.
            if (layoutId == 1) {
                Button btnPickPhoto = (Button)contentView.findViewById(R.id.btn_pick_photo);
                btnPickPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity != null) {
                            mActivity.setCallbackId(callbackId);
                            // With storage permission the gallery opens at once and allows up to
                            // maxSize images; otherwise permission is requested with code 6, and
                            // what follows a grant depends on how onPermissionGranted handles that
                            // code.
                            if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                mActivity.pickPhotos(maxSize);
                            } else {
                                mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 6);
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
            Button btnCancel = (Button)contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(contentView);
            dialog.show();
        }
    }

    @JavascriptInterface
    public void close() {
        // Slides the web view out; the activity itself stays open.
        mActivity.hideWebView();
    }

    @JavascriptInterface
    public String getLatLng() {
        // Returns whatever text the shared ParamsUtils instance holds, with no formatting here.
        return ParamsUtils.getInstance().getLatLng();
    }

    @JavascriptInterface
    public String getUrlParams() {
        return ParamsUtils.getInstance().getParams();
    }

    @JavascriptInterface
    public void updateProcess() {
        // Only raises a flag on the shared ParamsUtils instance; whatever reads that flag decides
        // what the update means.
        ParamsUtils.getInstance().setProcessUpdated(true);
    }

    @JavascriptInterface
    public double getDistance(String src, String dst) {
        // Both arguments are parsed from JSON into Baidu LatLng objects. The distance from
        // DistanceUtil is shown in a toast and is also returned to the script as a number.
        LatLng srcPt = JsonUtils.parseObject(src, LatLng.class);
        LatLng dstPt = JsonUtils.parseObject(dst, LatLng.class);
        double distance = DistanceUtil.getDistance(srcPt, dstPt);
        ToastUtils.toast(mActivity, ""+distance);
        return distance;
    }

    @JavascriptInterface
    public void login() {
        mActivity.redirectToLogin();
    }

    @JavascriptInterface
    public String getSign() {
        // The signature is the lowercase SHA-1 hex of lastUpdateTime, userId and the current
        // millisecond timestamp, joined with no separators; for example the values "t", "u" and
        // 1000 are hashed as "tu1000".
        long timeStamp = System.currentTimeMillis();
        String userId = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "auth_user_id", null);
        String lastUpdateTime = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "auth_last_update_time", null);
        String signature = "";
        // When no auth_last_update_time is stored, the signature stays empty, but _uid and
        // _timestamp are still returned.
        if (lastUpdateTime != null) {
            signature = EncryptUtils.encryptSHA1ToString(
                    lastUpdateTime + userId + timeStamp).toLowerCase();
        }
        // In the JSON, _timestamp is a number, while _uid and _signature are strings.
        Map<String, Object> map = new HashMap<>();
        map.put("_uid", userId);
        map.put("_timestamp", timeStamp);
        map.put("_signature", signature);
        return JsonUtils.toJson(map);
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Serializes the stored user info object as JSON.
        return JsonUtils.toJson(com.dorleria.jgapp.util.AppUtils.getUserInfo(mActivity));
    }

    @JavascriptInterface
    public void pickDate(final String callbackId, final String pickerType) {
        // A null pickerType returns at once. A value other than date, datetime or time matches no
        // branch, so no dialog opens and no callback is made.
        if (pickerType == null) {
            return;
        }
        // The dialog opens on the current date and time. Calendar.MONTH is zero-based (January is
        // 0) and is passed on unchanged.
        Calendar calendar = Calendar.getInstance();
        if ("date".equals(pickerType)) {
            new WheelTimeDialog(mActivity, "选择日期", R.layout.dialog_date_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String date) {
                    // Each picker calls back as NativeCallback(callbackId, value); a null value
                    // from the dialog sends nothing.
                    if (date != null) {
                        mActivity.executeJavascript("javascript:NativeUtil.NativeCallback(\'"
                                + escapeJs(callbackId) + "\',\'" + escapeJs(date) + "\')");
                    }
                }
            }).showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        } else if ("datetime".equals(pickerType)) {
            new WheelTimeDialog(mActivity, "选择日期时间", R.layout.dialog_date_time_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String datetime) {
                    if (datetime != null) {
                        mActivity.executeJavascript("javascript:NativeUtil.NativeCallback(\'"
                                + escapeJs(callbackId) + "\',\'" + escapeJs(datetime) + "\')");
                    }
                }
            }).showDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else if ("time".equals(pickerType)) {
            new WheelTimeDialog(mActivity, "选择时间", R.layout.dialog_time_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String time) {
                    if (time != null) {
                        mActivity.executeJavascript("javascript:NativeUtil.NativeCallback(\'"
                                + escapeJs(callbackId) + "\',\'" + escapeJs(time) + "\')");
                    }
                }
            }).showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
    }

    @JavascriptInterface
    public void toggleProgressDialog(int type) {
        // The type value is passed on unchanged, and nothing happens while the activity has no web
        // fragment.
        mActivity.toggleProgressDialog(type);
    }

    @JavascriptInterface
    public void photoPreview(String files, int index, final boolean imgDownload) {
        // Opens PhotoPreviewActivity with the file list string as given under imgNames, the
        // starting position under imgIndex and the download switch under downloadable; the list
        // string is passed on without being parsed.
        Bundle bundle = new Bundle();
        bundle.putString("imgNames", files);
        bundle.putInt("imgIndex", index);
        bundle.putBoolean("downloadable", imgDownload);
        com.dorleria.jgapp.util.AppUtils.startActivity(mActivity, bundle, PhotoPreviewActivity.class);
    }
}
