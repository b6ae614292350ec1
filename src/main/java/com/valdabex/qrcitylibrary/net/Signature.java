/*
 * Computes and checks request and response signatures. Every path ends in getSign(Map, String),
 * which does the following: values are flattened to key=value& strings and sorted,
 * appsecret=secret is appended, and the result is hashed with EncryptUtils.getMD5, lowercased,
 * Base64-encoded and URL-encoded. The one-argument overloads pick the secret from
 * QRCodeUtil.channel ("DT" gives dt_secret, anything else gj_secret), so channel must be non-null
 * first. parseClientTokenToMap instead decrypts a token with Configure.public_key.
 */
package com.valdabex.qrcitylibrary.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.valdabex.qrcitylibrary.QRCodeUtil;
import com.valdabex.qrcitylibrary.base.Configure;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Signature {

    public static String getSign(Object obj) throws Exception {
        String SECRET = QRCodeUtil.channel.equals("DT") ? Configure.dt_secret : Configure.gj_secret;
        return getSign(obj, SECRET);
    }

    /******
     * 生成签名
     *
     * @param obj        待签名对象
     * @param app_secret 颁发给商户的app_secret
     */
    @SuppressWarnings("unchecked")
    public static String getSign(Object obj, String app_secret) throws Exception {
        // Round-tripping through JSON turns the bean into a map of its serialized fields, so only
        // what fastjson writes out is signed.
        Map<String, Object> params = JSON.parseObject(JSON.toJSONString(obj),
                LinkedHashMap.class, Feature.OrderedField);
        return getSign(params, app_secret);
    }

    public static String getSign(Map<String, Object> params) throws Exception {
        String SECRET = QRCodeUtil.channel.equals("DT") ? Configure.dt_secret : Configure.gj_secret;
        return getSign(params, SECRET);
    }

    /******
     * 生成签名
     *
     * @param params       待签名对象
     * @param app_secret   颁发给商户的app_secret
     */
    @SuppressWarnings("unchecked")
    public static String getSign(Map<String, Object> params, String app_secret) throws Exception {

        ArrayList<String> list = new ArrayList<String>();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values, empty strings and a key spelled sign in any case are left out, so a map
            // that still holds its sign gives the same result as one without it.
            if (entry.getValue() != null
                    && entry.getValue() != ""
                    && !"".equals(entry.getValue())
                    && !"sign".equalsIgnoreCase(entry.getKey())) {
                // Nested maps become a braced, key-sorted string and lists become their JSON text;
                // other values use toString.
                if (entry.getValue() instanceof Map<?, ?>) {
                    Map<String, Object> mapValue = (Map<String, Object>) entry.getValue();
                    list.add(entry.getKey() + "=" + buildMapSignatureStr(mapValue) + "&");
                } else if (entry.getValue() instanceof List<?>) {
                    list.add(entry.getKey() + "=" + JSON.toJSONString(entry.getValue()) + "&");
                } else {
                    list.add(entry.getKey() + "=" + entry.getValue() + "&");
                }
            }
        }
        int size = list.size();
        String[] arrayToSort = list.toArray(new String[size]);
        // The whole key=value& strings are sorted, so {b:2, a:1} gives a=1&b=2&. Because '=' sorts
        // after digits but before letters and '_', key a comes after a1 but before ab or a_b.
        Arrays.sort(arrayToSort);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(arrayToSort[i]);
        }
        // The last entry's trailing & joins the secret: {a:1, b:2} with secret S hashes
        // a=1&b=2&appsecret=S. An empty or fully skipped map hashes appsecret=S alone.
        String result = sb.append("appsecret=" + app_secret).toString();
        result = EncryptUtils.getMD5(result).toLowerCase();
        Log.e("sm3", result);
        // The lowercased hash is Base64-encoded and then URL-encoded, so any comparison must use
        // this encoded form.
        result = Base64.encodeToString(result);
        result = URLEncoder.encode(result, "UTF-8");
        return result;
    }

    @SuppressWarnings("unchecked")
    private static String buildMapSignatureStr(Map<String, Object> map) {
        // The TreeMap orders keys by String.compareTo, so a null key would throw when compared.
        Map<String, Object> mapOrder = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        mapOrder.putAll(map);

        StringBuilder sbSignStr = new StringBuilder();
        sbSignStr.append("{");
        for (Map.Entry<String, Object> item : mapOrder.entrySet()) {
            Object key = item.getKey();
            Object value = item.getValue();
            if (value instanceof Map) {
                sbSignStr.append(key).append("=").append(buildMapSignatureStr((Map<String, Object>) value))
                        .append("&");
            } else if (value instanceof List) {
                sbSignStr.append(key).append("=").append(JSON.toJSONString(value)).append("&");
            } else{
                // Unlike the top level, null and empty values are kept here and every non-map
                // value is written as JSON, so strings keep their quotes: {y:"b", x:1} becomes
                // {x=1&y="b"}.
                sbSignStr.append(key).append("=").append(JSON.toJSONString(value)).append("&");
            }
        }
        // Drops the final & only when an entry was written, so an empty map yields {}.
        if (sbSignStr.length() > 1) {
            sbSignStr.deleteCharAt(sbSignStr.length() - 1);
        }
        sbSignStr.append("}");
        return sbSignStr.toString();
    }

    public static String getSignFromResponse(String response_str) throws Exception {
        String SECRET = QRCodeUtil.channel.equals("DT") ? Configure.dt_secret : Configure.gj_secret;
        return getSignFromResponse(response_str, SECRET);
    }

    /**
     * 根据响应内容计算签名
     *
     * @param response_str 响应返回签名原始字符串
     * @param app_secret   颁发给商户的app_secret
     */
    @SuppressWarnings("unchecked")
    public static String getSignFromResponse(String response_str, String app_secret) throws Exception {
        // Plain Map parsing suffices because getSign sorts the entries itself.
        Map<String, Object> map = JSON.parseObject(response_str, Map.class);
        map.remove("sign");
        return getSign(map, app_secret);
    }


    public static boolean checkSignValidFromResponse(String response) throws Exception {
        String SECRET = QRCodeUtil.channel.equals("DT") ? Configure.dt_secret : Configure.gj_secret;
        return checkSignValidFromResponse(response, SECRET);
    }


    /**
     * 验证Response的sign是否有效
     *
     * @param response   响应返回签名原始字符串
     * @param app_secret 颁发给商户的app_secret
     */
    @SuppressWarnings("unchecked")
    public static boolean checkSignValidFromResponse(String response, String app_secret) throws Exception {
        Map<String, Object> map = JSON.parseObject(response, LinkedHashMap.class,
                Feature.OrderedField);
        // A missing or empty sign returns false without computing anything.
        if (map.get("sign") == null) {
            return false;
        }
        String sign = map.get("sign").toString();
        if (sign == null || "".equals(sign)) {
            return false;
        }
        map.remove("sign");
        String sign_gen = getSign(map, app_secret);
        // The match is exact and case-sensitive against the URL-encoded Base64 string that getSign
        // returns.
        if (sign_gen.equals(sign)) {
            return true;
        }
        return false;
    }

    public static Map<String, Object> parseClientTokenToMap(String client_token) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null token gives an empty, mutable map rather than null.
        if (client_token == null) {
            return map;
        }
        try {
            String json = EncryptUtils.decrypt(client_token, Configure.public_key);
            map = JSON.parseObject(json, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
