package com.dorleria.jgapp.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Json工具类
 */
public class JsonUtils {

    public static String TAG = "Json_Convert";

    /**
     * 将 Json 转为对象
     *
     * @param <T>         类
     * @param jsonData    json 数据
     * @param beanType    类 class
     * @return 对象，数据为空或解析失败时为 null
     */
    public static <T> T parseObject(String jsonData, Class<T> beanType) {
        try {
            // Blank or whitespace-only input returns null without calling fastjson. Input is
            // trimmed before parsing.
            if (jsonData != null && !"".equals(jsonData.trim())) {
                return JSON.parseObject(jsonData.trim(), beanType);
            }
        } catch (Exception e) {
            // Parse errors are logged and swallowed. Callers get null either way and cannot tell
            // malformed JSON from blank input.
            Log.e(TAG, "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * 将 Json 转为对象
     *
     * @param <T>         类
     * @param jsonData    json 数据
     * @param type        类型（支持泛型声明）
     * @return 对象，数据为空或解析失败时为 null
     */
    public static <T> T parseObject(String jsonData, TypeReference<T> type) {
        try {
            if (jsonData != null && !"".equals(jsonData.trim())) {
                // TypeReference keeps generic arguments such as List<Foo>, which a Class<T> cannot
                // express.
                return JSON.parseObject(jsonData.trim(), type);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * 将 Json 转为对象列表
     *
     * @param jsonData     json 字符串
     * @param beanType     类型
     * @return 对象列表，数据为空或解析失败时为 null
     */
    public static <T> List<T> parseArray(String jsonData, Class<T> beanType) {
        try {
            if (jsonData != null && !"".equals(jsonData.trim())) {
                // Returns null, not an empty list, for blank or bad input. Check for null before
                // iterating.
                return JSON.parseArray(jsonData.trim(), beanType);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * 将 对象 转为 Json
     *
     * @param bean 对象
     * @return json string
     */
    public static <T> String toJson(T bean) {
        String jsonData = "";

        try {
            // If serialization throws, the method returns an empty string, not null.
            jsonData = JSONObject.toJSONString(bean);
        } catch (Exception e) {
            Log.e(TAG, "exception:" + e.getMessage());
        }

        return jsonData;
    }
}
