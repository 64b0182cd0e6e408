// Stand-in for Baidu Map SDK's BaiduMapAppNotSupportNaviException: the Baidu Map app cannot take the navigation.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
