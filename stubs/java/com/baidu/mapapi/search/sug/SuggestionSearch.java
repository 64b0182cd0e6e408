// Stand-in for Baidu Map SDK's SuggestionSearch: matches the keyword against a small place list (BD-09) instead of Baidu's server.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    // name, city, district, latitude, longitude
    private static final Object[][] PLACES = {
            {"南昌站", "南昌市", "西湖区", 28.670440, 115.925070},
            {"南昌西站", "南昌市", "红谷滩区", 28.630680, 115.798530},
            {"南昌昌北国际机场", "南昌市", "新建区", 28.870690, 115.912300},
            {"八一广场", "南昌市", "东湖区", 28.685450, 115.913440},
            {"滕王阁", "南昌市", "东湖区", 28.687010, 115.886220},
            {"秋水广场", "南昌市", "红谷滩区", 28.686620, 115.872630},
            {"南昌市人民政府", "南昌市", "红谷滩区", 28.689010, 115.863820},
            {"江西省人民医院", "南昌市", "东湖区", 28.691530, 115.914680},
            {"南昌大学(前湖校区)", "南昌市", "红谷滩区", 28.665620, 115.807460},
            {"天安门广场", "北京市", "东城区", 39.909190, 116.404080},
            {"北京南站", "北京市", "丰台区", 39.871100, 116.385040},
            {"上海虹桥站", "上海市", "闵行区", 31.200940, 121.327860},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.city == null) return false;
        final String keyword = option.keyword.trim();
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> others = new ArrayList<>();
        if (keyword.length() > 0) {
            for (Object[] p : PLACES) {
                String name = (String) p[0];
                String city = (String) p[1];
                String district = (String) p[2];
                if (!(name.contains(keyword) || district.contains(keyword) || city.contains(keyword))) continue;
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = name;
                info.city = city;
                info.district = district;
                info.pt = new LatLng((Double) p[3], (Double) p[4]);
                // Matching is a plain substring test on name, district or city against a fixed
                // table. A place counts as in the requested city when either city name starts with
                // the other, so "南昌" matches "南昌市". In-city places come first, each group in table
                // order.
                if (city.startsWith(option.city) || option.city.startsWith(city)) inCity.add(info);
                else others.add(info);
            }
        }
        inCity.addAll(others);
        final SuggestionResult result = new SuggestionResult(inCity.isEmpty() ? null : inCity);
        // Nothing goes over the network. The answer is posted to the main looper, so it arrives
        // only once that looper runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
