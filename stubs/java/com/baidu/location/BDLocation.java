// Stand-in for Baidu Location SDK's BDLocation: one location report (coordinates in the requested type, accuracy, address).
package com.baidu.location;

public class BDLocation {

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private Address address = new Address();
    private String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Nothing in this stub sets the description, so this always returns null, while the Baidu SDK
     * fills it when setIsNeedLocationDescribe(true) was requested.
     */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
