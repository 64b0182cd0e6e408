/*
 * Demonstrates device location through ChinaLocationManager. It asks for location permission,
 * checks that location services are on, and offers buttons that show the last cached fix, start
 * live updates and stop them. onCreate builds the views and the manager before the permission
 * check, because every later step calls that manager. All permission requests use request code
 * 1001, which onRequestPermissionsResult matches before moving on to the service check.
 * Live-update callbacks post their view changes to the UI thread, and onDestroy calls the
 * manager's destroy.
 */
package com.dorleria.jgapp.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorleria.jgapp.R;
import com.dorleria.jgapp.util.ChinaLocationManager;

public class Main2Activity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Created once in onCreate and shared by the buttons, the update callbacks and onDestroy.
     */
    private ChinaLocationManager locationManager;

    // UI组件
    private TextView tvLocationInfo;
    private TextView tvStatus;
    private Button btnGetLocation;
    private Button btnStartUpdates;
    private Button btnStopUpdates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        initViews();
        // Must come before the permission check below, which calls the manager.
        initLocationManager();

        // 检查并请求权限
        if (!locationManager.hasLocationPermission()) {
            requestLocationPermission();
        } else {
            checkLocationService();
        }
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        tvLocationInfo = findViewById(R.id.tv_location_info);
        tvStatus = findViewById(R.id.tv_status);
        btnGetLocation = findViewById(R.id.btn_get_location);
        btnStartUpdates = findViewById(R.id.btn_start_updates);
        btnStopUpdates = findViewById(R.id.btn_stop_updates);

        // getLastKnownLocation and startLocationUpdates each repeat the permission check, so
        // pressing them before a grant shows a toast; the stop button calls the manager without a
        // check.
        btnGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastKnownLocation();
            }
        });

        btnStartUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocationUpdates();
            }
        });

        btnStopUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLocationUpdates();
            }
        });
    }

    /**
     * 初始化定位管理器
     */
    private void initLocationManager() {
        locationManager = new ChinaLocationManager(this);
    }

    /**
     * 请求定位权限（智能请求）
     */
    private void requestLocationPermission() {
        // On Android 10 and later the code also tests background permission. All three branches
        // request the same fine and coarse pair with code 1001, so the result handler treats them
        // alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 智能权限请求
            if (!locationManager.hasBackgroundLocationPermission()) {
                // 先申请前台权限
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        1001
                );

                // 提示后台权限
                showBackgroundLocationPermissionDialog();
            } else {
                // 已有后台权限，直接请求前台权限
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        1001
                );
            }
        } else {
            // Android 9及以下
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1001
            );
        }
    }

    /**
     * 显示后台定位权限对话框
     */
    private void showBackgroundLocationPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("后台定位权限")
                .setMessage("为了在后台获取位置信息，需要授予后台定位权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details screen in system settings, identified by a
                        // package: URI built from getPackageName.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are passed to super only.
        if (requestCode == 1001) {
            // Starts true and becomes false at the first entry that is not granted, so an empty
            // grantResults array counts as granted.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                Toast.makeText(this, "定位权限已授予", Toast.LENGTH_SHORT).show();
                checkLocationService();
            } else {
                // The denial dialog offers a retry that calls requestLocationPermission again, so
                // request and dialog can repeat until the user grants or cancels.
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * 显示权限被拒绝对话框
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("权限被拒绝")
                .setMessage("定位功能需要位置权限才能正常工作")
                .setPositiveButton("重新请求", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLocationPermission();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 检查定位服务是否开启
     */
    private void checkLocationService() {
        // When services are off, the dialog links to the system location source settings; when
        // they are on, only the status line changes.
        if (!locationManager.isLocationEnabled()) {
            showEnableLocationDialog();
        } else {
            updateStatus("定位服务已开启");
        }
    }

    /**
     * 显示开启定位服务对话框
     */
    private void showEnableLocationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("定位服务未开启")
                .setMessage("请开启定位服务以获取位置信息")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 获取最后一次位置（使用缓存）
     */
    private void getLastKnownLocation() {
        if (!locationManager.hasLocationPermission()) {
            Toast.makeText(this, "请先授予定位权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // Null when the manager has no cached fix; the user is then told to start live updates.
        Location location = locationManager.getLastKnownLocation();
        if (location != null) {
            displayLocationInfo(location);
            updateStatus("获取最后一次位置成功");
        } else {
            updateStatus("无缓存位置，请开始实时定位");
            Toast.makeText(this, "无缓存位置信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始实时定位
     */
    private void startLocationUpdates() {
        if (!locationManager.hasLocationPermission()) {
            Toast.makeText(this, "请先授予定位权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // Permission and enabled services are both required; if either is missing the method
        // returns with a toast before any parameters are set.
        if (!locationManager.isLocationEnabled()) {
            Toast.makeText(this, "请先开启定位服务", Toast.LENGTH_SHORT).show();
            return;
        }

        // 设置定位参数
        locationManager.setLocationParameters(5000, 5f);

        // 开始定位
        locationManager.startLocationUpdates(new ChinaLocationManager.LocationCallback() {
            @Override
            public void onLocationSuccess(final Location location) {
                // Each callback does its work through runOnUiThread, so the views are touched on
                // the main thread whichever thread the manager reports on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayLocationInfo(location);
                        updateStatus("实时定位中...");
                    }
                });
            }

            @Override
            public void onLocationFailed(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("定位失败: " + errorMessage);
                        Toast.makeText(Main2Activity.this, "定位失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                // On a denial reported during updates, the status changes and the permission
                // request starts again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("权限被拒绝");
                        requestLocationPermission();
                    }
                });
            }
        });

        // Shown right after registering the callback and before any fix arrives; the first
        // onLocationSuccess replaces it with the live status.
        updateStatus("开始实时定位...");
        Toast.makeText(this, "开始实时定位", Toast.LENGTH_SHORT).show();
    }

    /**
     * 停止实时定位
     */
    private void stopLocationUpdates() {
        // Calls the manager and updates status and toast without checking whether updates were
        // running.
        locationManager.stopLocationUpdates();
        updateStatus("已停止定位");
        Toast.makeText(this, "已停止定位", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示定位信息
     */
    private void displayLocationInfo(Location location) {
        // A null location leaves the previous text unchanged.
        if (location == null) {
            return;
        }

        String info = "";
        info += "定位来源: " + location.getProvider() + "\n";
        info += "纬度: " + location.getLatitude() + "\n";
        info += "经度: " + location.getLongitude() + "\n";
        info += "精度: " + location.getAccuracy() + "米\n";
        // The fix time is in epoch milliseconds and is formatted in the device's default time
        // zone.
        info += "时间: " + DateFormat.format("yyyy-MM-dd HH:mm:ss", location.getTime()) + "\n";

        // Altitude, speed and bearing are added only when the fix reports them, so a provider
        // without them yields the five base lines plus the note.
        if (location.hasAltitude()) {
            info += "海拔: " + location.getAltitude() + "米\n";
        }
        if (location.hasSpeed()) {
            info += "速度: " + location.getSpeed() + "米/秒\n";
        }
        if (location.hasBearing()) {
            info += "方向: " + location.getBearing() + "度\n";
        }

        info += "\n注意：此坐标为WGS-84坐标\n";
        info += "在中国地图显示需要转换为GCJ-02坐标";

        tvLocationInfo.setText(info);
    }

    /**
     * 更新状态信息
     */
    private void updateStatus(String message) {
        // Each message replaces the previous one behind the same prefix.
        tvStatus.setText("状态: " + message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate ended before initLocationManager ran, since the field is
        // set only there.
        if (locationManager != null) {
            locationManager.destroy();
        }
    }


}
