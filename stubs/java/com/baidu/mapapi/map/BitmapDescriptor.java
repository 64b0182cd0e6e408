// Stand-in for Baidu Map SDK's BitmapDescriptor: the drawable a marker shows.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
