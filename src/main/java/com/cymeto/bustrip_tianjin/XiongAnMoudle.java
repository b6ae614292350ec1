/*
 * Exposes the XaQrManager SDK to React Native. initSDK gets the SDK singleton, points it at the
 * service address configured in the manifest, and sets the token, debug flag and user info. Each
 * other method forwards one SDK request and answers through a React Callback, and each of them
 * dereferences qrManager, which only initSDK assigns, so initSDK must run first on the same
 * instance. Every callback gets null as its first argument. The second is a converted response
 * map, the raw response string for payRelease, or the ResponseThrowable code, so JavaScript must
 * tell success from failure by the value's type.
 */
package com.cymeto.bustrip_tianjin;

import android.content.pm.PackageManager;

import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.zd.xaqrsdk.XaQrManager;
import com.zd.xaqrsdk.net.common.Constant;
import com.zd.xaqrsdk.function.RequestCallBack;
import com.zd.xaqrsdk.network.ResponseThrowable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class XiongAnMoudle extends ReactContextBaseJavaModule {

    /**
     * Assigned only in initSDK; null before that call.
     */
    private XaQrManager qrManager;


    public static Promise promise;


    /**
     * The constructor does not touch the SDK, so qrManager stays null until initSDK runs.
     */
    public XiongAnMoudle(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "XiongAnMoudle";
    }

    @ReactMethod
    public void initSDK(Boolean isDebug, String phone,String userId,String merchantId, String token) {
        Log.d("TAG", "这是调试日志");
        // The singleton is initialised with the application context before BASE_URL, token, debug
        // mode and user info are set.
        qrManager = XaQrManager.Companion.getInstance();
        // The SDK needs the context for its pinned certificate; the service address is the
        // manifest's meta-data.
        qrManager.init(getReactApplicationContext());
        try {
            // Constant.BASE_URL is a static SDK field, so the XIONGAN_BASE_URL meta-data value
            // applies to every later request. If the package lookup fails, the exception is only
            // printed and the earlier BASE_URL stays.
            Constant.BASE_URL = getReactApplicationContext().getPackageManager().getApplicationInfo(
                    getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("XIONGAN_BASE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        qrManager.setToken(token);
        qrManager.setDebugMode(isDebug);
        if (qrManager != null) {
            // The SDK takes the values in a different order from this method's parameters: userId,
            // then phone, then merchantId.
            qrManager.setUserInfo(userId,phone,merchantId);
        }
    }

    // 权限第一步
    @ReactMethod
    public void getSelfOnlineQrCode(String issureCode, String codePlatform, Callback callback) {

        Log.d("XiongAn", "正在获取获取乘车码");
        // The SDK answers asynchronously. onSuccess parses the response into a JSONObject and
        // converts it with BundleJSONConverter.jsonToReact before invoking the callback.
        qrManager.getSelfOnlineQrCode(issureCode, codePlatform, new RequestCallBack.GetSelfOnlineQrCodeCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======1==获取乘车码===成功=======");
                try {
                    // If the response is not a JSON object, the callback gets the failure code -1.
                    JSONObject json = new JSONObject(response);
                    WritableMap resultMap = BundleJSONConverter.jsonToReact(json);
                    Log.d("XiongAnSuccessJson", resultMap.toString());
                    callback.invoke(null, resultMap);
                } catch (JSONException e) {
                    Log.d("XiongError", e.getMessage());
                    // A parse failure is wrapped in a ResponseThrowable, so JavaScript gets an
                    // error code in the same slot as an SDK failure.
                    callback.invoke(null, ResponseThrowable.Companion.from(e).getCode());
                }

            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                Log.d("XiongAnError", responseThrowable.getMessage());
                Log.d("XiongAnQrCodeError", responseThrowable.toString());
                // SDK failures send only the code; the message and the full throwable are logged
                // but not passed on.
                callback.invoke(null, responseThrowable.getCode());

            }
        });

    }

    // 权限第二步
    @ReactMethod
    public void openQrCode(String cardType, String issureCode,String codePlatform, Callback callback) {
        Log.d("XiongAn", "正在获取开通乘车码");
        // Results are handled as in getSelfOnlineQrCode, with cardType passed ahead of issureCode
        // and codePlatform.
        qrManager.openQrCode(cardType, issureCode, codePlatform, new RequestCallBack.OpenQrCodeCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======2==开通乘车码===成功=======");
                try {
                    JSONObject json = new JSONObject(response);
                    WritableMap resultMap = BundleJSONConverter.jsonToReact(json);
                    Log.d("XiongAnSuccessJson", resultMap.toString());
                    callback.invoke(null, resultMap);
                } catch (JSONException e) {
                    Log.d("XiongError", e.getMessage());
                    callback.invoke(null, ResponseThrowable.Companion.from(e).getCode());
                }
            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                // Only the code reaches JavaScript; it is also printed alongside the step marker.
                System.out.println("======2==开通乘车码===失败=======" + responseThrowable.getCode());
                callback.invoke(null, responseThrowable.getCode());

            }
        });
    }

    // 权限第三步
    @ReactMethod
    public void paySign( Callback callback) {
        // Same callback shape. A non-JSON success response answers -1.
        qrManager.paySign("02", new RequestCallBack.PaySignCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======3==支付渠道代扣签约===成功=======");
                try {
                    JSONObject json = new JSONObject(response);
                    WritableMap resultMap = BundleJSONConverter.jsonToReact(json);
                    Log.d("XiongAnSuccessJson", resultMap.toString());
                    callback.invoke(null, resultMap);
                } catch (JSONException e) {
                    Log.d("XiongError", e.getMessage());
                    callback.invoke(null, ResponseThrowable.Companion.from(e).getCode());
                }


            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                // The failure path forwards only the SDK code as the callback's second argument.
                System.out.println("======3==支付渠道代扣签约===失败=======" + responseThrowable.getCode());
                callback.invoke(null, responseThrowable.getCode());


            }
        });
    }

    // 权限第四步
    @ReactMethod
    public void getPayChannel( Callback callback) {
        // On success the raw response is logged first, then parsed and converted like the other
        // steps.
        qrManager.getPayChannel(1,new RequestCallBack.GetPayChannelCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======4==支付代扣渠道列表获取===成功=======");
                Log.d("XiongAnSuccess",response);

                try {
                    JSONObject json = new JSONObject(response);
                    WritableMap resultMap = BundleJSONConverter.jsonToReact(json);
                    Log.d("XiongAnSuccessJson", resultMap.toString());
                    callback.invoke(null, resultMap);
                } catch (JSONException e) {
                    Log.d("XiongError", e.getMessage());
                    callback.invoke(null, ResponseThrowable.Companion.from(e).getCode());
                }



            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                System.out.println("======4==支付代扣渠道列表获取===失败=======" + responseThrowable.getMessage());
                System.out.println("======4==支付代扣渠道列表获取===失败=======" + responseThrowable.toString());
                System.out.println("======4==支付代扣渠道列表获取===失败=======" + responseThrowable.getCode());
                // The message, the full throwable and the code are printed, but only the code is
                // sent to JavaScript.
                callback.invoke(null, responseThrowable.getCode());

            }
        });
    }


    // 权限第五步
    @ReactMethod
    public void payRelease( Callback callback) {
        // Unlike the other steps, a successful response is passed on as the raw string and never
        // parsed, so JavaScript receives a string here rather than an object.
        qrManager.payRelease("02", new RequestCallBack.PayReleaseCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======5==解约===成功=======" + response);
                Log.d("XiongAnSuccessJson", response);
                callback.invoke(null, response);

            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                System.out.println("======5==解约===失败=======" + responseThrowable.getMessage());
                callback.invoke(null, responseThrowable.getCode());

            }
        });
    }


    // 获取补扣信息
    @ReactMethod
    public void wxPayResultNotice(Callback callback){
        Log.d("XiongAn", "正在获取获取补扣");
        // Parsed the same way as getSelfOnlineQrCode.
        qrManager.wxPayResultNotice(new RequestCallBack.WPayResultNoticeCallback() {
            @Override
            public void onSuccess(@NotNull String response) {
                System.out.println("======1==获取乘车码===成功=======");
                try {
                    JSONObject json = new JSONObject(response);
                    WritableMap resultMap = BundleJSONConverter.jsonToReact(json);
                    Log.d("XiongAnSuccessJson", resultMap.toString());
                    callback.invoke(null, resultMap);
                } catch (JSONException e) {
                    Log.d("XiongError", e.getMessage());
                    callback.invoke(null, ResponseThrowable.Companion.from(e).getCode());
                }
            }

            @Override
            public void onFailed(@NotNull ResponseThrowable responseThrowable) {
                System.out.println("======6==补扣===失败=======" + responseThrowable.getMessage());
                // On failure only the code is sent, as in the other methods.
                callback.invoke(null, responseThrowable.getCode());
            }
        });
    }


}
