/*
 * Shared helpers for the metro SDK: request signing, typed SharedPreferences writes, a cache of
 * ride-code state, a connectivity check, logo overlay on the code bitmap, and hex and big-endian
 * byte writers for the packet. The preference helpers get the SDK's context through TJMetroSdk and
 * do nothing (reads give null or 0) while that context is missing. encode takes the user id and
 * token from AuthSession, so it depends on the session state at call time. debug and wxApi are
 * static fields that the rest of the SDK sets and reads.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.AuthSession;
import app.network.crypto.Md5Util;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.entity.QRCodeDataEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's shared helpers: logging, the ride-code cache (SharedPreferences "tjsdk_ridecode" of the
 * SDK's context), the signed request headers, the packet's byte codecs and the WeChat API holder.
 */
public class ByteCodec {
    private static final String TAG = "TJMetroSDK";
    private static final String RIDE_CODE = "tjsdk_ridecode";
    /**
     * When false, printInfo logs nothing, while print always logs.
     */
    public static boolean debug;
    public static IWXAPI wxApi;

    public static void printInfo(String msg) {
        if (debug) Log.i(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The request headers for a body: the app id, the user and a timestamp, and "sign", the MD5 of
     * the body's entries sorted by key ("k=v&...") followed by app id, user id, token and
     * timestamp.
     */
    public static Map<String, String> encode(Map<String, Object> params) {
        // With no context yet, the app id is "", but the headers are still built and signed.
        Context context = TJMetroSdk.getInstance().getContext();
        String appId = context == null ? "" : context.getSharedPreferences("tjsdk_sdk", 0).getString("APPID", "");
        // String.valueOf turns a missing user id or token into the text "null", so a request made
        // before login is still signed, with "null" in both places.
        String userId = String.valueOf(AuthSession.getSessionUserId());
        String token = String.valueOf(AuthSession.getSessionToken());
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder content = new StringBuilder();
        // TreeMap orders the keys, so {b=2, a=1} gives "a=1&b=2&" whatever the map's own order;
        // the last '&' is kept and the app id follows it directly.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        content.append(appId).append(userId).append(token).append(timestamp);
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", appId);
        headers.put("userId", userId);
        headers.put("token", token);
        headers.put("timestamp", timestamp);
        headers.put("sign", Md5Util.md5(content.toString()));
        return headers;
    }

    public static Map<String, String> buildHeaders(Map<String, Object> params) {
        return encode(params);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, 0).edit().putString(key, value).apply();
    }

    public static void putPreference(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, 0).edit();
        // Long and Integer keep their type in the file; any other value, null included, is stored
        // as its String.valueOf text, for example "null".
        if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    private static SharedPreferences rideCode() {
        Context context = TJMetroSdk.getInstance().getContext();
        // Null until the SDK has a context; every cache method below then skips the write or
        // returns its default.
        return context == null ? null : context.getSharedPreferences(RIDE_CODE, 0);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = rideCode();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static void putCache(String key, String value) {
        putString(key, value);
    }

    public static String getCache(String key) {
        SharedPreferences prefs = rideCode();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = rideCode();
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public static int getCacheInt(String key) {
        SharedPreferences prefs = rideCode();
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    /** Caches the authorisation; a new one also records when it was received (QRCODEAUTHTIME). */
    public static void saveQrCode(QRCodeDataEntity entity, boolean isNewAuth) {
        // The entity is cached as fastjson text on every call, while the time is stamped only when
        // isNewAuth is true.
        putString("QRCODEAUTH", JSON.toJSONString(entity));
        SharedPreferences prefs = rideCode();
        if (isNewAuth && prefs != null) prefs.edit().putLong("QRCODEAUTHTIME", System.currentTimeMillis()).apply();
    }

    /** Drops the ride-code cache, so the next code asks the server again. */
    public static void reset() {
        SharedPreferences prefs = rideCode();
        // clear() removes every key in the ride-code file, including QRCODEAUTH and
        // QRCODEAUTHTIME.
        if (prefs != null) prefs.edit().clear().apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The logo drawn over the centre of the code, a fifth of its width. */
    public static Bitmap mergeBitmap(Bitmap qr, Bitmap logo) {
        // A mutable copy, because a Canvas can only draw into a mutable bitmap and the source qr
        // stays untouched.
        Bitmap merged = qr.copy(Bitmap.Config.ARGB_8888, true);
        // For a 500×500 code, size is 100 and left and top are both 200, so the logo is scaled
        // into a 100×100 square at the centre.
        int size = qr.getWidth() / 5;
        int left = (qr.getWidth() - size) / 2;
        int top = (qr.getHeight() - size) / 2;
        new Canvas(merged).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        return merged;
    }

    public static byte[] decodeBytes(String hex) {
        return toBytes(hex);
    }

    /** Hex text to bytes; null or empty gives no bytes. */
    public static byte[] toBytes(String hex) {
        if (hex == null) return new byte[0];
        // Each pair of characters is parsed as base 16, so "0aff" gives {0x0a, (byte) 0xff}, the
        // second being -1 as a signed byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The low byteCount bytes of value, big-endian. */
    public static void writeNumber(OutputStream out, long value, int byteCount) throws IOException {
        for (int i = byteCount - 1; i >= 0; i--) {
            // OutputStream.write keeps only the low 8 bits, so value 0x1234 with byteCount 3
            // writes 0x00, 0x12, 0x34.
            out.write((int) (value >>> (8 * i)));
        }
    }

    public static void writeSequence(OutputStream out, long value, int byteCount) throws IOException {
        writeNumber(out, value, byteCount);
    }
}
