/*
 * Builds the Alipay account-authorisation parameters and signs them. buildAuthInfoMap fills a
 * fixed set of fields, buildOrderParam joins them with URL-encoded values, and getSign signs the
 * same join without encoding, using a PKCS#8 RSA private key. Both joins sort by key, so the
 * signed text and the sent text list the fields in the same order.
 */
package com.cymeto.bustrip_tianjin.pay.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝授权参数的构造与签名：参数按键名排序，签名为 RSA2（SHA256WithRSA）或 RSA（SHA1WithRSA）。
 */
public class OrderInfoUtil2_0 {

    /**
     * 构造授权参数
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        keyValues.put("pid", pid);
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("methodname", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // sign_type must match the algorithm getSign is later called with: rsa2 picks RSA2 in both
        // places.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return keyValues;
    }

    /**
     * 构造参数串：key=URL编码后的value，以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 对未编码的 key=value 串签名，返回 "sign=URL编码后的签名"；私钥不可用时签名为空
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String content = join(map, false);
        // Stays "" if signing fails, so the result is the bare "sign=".
        String sign = "";
        try {
            // Base64.decode throws IllegalArgumentException on malformed key text, which is why
            // that exception is caught together with the security ones.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
            signature.update(content.getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Log.e("OrderInfoUtil2_0", "私钥不可用，未能签名", e);
        }
        // The Base64 signature can contain '+', '/' and '=', which are URL-encoded here.
        return "sign=" + urlEncode(sign);
    }

    /**
     * 按键名排序，key=value 以 & 连接；encode 时 value 先做 URL 编码
     */
    private static String join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Example: {b="x y", a="1"} gives "a=1&b=x+y" when encode is true and "a=1&b=x y" when it
        // is false; URLEncoder turns a space into '+'.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(encode ? urlEncode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    private static String urlEncode(String value) {
        try {
            // Every Java platform must support UTF-8, so the catch only exists to turn the checked
            // exception into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
