/*
 * Location hooks for the chat UI: choosing a location is delegated to LocationMapActivity together
 * with the caller's callback, and opening a location message starts NavigationMapActivity with
 * longitude, latitude and address as extras.
 */
package com.dorleria.jgapp.nim.session;

import android.content.Context;
import android.content.Intent;

import com.dorleria.jgapp.nim.location.activity.LocationMapActivity;
import com.dorleria.jgapp.nim.location.activity.NavigationMapActivity;
import com.netease.nim.uikit.api.model.location.LocationProvider;

/**
 * 位置消息：选择位置发送，点击位置消息打开导航地图
 */
public class NimLocationProvider implements LocationProvider {

    @Override
    public void requestLocation(Context context, Callback callback) {
        LocationMapActivity.start(context, callback);
    }

    @Override
    public void openMap(Context context, double longitude, double latitude, String address) {
        Intent intent = new Intent(context, NavigationMapActivity.class);
        // Plain string keys with double values; the receiving activity has to read the same names
        // and types.
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }
}
