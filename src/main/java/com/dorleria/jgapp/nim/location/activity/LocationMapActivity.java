/*
 * Screen for picking a location to send in chat. onCreate wires the map, the nearby list and the
 * suggestion search, then starts a location client. The first valid location result stops the
 * client and marks the position, and showNearby fills the list with that spot plus up to
 * NEARBY_COUNT suggestions sorted by distance. Tapping a row, or returning from PoiSearchActivity,
 * selects and centers that place. start keeps the caller's callback in a static field, and
 * sendLocation hands it the chosen point once, then clears it.
 */
package com.dorleria.jgapp.nim.location.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorleria.jgapp.R;
import com.dorleria.jgapp.location.LocationService;
import com.dorleria.jgapp.ui.adapter.NearbyPoiItemAdapter;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发送位置：定位我的位置，列出附近地点，选中一个发送；也可以搜索地点
 */
public class LocationMapActivity extends UI implements View.OnClickListener {
    /**
     * Matched in onActivityResult to pick out results from the search screen.
     */
    private static final int REQUEST_SEARCH = 1;
    /**
     * 附近地点最多显示的个数
     */
    private static final int NEARBY_COUNT = 10;

    /**
     * Static because start runs before the activity exists. Each start call replaces it.
     */
    private static LocationProvider.Callback callback;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationService locationService;
    private SuggestionSearch mSuggestionSearch;
    private NearbyPoiItemAdapter adapter;

    /**
     * Null until the first valid location result arrives.
     */
    private LatLng myLatLng;
    /**
     * Null when the location result has no address. It serves as the search keyword and is passed
     * to the search screen.
     */
    private String city;

    public static void start(Context context, LocationProvider.Callback callback) {
        LocationMapActivity.callback = callback;
        Intent intent = new Intent();
        intent.setClass(context, LocationMapActivity.class);
        context.startActivity(intent);
    }

    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 只接受有效的定位结果，取到第一次定位后停止
            if (location != null && mMapView != null
                    && location.getLatitude() != 0 && location.getLongitude() != 0
                    && location.getLatitude() != Double.MIN_VALUE) {
                // Reaching here means a live map view and a latitude and longitude that are both
                // non-zero and a latitude that is not Double.MIN_VALUE. mMapView is nulled in
                // onDestroy, so callbacks arriving after that are dropped.
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build());
                // Stopping after the first result matters because showNearby clears and rebuilds
                // the list. Later results would otherwise keep resetting the rows and the
                // selection.
                locationService.stop();

                Address address = location.getAddress();
                // Set before showNearby, which uses city as its search keyword.
                city = address == null ? null : address.city;
                showNearby(myAddress(location));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_location_map_activity);
        setToolBar(R.id.toolbar, new NimToolBarOptions());
        setTitle("位置");

        findView(R.id.btn_search).setOnClickListener(this);

        mMapView = findView(R.id.bd_mapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Needed for the location dot that the listener draws through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);

        ListView listView = findView(R.id.list_view_poi_nearby);
        adapter = new NearbyPoiItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row, then centers the map on it. A place without coordinates stays off
                // the map because moveTo ignores null.
                adapter.select(position);
                moveTo(adapter.get(position).location);
            }
        });

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // Results that arrive before myLatLng is set are dropped, because nearest sorts by
                // distance from it.
                if (res == null || res.getAllSuggestions() == null || myLatLng == null) {
                    return;
                }
                // Appended after the rows already listed, so the my-location row stays first.
                adapter.addAll(nearest(res.getAllSuggestions()));
                adapter.notifyDataSetChanged();
            }
        });

        locationService = new LocationService(getApplicationContext());
        // Registered before start, so the first location result is not missed.
        locationService.registerListener(listener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    /**
     * 定位到的地址，没有时为"我的位置"
     */
    private String myAddress(BDLocation location) {
        // Example: city A, district B, an empty street and description D give "ABD", with no
        // separators. With no address and no description, the fallback label is returned.
        Address address = location.getAddress();
        StringBuilder sb = new StringBuilder();
        if (address != null) {
            for (String part : new String[]{address.city, address.district, address.street}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(part);
                }
            }
        }
        if (!TextUtils.isEmpty(location.getLocationDescribe())) {
            sb.append(location.getLocationDescribe());
        }
        return sb.length() == 0 ? "我的位置" : sb.toString();
    }

    /**
     * 我的位置排在第一个并选中，再查所在城市的地点，按距离取最近的几个
     */
    private void showNearby(String myAddress) {
        // Clearing first means each call rebuilds the list from scratch. The my-location row
        // becomes index 0 and is selected.
        adapter.clearAll();
        PoiInfo mine = new PoiInfo();
        mine.name = myAddress;
        mine.address = "我的位置";
        mine.location = myLatLng;
        adapter.add(mine);
        adapter.select(0);
        moveTo(myLatLng);

        // Without a city from the location result, a fixed city name serves as both keyword and
        // city. Results arrive later in the suggestion listener set in onCreate.
        String keyword = TextUtils.isEmpty(city) ? "南昌" : city;
        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(keyword));
    }

    /**
     * Suggestions without a point are skipped, since they can't be placed or measured. The rest
     * are sorted by straight-line distance from myLatLng, nearest first, and cut to NEARBY_COUNT.
     * Example: 14 usable suggestions give the 10 nearest, and 6 give all 6.
     */
    private List<PoiInfo> nearest(List<SuggestionResult.SuggestionInfo> suggestions) {
        List<PoiInfo> list = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo info : suggestions) {
            if (info.pt == null) {
                continue;
            }
            PoiInfo poi = new PoiInfo();
            poi.name = info.key;
            poi.address = info.city + info.district;
            poi.location = info.pt;
            list.add(poi);
        }
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(myLatLng, a.location),
                        DistanceUtil.getDistance(myLatLng, b.location));
            }
        });
        return list.size() > NEARBY_COUNT ? list.subList(0, NEARBY_COUNT) : list;
    }

    /**
     * Clears every overlay before adding the marker, so only one marker shows. The zoom is always
     * 16.
     */
    private void moveTo(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_overlay)));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * 发送选中的地点，回到会话
     */
    public void sendLocation(PoiInfo info) {
        // The null check and reset make the callback fire at most once per start, even if
        // sendLocation runs again. Arguments go longitude first, then latitude, then the place
        // name.
        if (callback != null) {
            callback.onSuccess(info.location.longitude, info.location.latitude, info.name);
            callback = null;
        }
        // Runs even when no callback is set, so the screen closes either way.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            Intent intent = new Intent(this, PoiSearchActivity.class);
            // May be null if no location result or no address has come in yet.
            intent.putExtra("city", city);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    /**
     * 搜索选中的地点排到第一个并选中
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or missing data leaves the list untouched.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            PoiInfo poi = new PoiInfo();
            poi.name = data.getStringExtra("name");
            poi.address = data.getStringExtra("address");
            // Missing coordinate extras read as 0.
            poi.location = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            // Copied first, so the old rows survive clearAll and follow the searched place, which
            // takes index 0.
            List<PoiInfo> old = new ArrayList<>(adapter.getAll());
            adapter.clearAll();
            adapter.add(poi);
            adapter.addAll(old);
            adapter.select(0);
            moveTo(poi.location);
        }
    }

    @Override
    protected void onPause() {
        // The map view needs the activity's pause and resume forwarded to it.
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
        // The listener is removed and the client stopped before the map is torn down, so no
        // location result is delivered into a destroyed map.
        locationService.unregisterListener(listener);
        locationService.stop();
        mSuggestionSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
