// Stand-in for Baidu Map SDK's BaiduMapNavigation: hands the route over to the Baidu Map app by its baidumap:// intent.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        if (para == null || para.startPoint == null || para.endPoint == null) {
            throw new IllegalArgumentException("start and end point must be set");
        }
        String uri = String.format(Locale.US,
                "baidumap://map/direction?origin=%f,%f&destination=%f,%f&coord_type=bd09ll&mode=driving&src=%s",
                para.startPoint.latitude, para.startPoint.longitude,
                para.endPoint.latitude, para.endPoint.longitude, context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.baidu.BaiduMap");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app cannot navigate");
        }
    }
}
