/*
 * Connects a metro ride SDK singleton to JavaScript through the React Native bridge. Each exposed
 * method forwards to TJMetroSdk.getInstance() and turns the SDK's success or error callback into
 * one map for the JS callback. Success maps carry code "9000" and any payload; error maps carry
 * "err", the SDK's code under "s" and its message under "s1". initRideSdk hands the manifest
 * settings to the SDK. User info moves in two steps: the SDK asks for it through the listener set
 * by registerUpdateUserInfoCallBack, which stores the request and emits "onResultUser", and JS
 * then answers through requestUserInfo, which fails with code "1000" until that has happened.
 */
package com.cymeto.bustrip_tianjin;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.bwtinterface.OnApplyUserInfoCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetAllPayChannelListCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetInvoiceUrlCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetPayChannelListCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetQrCodeCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetTripRecordListCallBack;
import com.torderix.tjsdk.bwtinterface.OnGetTripRecordRecordCallBack;
import com.torderix.tjsdk.bwtinterface.OnOpenQrCodeBusinessCallBack;
import com.torderix.tjsdk.bwtinterface.OnQrCodeStatusCallBack;
import com.torderix.tjsdk.bwtinterface.OnSetDefaultPayChannelResultCallBack;
import com.torderix.tjsdk.bwtinterface.OnSignPayChannelResultCallBack;
import com.torderix.tjsdk.bwtinterface.OnTripPayResultCallBack;
import com.torderix.tjsdk.bwtinterface.OnUnSignPayChannelResultCallBack;
import com.torderix.tjsdk.bwtinterface.OnUpdateUserInfoCallBack;
import com.torderix.tjsdk.entity.PayChannelEntity;
import com.torderix.tjsdk.entity.TripDetailEntity;
import com.torderix.tjsdk.entity.TripEntity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance is built per React context. It keeps that context so it can read the manifest,
 * reach the Application and emit events.
 */
public class TJDTMoudle extends ReactContextBaseJavaModule {

    /**
     * Decoded again on every getQrCode call, so it only ever holds the last icon passed to the
     * SDK.
     */
    Bitmap logoIcon = null;
    /**
     * The context given to the constructor; initRideSdk, the event emitter and the Application
     * cast all go through it.
     */
    public ReactApplicationContext nowReactContext;
    public String pwId = "102";
    /**
     * Holds at most one pending SDK request, because the listener clears the list before adding
     * and requestUserInfo only reads index 0. It stays empty until the SDK first asks for user
     * info.
     */
    public List<OnApplyUserInfoCallBack> onApplyUserInfoCallBacks = new ArrayList<>();
    public TJDTMoudle(ReactApplicationContext reactContext) {
        super(reactContext);
        nowReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS finds this module by this exact string, so changing it breaks every NativeModules
        // lookup on the JS side.
        return "TJDTMoudle";
    }

    /**
     * If the package lookup throws NameNotFoundException, the stack trace is printed and the SDK
     * is never configured. JS gets no sign of this, since the method takes no callback.
     */
    @ReactMethod
    public void initRideSdk(){
        // The server address, the app id and the platform's public key are the manifest's
        // meta-data.
        try {
            Bundle metaData = nowReactContext.getPackageManager().getApplicationInfo(
                    nowReactContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            TJMetroSdk.getInstance().setReleaseDomain(metaData.getString("TJMETRO_DOMAIN"));
            // The cast holds because an Android app's application context is its Application
            // object.
            TJMetroSdk.getInstance().initRideSdk((Application) nowReactContext.getApplicationContext(),
                    metaData.getString("TJMETRO_APPID"), metaData.getString("TJMETRO_PUBLICKEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result does not come back through the callback argument. It arrives later as an
     * "onResultUser" event, each time the SDK asks for user info.
     */
    @ReactMethod
    public void registerUpdateUserInfoCallBack(final Callback callback){
        System.out.printf("调用了 registerUpdateUserInfoCallBack");
        TJMetroSdk.getInstance().registerUpdateUserInfoCallBack(new OnUpdateUserInfoCallBack() {
            @Override
            public void getUserInfo(OnApplyUserInfoCallBack t) {
                // Clearing before adding keeps only the newest SDK request, so requestUserInfo
                // always answers the latest one.
                onApplyUserInfoCallBacks.clear();
                Log.i("OnUpdateUsk"," 进回调了"); //这是安卓log 不用动
                System.out.printf("System 进回调了");
                try {
                    onApplyUserInfoCallBacks.add(t);
                    WritableMap map = Arguments.createMap();
                    map.putString("code", "9000");
                    map.putBoolean("data", true);
                    // Every request sends the same payload (code 9000, data true). It only tells
                    // JS to call requestUserInfo with a user id and token.
                    sendEvent(nowReactContext, "onResultUser", map);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Both replies echo userId and token back. Code "1000" with a retry message means the SDK has
     * not asked for user info since the listener was registered.
     */
    @ReactMethod
    private void requestUserInfo(String userId, String token, Callback callback) {
        WritableMap data = Arguments.createMap();
        if (onApplyUserInfoCallBacks.size() <= 0) {
            data.putString("code", "1000");
            data.putString("message", "获取失败请重新获取");
            data.putString("userId", userId);
            data.putString("token", token);
            callback.invoke(data);
        } else {
            data.putString("code", "9000");
            data.putString("userId", userId);
            data.putString("token", token);
            // JS gets its reply before the SDK is given the user info. The entry stays in
            // onApplyUserInfoCallBacks afterwards, so a repeat call sends the info to the same
            // request again.
            callback.invoke(data);
            onApplyUserInfoCallBacks.get(0).applyUserInfo(userId, token);
        }
    }


    @ReactMethod
    private void cleanUserInfo(){
        // Only the SDK's state is cleared; any request left in onApplyUserInfoCallBacks is still
        // there and can still be answered.
        TJMetroSdk.getInstance().cleanUserInfo();
    }


    @ReactMethod
    public void getQrCode(final Callback callBack){

        // The logo is read from app resources through the current activity and passed along with
        // the QR code request.
        logoIcon = BitmapFactory.decodeResource(getCurrentActivity().getResources(), R.drawable.metro_logo);

        TJMetroSdk.getInstance().getQrCodeWithIcon(logoIcon, new OnGetQrCodeCallBack() {

            //二维码回调成功并展示
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Records when the image reached this bridge, in milliseconds since the epoch, and
                // sends it to JS as a decimal string.
                long creatDate = System.currentTimeMillis();
                // Base64.DEFAULT breaks the output into 76-character lines. Removing the newlines
                // gives one unbroken string that JS can use directly.
                String data = bitmapToBase64(bitmap).replaceAll("\n","");
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                map.putString("creatDate", ""+creatDate);
                map.putString("data", data);
                callBack.invoke(map);
            }

            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                // Every error reply in this module has this shape: the fixed marker "err", the SDK
                // code under "s" and its message under "s1".
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void queryQrCodeStatus(final Callback callBack) {
        TJMetroSdk.getInstance().queryQrCodeStatus(new OnQrCodeStatusCallBack() {
            @Override
            public void success(boolean isOpened, String openDate) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // The key starts with a capital I, and JS must read it exactly as spelled.
                map.putBoolean("IsOpened", isOpened);
                map.putString("openDate", openDate);
                callBack.invoke(map);
            }

            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void openQrCodeBusiness(final Callback callBack) {
        TJMetroSdk.getInstance().openQrCodeBusiness(new OnOpenQrCodeBusinessCallBack() {
            @Override
            public void success() {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                callBack.invoke(map);
            }

            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void getPayChannelList(final Callback callBack) {
        TJMetroSdk.getInstance().getPayChannelList(new OnGetPayChannelListCallBack() {
            @Override
            public void success(List<PayChannelEntity> list) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // fastjson's toJSON turns the entity list into a JSONArray, which is a List of
                // maps, so the cast holds. makeNativeArray then gives JS a real array of objects,
                // unlike getAllPayChannelList, which sends a string.
                map.putArray("list", Arguments.makeNativeArray((List) JSONObject.toJSON(list)));
                callBack.invoke(map);
            }

            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }
    @ReactMethod
    public void getAllPayChannelList(final Callback callBack) {
        TJMetroSdk.getInstance().getAllPayChannelList(new OnGetAllPayChannelListCallBack() {
            @Override
            public void success(List<PayChannelEntity> list) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // Sent as a JSON text string, so JS must parse "data" before using it.
                map.putString("data", JSONObject.toJSONString(list));
                callBack.invoke(map);
            }

            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void setDefaultPayChannel(String channelId, final Callback callBack) {
        // The channel id from JS is passed on unchanged; the reply carries no data besides the
        // code.
        TJMetroSdk.getInstance().setDefaultPayChannel(channelId, new OnSetDefaultPayChannelResultCallBack() {
            @Override
            public void success() {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void signPayChannel(String channelId, final Callback callBack) {
        // A fixed scheme string goes to the SDK along with the channel id; the reply holds only
        // the status code.
        TJMetroSdk.getInstance().signPayChannel(channelId, "tjdgpnb25namlhbw://", new OnSignPayChannelResultCallBack() {
            @Override
            public void success() {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void unSignPayChannel(String channelId, final Callback callBack) {
        // The fixed second argument is sent on every call, whatever the channel.
        TJMetroSdk.getInstance().unSignPayChannel(channelId, "1982", new OnUnSignPayChannelResultCallBack() {
            @Override
            public void success() {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    /**
     * Both integers go to the SDK unchanged and in the same order, so JS must pass them in the
     * order the SDK expects.
     */
    @ReactMethod
    public void getTripRecordList(int i, int i1, final Callback callBack) {
        TJMetroSdk.getInstance().getTripRecordList(i, i1, new OnGetTripRecordListCallBack() {
            @Override
            public void success(List<TripEntity> list) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // As with getAllPayChannelList, the list arrives as a JSON string, not as a native
                // array.
                map.putString("data", JSONObject.toJSONString(list));
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void getTripRecordDetail(String tripId, final Callback callBack) {
        TJMetroSdk.getInstance().getTripRecordDetail(tripId, new OnGetTripRecordRecordCallBack() {
            @Override
            public void success(TripDetailEntity tripDetailEntity) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // A single detail entity is sent as a JSON object string under "data".
                map.putString("data", JSONObject.toJSONString(tripDetailEntity));
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void tripPay(String tripId, final Callback callBack) {
        // On success JS learns only that the payment went through; no trip data comes back.
        TJMetroSdk.getInstance().tripPay(tripId, new OnTripPayResultCallBack() {
            @Override
            public void success() {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    @ReactMethod
    public void getInvoiceUrl(final Callback callBack) {
        TJMetroSdk.getInstance().getInvoiceUrl(new OnGetInvoiceUrlCallBack() {
            @Override
            public void success(String invoiceUrl) {
                WritableMap map = Arguments.createMap();
                map.putString("code", "9000");
                // The invoice URL is passed to JS as-is, without any parsing.
                map.putString("data", invoiceUrl);
                callBack.invoke(map);
            }
            @Override
            public void error(String code, String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("err", "err");
                map.putString("s", code);
                map.putString("s1", msg);
                callBack.invoke(map);
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100, the highest setting, and returns Base64 text
     * that contains line breaks. A null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Reading the bytes after close() still works, because closing a
                // ByteArrayOutputStream has no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again here does nothing to a stream that is already closed. It only matters
            // when an exception skipped the close inside the try.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Emits through RCTDeviceEventEmitter, so JS picks the event up with a DeviceEventEmitter
     * listener on the same event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Copies each entry over as a string value; an empty map gives back an empty WritableMap.
     */
    private WritableMap getWritableMap(Map<String, String> map) {
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writableMap.putString(entry.getKey(), entry.getValue());
        }
        return writableMap;
    }

}
