// Stand-in for Baidu Location SDK's LocationClientOption: coordinate type and report interval of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    /**
     * This stub's LocationClient never reads needAddress or needLocationDescribe, unlike the Baidu
     * SDK, where they add the address and a location description to each report.
     */
    boolean needAddress;
    boolean needLocationDescribe;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
