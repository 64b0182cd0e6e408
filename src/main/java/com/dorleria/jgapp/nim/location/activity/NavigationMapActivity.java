/*
 * Shows a destination passed in the launching Intent as a marker on a Baidu map, finds the
 * device's own position, and hands both points to the Baidu Maps app for navigation. onCreate
 * builds the map, starts a LocationService whose listener records the first usable fix in myLatLng
 * and then stops the service, and reads the destination into destLatLng and destAddress. The three
 * buttons re-center the map on either point or launch navigation, which needs myLatLng to be set
 * first. The MapView follows the activity lifecycle and is nulled in onDestroy.
 */
package com.dorleria.jgapp.nim.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.blankj.utilcode.util.AppUtils;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.location.LocationService;
import com.dorleria.jgapp.util.ToastUtils;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 导航组件
 */
public class NavigationMapActivity extends UI implements View.OnClickListener {

    /**
     * Own position from the first accepted location fix; it stays null until then, so the location
     * button does nothing and navigation is refused.
     */
    private LatLng myLatLng;
    private String destAddress;
    private LatLng destLatLng;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationService locationService;

    /**
     * Runs on each location callback; a fix with latitude or longitude exactly 0 is ignored, and
     * the mMapView check skips callbacks that arrive after onDestroy has nulled it.
     */
    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mMapView != null
                    && location.getLatitude() != 0 && location.getLongitude() != 0) {

                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);

                // Stopping after the first accepted fix means myLatLng is set once; later movement
                // is not tracked unless initLocation runs again.
                locationService.stop();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_map_view_navigation_layout);

        setToolBar(R.id.toolbar, new NimToolBarOptions());

        findView(R.id.btn_location).setOnClickListener(this);
        findView(R.id.btn_destination).setOnClickListener(this);
        findView(R.id.btn_navigation).setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bd_mapView);
        mMapView.showZoomControls(false);

        // Order matters: initBmap must assign mBaiduMap before initOverlay clears it and adds the
        // destination marker.
        initBmap();
        initLocation();
        initOverlay();
    }

    private void initBmap() {
        try {
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMyLocationEnabled(true);//我的位置是否可见。
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates, registers and configures the service only on the first call, so the listener is
     * added once; start runs on every call.
     */
    private void initLocation() {
        if (locationService == null) {
            locationService = new LocationService(getApplicationContext());
            locationService.registerListener(listener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        }
        locationService.start();
    }

    private void initOverlay() {
        Intent intent = getIntent();
        // A missing coordinate extra becomes -100, so destLatLng is always built and is never null
        // after this method runs.
        double latitude = intent.getDoubleExtra("latitude", -100);
        double longitude = intent.getDoubleExtra("longitude", -100);
        destAddress = intent.getStringExtra("address");
        if (TextUtils.isEmpty(destAddress)) {
            destAddress = "未知地址";
        }

        destLatLng = new LatLng(latitude, longitude);
        // 清除原有的图标
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(destLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlay))
        );
        // Centers the map on the destination at zoom level 16 and shows its address, or the
        // fallback text, as the title.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(destLatLng, 16));
        setTitle(destAddress);
    }


    @Override
    protected void onPause() {
        // The MapView must receive the activity's pause and resume so map rendering follows the
        // screen state.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before the map is torn down; nulling mMapView makes any
        // late listener callback skip its work.
        locationService.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:
                // No feedback is given here: until a fix arrives the button silently does nothing.
                if (myLatLng == null) {
                    return;
                }
                setTitle("我的位置");
                // 定义MapStatusUpdate对象，设置地图中心点
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(myLatLng);
                // 移动地图中心
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                break;
            case R.id.btn_destination:
                if (destLatLng == null) {
                    return;
                }
                setTitle(destAddress);
                // 定义MapStatusUpdate对象，设置地图中心点
                MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory.newLatLng(destLatLng);
                // 移动地图中心
                mBaiduMap.animateMapStatus(mapStatusUpdate2);
                break;
            case R.id.btn_navigation:

                // Unlike the location button, navigation tells the user why it cannot start.
                if (myLatLng == null) {
                    ToastUtils.toast(this, "尚未获取当前位置");
                    return;
                }

                if (destLatLng == null) {
                    ToastUtils.toast(this, "尚未获取目标位置");
                    return;
                }

                NaviParaOption para = new NaviParaOption();
                para.startPoint(myLatLng);
                para.endPoint(destLatLng);
                // Navigation runs in the separately installed Baidu Maps app, checked by its
                // package name; when openBaiduMapNavi throws BaiduMapAppNotSupportNaviException, a
                // dialog suggests the app is missing or too old.
                if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
                    try {
                        BaiduMapNavigation.openBaiduMapNavi(para, this);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage("您尚未安装百度地图APP或APP版本过低!")
                                .setNegativeButton("知道了", null)
                                .create();
                        dialog.show();
                    }
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage("您尚未安装百度地图APP!")
                            .setNegativeButton("知道了", null)
                            .create();
                    dialog.show();
                }
                break;
        }
    }
}
