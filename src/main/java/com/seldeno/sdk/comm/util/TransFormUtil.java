/*
 * Converts between representations: server ad type numbers to client ones, a JSON object string to
 * an ordered string map, and a map to a URL query string. json2map output can go straight into
 * getUrlParamsByMap.
 */
package com.seldeno.sdk.comm.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TransFormUtil {

    /**
     * 服务端广告类型转为客户端类型：1 横幅, 2 开屏, 3 原生, 4 插屏, 5 激励视频；其余为 0 (不支持)
     */
    public static int STYPE2CTYPE(int stype) {
        // Server and client codes are the same from 1 to 5, so the value passes through: 3 stays
        // 3, and 7 or 0 gives 0.
        return stype >= 1 && stype <= 5 ? stype : 0;
    }

    /**
     * JSON 对象转为 Map，值取其字符串形式
     */
    public static Map<String, String> json2map(String json) {
        // LinkedHashMap keeps keys in the order JSONObject returns them, so getUrlParamsByMap
        // emits parameters in that order.
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null becomes an empty string, and numbers, objects and arrays become their
                // text: {"a":1,"b":null} gives a="1" and b="".
                map.put(key, object.isNull(key) ? "" : object.get(key).toString());
            }
        } catch (JSONException e) {
            // Malformed input fails in the JSONObject constructor, so the map returned is empty.
            LogUtil.e("json2map jsonException = " + e);
        }
        return map;
    }

    /**
     * Map 转为 URL 查询串 a=1&b=2，值经 UTF-8 编码
     */
    public static String getUrlParamsByMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes between entries, never before the first, so an empty map gives an
            // empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Only values are encoded and keys go in raw; URLEncoder turns a space into + and
                // & into %26, so {q: "a b"} gives q=a+b. A null value throws NullPointerException.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
