/*
 * Wraps one location client. The constructor creates it with the default option, and listeners are
 * added to or removed from it. start and stop check the running state, so a second start or a stop
 * on an idle client does nothing. The default option is built once and cached in mOption, so every
 * caller gets the same object, and changes to it are shared.
 */
package com.dorleria.jgapp.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务: one LocationClient, its listeners and its option.
 */
public class LocationService {
    private LocationClient client = null;
    private LocationClientOption mOption;
    private final Object objLock = new Object();

    /**
     * Each LocationService gets its own client. The default option is applied here at once, so
     * start works even if setLocationOption is never called.
     */
    public LocationService(Context locationContext) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * A null listener is refused with false and nothing is registered. Otherwise it is handed
     * straight to the client.
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * A new option takes effect on the next start; a running client is stopped first.
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * 默认定位参数: 百度经纬度坐标, 每3秒一次, 使用GPS, 需要地址和位置描述
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built on the first call only. The constructor makes that first call, so the object set
        // on the client is the one later callers receive.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType(Utils.CoorType_BD09LL);
            mOption.setScanSpan(3000);
            mOption.setOpenGps(true);
            mOption.setIsNeedAddress(true);
            mOption.setIsNeedLocationDescribe(true);
        }
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            // The started check makes repeated start calls do nothing, and the shared lock keeps
            // start and stop from interleaving.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
