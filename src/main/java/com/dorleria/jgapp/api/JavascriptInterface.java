/*
 * Bridges a WebView page to native Android features: each method marked with the WebView
 * JavaScript-interface annotation can be called from page script. Simple queries return their
 * answer straight away, as a string or JSON. Dialogs, pickers and orientation changes answer later
 * instead, by building a javascript:NativeUtil.NativeCallback(...) URL that carries the caller's
 * callbackId and, where there is one, a payload escaped by jsString; mActivity.loadCallback then
 * runs that URL. Photo and file picking hand the callback id and extra data to the activity
 * through setCallback before any permission prompt, so the activity can finish the request after
 * the prompt. All state lives in the shared host activity.
 */
package com.dorleria.jgapp.api;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.constant.Const;
import com.dorleria.jgapp.constant.HrConst;
import com.dorleria.jgapp.constant.ProjectConst;
import com.dorleria.jgapp.ui.activity.PhotoPreviewActivity;
import com.dorleria.jgapp.ui.activity.WebViewActivity;
import com.dorleria.jgapp.ui.adapter.SelectorAdapter;
import com.dorleria.jgapp.ui.widget.SelectorDialog;
import com.dorleria.jgapp.ui.widget.treeview.TreeDataUtils;
import com.dorleria.jgapp.ui.widget.treeview.TreeViewAdapter;
import com.dorleria.jgapp.ui.widget.treeview.TreeViewDialog;
import com.dorleria.jgapp.ui.widget.wheelview.OnWheelConfirmListener;
import com.dorleria.jgapp.ui.widget.wheelview.WheelTimeDialog;
import com.dorleria.jgapp.union.entity.SelectNode;
import com.dorleria.jgapp.union.entity.TreeNode;
import com.dorleria.jgapp.util.JsonUtils;
import com.dorleria.jgapp.util.ParamsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JavascriptInterface
{
    public static final String MANUFACTURER = "manufacturer";
    private static final String TAG = "JavascriptInterface";
    /**
     * Host activity that every method relies on for dialogs, permissions, navigation and running
     * callbacks; the constructor sets it.
     */
    public WebViewActivity mActivity;

    public JavascriptInterface(WebViewActivity activity)
    {
        this.mActivity = activity;
    }

    /**
     * Only the positive button calls back, and it sends the callback id alone. Cancel or
     * dismissing the dialog sends nothing, so the page gets no reply for a refusal.
     */
    @android.webkit.JavascriptInterface
    public void confirm(String title, String message, final String callbackId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "')");
                    }
                })
                .setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Shows a one-button dialog; nothing is sent back to the page.
     */
    @android.webkit.JavascriptInterface
    public void alert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null);
        builder.create().show();
    }

    @android.webkit.JavascriptInterface
    public String getVersionName()
    {
        return AppUtils.getAppVersionName();
    }

    /**
     * Parses jsonData into TreeNode objects and passes them through TreeDataUtils.convert with 0
     * before the adapter sees them; otherParam goes to the adapter unchanged. One tap answers the
     * page and closes the dialog.
     */
    @android.webkit.JavascriptInterface
    public void treeSelect(String jsonData, boolean otherParam, final String callbackId)
    {
        final TreeViewDialog dialog = new TreeViewDialog(mActivity);
        List<TreeNode> nodes = JsonUtils.parseArray(jsonData, TreeNode.class);
        TreeDataUtils.convert(nodes, 0);
        TreeViewAdapter adapter = new TreeViewAdapter(nodes, otherParam, new TreeViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TreeNode node)
            {
                // The tapped node is serialized back to JSON and escaped, so quotes inside the
                // JSON cannot close the single-quoted JavaScript literal.
                mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(JsonUtils.toJson(node)) + "')");
                dialog.dismiss();
            }
        });
        dialog.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Single mode answers on the first tap. Multiple mode collects taps and answers only when the
     * confirm button is pressed. jsonChecked preselects ids in the adapter.
     */
    @android.webkit.JavascriptInterface
    public void select(String title, String jsonNodes, String jsonChecked, final boolean multiple, final String callbackId)
    {
        final SelectorDialog selectorDialog = new SelectorDialog(mActivity, multiple);
        selectorDialog.setTitle(title);
        List<SelectNode> data = JsonUtils.parseArray(jsonNodes, SelectNode.class);
        List<String> checkedData = JsonUtils.parseArray(jsonChecked, String.class);
        final SelectorAdapter adapter = new SelectorAdapter(data, checkedData, multiple);
        selectorDialog.setAdapter(adapter);
        adapter.setOnItemClickListener(new SelectorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SelectNode node)
            {
                // Multiple mode toggles the tapped id in the adapter's checked collection: tapping
                // the same node twice adds its id and then removes it, and nothing is sent yet.
                if (multiple) //多选
                {
                    if (adapter.getCheckedIds().contains(node.getId()))
                    {
                        adapter.getCheckedIds().remove(node.getId());
                    }
                    else
                    {
                        adapter.getCheckedIds().add(node.getId());
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // Single mode sends the id as text and closes the dialog straight away.
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(String.valueOf(node.getId())) + "')");
                    selectorDialog.dismiss();
                }
            }
        });

        // The confirm button gets a listener only in multiple mode. It sends the whole checked
        // collection as one JSON value.
        if (multiple)
        {
            selectorDialog.getConfirmBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(JsonUtils.toJson(adapter.getCheckedIds())) + "')");
                    selectorDialog.dismiss();
                }
            });
        }
        selectorDialog.show();
    }

    /**
     * Tags the request with mType "picture" as a small JSON object, which reaches the activity as
     * the data string in choosePhoto.
     */
    @android.webkit.JavascriptInterface
    public void pickPhoto(String callbackId, int maxCount, int picType)
    {
        Map<String, String> data = new HashMap<>();
        data.put("mType", "picture");
        choosePhoto(callbackId, maxCount, picType, JsonUtils.toJson(data));
    }

    /**
     * Same as pickPhoto, but tags the request with mType "invoice".
     */
    @android.webkit.JavascriptInterface
    public void pickInvoice(String callbackId, int maxCount, int picType)
    {
        Map<String, String> data = new HashMap<>();
        data.put("mType", "invoice");
        choosePhoto(callbackId, maxCount, picType, JsonUtils.toJson(data));
    }

    /**
     * Shows a bottom sheet of capture and pick choices. Rapid repeat calls are dropped by the
     * double-click guard, and any picType other than 1 or 2 returns with no sheet and no callback.
     * Type 1 inflates a layout with take-photo, pick-photo and pick-file buttons. Type 2 wires
     * only take-photo and cancel.
     */
    @android.webkit.JavascriptInterface
    public void choosePhoto(final String callbackId, final int maxCount, int picType, final String data)
    {
        if (com.dorleria.jgapp.util.AppUtils.isFastDoubleClick()) return;
        if (picType != 1 && picType != 2) return;
        final BottomSheetDialog dialog = new BottomSheetDialog(mActivity, R.style.MyDialog);
        View bottomView = (picType == 1) ? mActivity.getLayoutInflater().inflate(R.layout.dialog_choose_photo_1, null) : mActivity.getLayoutInflater().inflate(R.layout.dialog_choose_photo_2, null);
        Button btnTakePhoto = (Button) bottomView.findViewById(R.id.btn_take_photo),
                btnPickPhoto = null, btnPickFile = null;
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mActivity == null) return;
                // The callback is stored before the permission check, so both the immediate path
                // and the later post-grant path find the same callbackId and data.
                mActivity.setCallback(callbackId, data);
                if (mActivity.hasPermission(Manifest.permission.CAMERA))
                {
                    // When the camera permission is already held, the grant handler is called
                    // directly with the same request code, so both paths go through one code path
                    // in the activity.
                    mActivity.onPermissionGranted(Const.REQUEST_CODE_CAMERA);
                }
                else
                {
                    mActivity.requestPermission(Manifest.permission.CAMERA, Const.REQUEST_CODE_CAMERA);
                }
                dialog.dismiss();
            }
        });

        if (picType == 1)
        {
            btnPickPhoto = (Button) bottomView.findViewById(R.id.btn_pick_photo);
            btnPickFile = (Button) bottomView.findViewById(R.id.btn_pick_file);
            btnPickPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (mActivity == null) return;
                    mActivity.setCallback(callbackId, data);
                    if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        mActivity.pickPhoto(maxCount);
                    }
                    else
                    {
                        // The request code here is a literal, unlike the named constants used by
                        // the other buttons.
                        mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 6);
                    }
                    dialog.dismiss();
                }
            });
            btnPickFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (mActivity == null) return;
                    mActivity.setCallback(callbackId, data);
                    // On Android 11 and later, picking files also needs all-files access. Without
                    // it, the app opens the system settings page for this package and picks
                    // nothing, so the user must tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (!Environment.isExternalStorageManager())
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                                mActivity.startActivity(intent);
                            }
                            else
                            {
                                mActivity.pickFile(maxCount);
                            }
                        }
                        else
                        {
                            mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FILE);
                        }
                    }
                    else
                    {
                        // Before Android 11, the storage permission alone decides between picking
                        // and asking.
                        if (mActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            mActivity.pickFile(maxCount);
                        }
                        else
                        {
                            mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FILE);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }

        // Both layouts are expected to have a cancel button, because it is looked up whatever the
        // picType.
        Button btnCancel = (Button) bottomView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setContentView(bottomView);
        dialog.show();
    }

    /**
     * dateTimeType picks one of four wheel dialogs: date, datetime, time or dateRange. A null or
     * unknown value returns without showing anything or calling back.
     */
    @android.webkit.JavascriptInterface
    public void pickDate(final String callbackId, String dateTimeType)
    {
        if (dateTimeType == null)
        {
            return;
        }
        // The pickers start at the current time. Calendar.MONTH is zero-based (March gives 2) and
        // is passed to the dialog unchanged.
        Calendar calendar = Calendar.getInstance();
        if ("date".equals(dateTimeType)) //日期
        {
            WheelTimeDialog dialog = new WheelTimeDialog(mActivity, "选择日期", R.layout.dialog_date_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String result)
                {
                    // A null result from the wheel is ignored, so the page gets no callback.
                    if (result == null) return;
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(result) + "')");
                }
            });
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            dialog.showDatePicker(year, month, day);
        }
        else if ("datetime".equals(dateTimeType)) //日期时间
        {
            WheelTimeDialog dialog = new WheelTimeDialog(mActivity, "选择日期时间", R.layout.dialog_date_time_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String result)
                {
                    if (result == null) return;
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(result) + "')");
                }
            });
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dialog.showDateTimePicker(year, month, day, hour, minute);
        }
        else if ("time".equals(dateTimeType)) //时间
        {
            WheelTimeDialog dialog = new WheelTimeDialog(mActivity, "选择时间", R.layout.dialog_time_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String result)
                {
                    if (result == null) return;
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(result) + "')");
                }
            });
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dialog.showTimePicker(hour, minute);
        }
        else if ("dateRange".equals(dateTimeType)) //日期区间
        {
            WheelTimeDialog dialog = new WheelTimeDialog(mActivity, "选择日期区间", R.layout.dialog_date_range_picker, new OnWheelConfirmListener() {
                @Override
                public void OnWheelConfirm(String result)
                {
                    if (result == null) return;
                    mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "','" + jsString(result) + "')");
                }
            });
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            dialog.showDateRangePicker(year, month, day);
        }
    }

    //图片预览
    @android.webkit.JavascriptInterface
    public void photoPreview(String imgNames, int positon, boolean downloadable)
    {
        // Packs the preview arguments under the keys imgNames, imgIndex and downloadable. imgNames
        // stays one string, and parsing it is left to PhotoPreviewActivity.
        Bundle data = new Bundle();
        data.putString("imgNames", imgNames);
        data.putInt("imgIndex", positon);
        data.putBoolean("downloadable", downloadable);
        com.dorleria.jgapp.util.AppUtils.startActivity(mActivity, data, PhotoPreviewActivity.class);
    }

    //附件预览
    @android.webkit.JavascriptInterface
    public void attachPreview(String fileUrl)
    {
        // Hands the URL to whatever app handles ACTION_VIEW for it. If no app can handle it, only
        // ActivityNotFoundException is caught and a toast shows its message.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
            mActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(mActivity, "错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @android.webkit.JavascriptInterface
    public void close()
    {
        // Finishing the host activity also ends the page that called this method.
        mActivity.finish();
    }

    @android.webkit.JavascriptInterface
    public void login()
    {
        mActivity.login();
    }

    @android.webkit.JavascriptInterface
    public String getUserInfo()
    {
        // Returns the stored user info serialized as JSON; the page reads it synchronously.
        return JsonUtils.toJson(com.dorleria.jgapp.util.AppUtils.getUserInfo(mActivity));
    }

    @android.webkit.JavascriptInterface
    public String getSign()
    {
        // Builds the request signature as the lowercase hex SHA-1 of lastUpdateTime + uId +
        // timestamp. For example, "t", "42" and 1000 hash the text "t421000". A missing uId is
        // joined as the text "null". A missing lastUpdateTime gives an empty signature, and the
        // map still carries the uid and millisecond timestamp.
        long timestamp = System.currentTimeMillis();
        String uId = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "auth_user_id", null);
        String lastUpdateTime = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "auth_last_update_time", null);
        String signature = lastUpdateTime != null ? EncryptUtils.encryptSHA1ToString(lastUpdateTime + uId + timestamp).toLowerCase() : "";
        Map<String, Object> data = new HashMap<>();
        data.put("_uid", uId);
        data.put("_timestamp", timestamp);
        data.put("_signature", signature);
        return JsonUtils.toJson(data);
    }

    @android.webkit.JavascriptInterface
    public String getDeviceInfo()
    {
        // The device id is made once as a random UUID and saved, and later calls reuse the saved
        // value, so the page sees a stable id.
        String uuid = com.dorleria.jgapp.util.AppUtils.getString(mActivity, "device_uuid", null);
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            com.dorleria.jgapp.util.AppUtils.putString(mActivity, "device_uuid", uuid);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", uuid);
        data.put("system", "android");
        data.put("model", Build.MODEL);
        data.put("manufacturer", Build.MANUFACTURER);
        return JsonUtils.toJson(data);
    }

    //播放提示音
    @android.webkit.JavascriptInterface
    public void playVoice()
    {
        mActivity.playVoice();
    }

    //设置更新标记
    @android.webkit.JavascriptInterface
    public void updateProcess()
    {
        // Only sets the flag in the ParamsUtils singleton; nothing in this bridge clears it.
        ParamsUtils.getInstance().setProcessUpdated(true);
    }

    //获取经纬度
    @android.webkit.JavascriptInterface
    public void getLatLng(String callbackId)
    {
        // The callback id is stored on the activity before location starts, because the
        // coordinates come back later from the activity rather than as a return value.
        mActivity.setLatLngCallbackId(callbackId);
        mActivity.initLocationNotBaidu();
    }

    //获取两个经纬度的距离
    @android.webkit.JavascriptInterface
    public int getDistance(String json1, String json2)
    {
        // Each argument must be a JSON object whose latitude and longitude values parse as
        // numbers, e.g. {"latitude":"31.2","longitude":"121.4"}. A missing key makes
        // Double.valueOf throw.
        Map<String, String> map1 = JsonUtils.parseObject(json1, new TypeReference<Map<String, String>>() {
        });
        Map<String, String> map2 = JsonUtils.parseObject(json2, new TypeReference<Map<String, String>>() {
        });
        LatLng latLng1 = new LatLng(Double.valueOf(map1.get("latitude")), Double.valueOf(map1.get("longitude")));
        LatLng latLng2 = new LatLng(Double.valueOf(map2.get("latitude")), Double.valueOf(map2.get("longitude")));
        // The distance is cast to int, so fractions are cut off, e.g. 152.9 becomes 152.
        return (int) DistanceUtil.getDistance(latLng1, latLng2);
    }

    //获取参数
    @android.webkit.JavascriptInterface
    public String getUrlParams()
    {
        return ParamsUtils.getInstance().getParams();
    }

    @android.webkit.JavascriptInterface
    public void toggleProgressDialog(int show)
    {
        // The show value is passed to the activity unchanged; its meaning is decided there.
        mActivity.toggleProgress(show);
    }

    //获取扫描的热点列表
    @android.webkit.JavascriptInterface
    public String getScanResults()
    {
        // With Wi-Fi on, returns a JSON array of {name, mac, isConnected} for each scan result.
        // With Wi-Fi off, it shows a dialog asking the user to turn Wi-Fi on and returns null to
        // the page.
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Collections.sort(scanResultList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult o1, ScanResult o2)
                {
                    // Sorts by ascending level, so the weakest signal comes first: -80 is placed
                    // before -40.
                    return o1.level - o2.level;
                }
            });
            List<Map<String, Object>> result = new ArrayList<>();
            for (ScanResult scanResult : scanResultList)
            {
                Map<String, Object> map = new HashMap<>();
                map.put("name", scanResult.SSID);
                map.put("mac", scanResult.BSSID);
                // A network counts as connected when its BSSID equals the BSSID of the current
                // connection; TextUtils.equals also handles a null BSSID.
                map.put("isConnected", TextUtils.equals(wifiInfo.getBSSID(), scanResult.BSSID));
                result.add(map);
            }
            return JsonUtils.toJson(result);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setMessage("Wifi尚未打开,请打开wifi")
                    .setPositiveButton("知道了", null);
            builder.create().show();
            return null;
        }
    }

    @android.webkit.JavascriptInterface
    public String getConnectionInfo()
    {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Unlike getScanResults, this returns null without any dialog when Wi-Fi is off.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Map<String, Object> map = new HashMap<>();
            map.put("name", wifiInfo.getSSID());
            map.put("mac", wifiInfo.getBSSID());
            return JsonUtils.toJson(map);
        }
        return null;
    }

    @android.webkit.JavascriptInterface
    public String getProjectUrl()
    {
        // Returns the base URL from the project constants so the page can build its request URLs.
        return ProjectConst.url.base_url;
    }

    @android.webkit.JavascriptInterface
    public String getHrUrl()
    {
        return HrConst.url.base_url;
    }

    @android.webkit.JavascriptInterface
    public void getToken(String callbackId)
    {
        // The token answer comes later through the activity, which keeps callbackId.
        mActivity.getToken(callbackId);
    }

    //设置屏幕方向 // 竖屏 1,横屏 2,
    @android.webkit.JavascriptInterface
    public void setScreenOrientation(int screenOrientation, String callbackId)
    {
        // Only 1 (portrait) and 2 (landscape) change the orientation and answer the page. Any
        // other value returns silently with no callback.
        switch (screenOrientation)
        {
            case 1:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                return;
        }
        mActivity.loadCallback("javascript:NativeUtil.NativeCallback('" + jsString(callbackId) + "')");
    }

    private static String jsString(String value)
    {
        String text = String.valueOf(value);
        // Sixteen spare characters leave room for a few escapes before the builder must grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    //设置更新标记
    @android.webkit.JavascriptInterface
    public void updateProjectCard()
    {
        // Only sets the project-card flag in the ParamsUtils singleton; the bridge never resets
        // it.
        ParamsUtils.getInstance().setProjectCardNeedUpdated(true);
    }

    @android.webkit.JavascriptInterface
    public void openUrl(String urlString)
    {
        Log.e(TAG, "============================aaaaaaaaaaaaa");
        Log.e(TAG, urlString);
        if (mActivity == null)
        {
            return;
        }
        // Catches every exception, not only a missing handler, so a bad URL shows a toast and is
        // logged instead of failing the bridge call.
        try
        {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(mActivity, "错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "URL 格式错误：" + e.getMessage());
        }
    }
}
