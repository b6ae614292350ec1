/*
 * Exposes Alipay authorization and payment to React Native JavaScript as a native module,
 * registered under the name that getName returns. authV2 builds and signs an auth string on the
 * device from the class constants, while openPay takes an order string that is already built. Both
 * run the blocking SDK call on a new thread and resolve the JS promise with the SDK's result map,
 * converted by getWritableMap. openAuthScheme starts an OpenAuthTask whose callback resolves the
 * promise, and finish and startNewActivity act on the current Activity.
 */
package com.cymeto.bustrip_tianjin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.cymeto.bustrip_tianjin.pay.PayDemoActivity;
import com.cymeto.bustrip_tianjin.pay.util.OrderInfoUtil2_0;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  类描述：ReaCT NATIVE 支付宝
 *
 */
public class PayNativeMoudle extends ReactContextBaseJavaModule {

    //********************************************商户提供信息如下**************************************************
    // 商户PID
    public static final String PID = "YOUR_PID";
    // 商户APPID
    public static final String APPID = "YOUR_APPID";
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
    public static final String RSA_PRIVATE = "";

    public static final String TARGET_ID = "54654649865";

    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    public PayNativeMoudle(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
    }
    //暴露方法给JS 使用
    @ReactMethod
    public void finish() {
        // Closes whichever Activity currently hosts the React Native view.
        getCurrentActivity().finish();
    }

    /**
     * 调用module中的Activity
     * @param targetName
     * @param data
     */
    @ReactMethod
    public void startNewActivity(String targetName,String data) {
        Activity currentActivity = getCurrentActivity();
        // Only the name "PayDemoActivity" is handled, and it carries the JS string as the "data"
        // extra; any other name does nothing and gives no error.
        if(TextUtils.equals(targetName,"PayDemoActivity")){
            Intent intent = new Intent(currentActivity,PayDemoActivity.class);
            intent.putExtra("data",data);
            currentActivity.startActivity(intent);
        }

    }

    @ReactMethod
    public void authV2(String info,final Promise promise) {
        // Signing needs PID, APPID and TARGET_ID, plus at least one of the two private keys;
        // otherwise the call resolves early and no auth thread starts.
        if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(APPID)
                || (TextUtils.isEmpty(RSA2_PRIVATE) && TextUtils.isEmpty(RSA_PRIVATE))
                || TextUtils.isEmpty(TARGET_ID)) {
            WritableMap code = Arguments.createMap();
            code.putString("code","xxx");
            code.putString("msg","sdk参数为空");
            promise.resolve(getWritableMap((Map) code));
            return;
        }

        // 授权信息在客户端加签
        boolean rsa2 = (RSA2_PRIVATE.length() > 0);
        // rsa2 is true whenever RSA2_PRIVATE is non-empty, and this one flag picks both the sign
        // type written into the auth map and the key used below.
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID, rsa2);
        String orderInfo = OrderInfoUtil2_0.buildOrderParam(authInfoMap);

        // The RSA2 key wins when present; otherwise RSA_PRIVATE is used, and the guard above
        // ensures it is then non-empty.
        String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
        String sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey, rsa2);
        // The string given to AuthTask is the encoded parameter string, then "&", then the sign
        // part returned by getSign.
        final String authInfo = orderInfo + "&" + sign;
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                System.out.println("121212");
                // The Activity is read inside the thread, so the task uses whatever Activity is
                // current when the thread runs.
                AuthTask authTask = new AuthTask(getCurrentActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                promise.resolve(getWritableMap(result));
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        // AuthTask.authV2 waits for the user to finish in the Alipay flow, so it runs on its own
        // thread instead of blocking the module's calling thread.
        authThread.start();
    }



    @ReactMethod
    public void openAuthScheme(String sign_params,final Promise promise){
        Map<String ,String> bizParams = new HashMap<>();
        bizParams.put("sign_params",sign_params);
        System.out.printf("到爆红的地方了");
        System.out.printf("过");
        // The URL scheme and the Deduct business type are fixed, and only sign_params from JS
        // varies between calls.
        new OpenAuthTask(getCurrentActivity()).execute("tjdgpnb25namlhbw", //应用对应的 URL Scheme
                OpenAuthTask.BizType.Deduct, // 业务类型，固定值
                bizParams, // 业务参数
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int status, String result, Bundle bundle) {
                        WritableMap resultResponse = Arguments.createMap();//创建用于返回给JS的Map对象
                        resultResponse.putString("s", result);//参数1：与JS约定的key,参数2：相对JS的val
                        resultResponse.putInt("i", status);//同上
                        Set<String> keys = bundle.keySet();
                        for(String key : keys){
                            // Appending "" turns every bundle value into its string form, so
                            // non-string values reach JS as text and a null value becomes "null".
                            resultResponse.putString(key, bundle.get(key) + "");//在js中用object对象接收
                        }
                        promise.resolve(resultResponse);
                    }
                }
                , true);
    }


    @ReactMethod
    public void openPay(String orderInfo,final Promise promise) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getCurrentActivity());
                // payV2 blocks until the payment flow returns, which is why it runs in
                // payRunnable; its result map is logged under tag "msp" and then sent to JS.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                promise.resolve(getWritableMap(result));
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies each entry as a string into a new JS object; an empty input yields an empty object.
     */
    private WritableMap getWritableMap(Map<String, String> rs){
        WritableMap rsMap = Arguments.createMap();//创建用于返回给JS的Map对象
        Set<String> keys = rs.keySet();
        for(String key : keys){
            rsMap.putString(key, rs.get(key));//在js中用object对象接收
        }
        return rsMap;
    }



    @Override
    public String getName() {
        // JavaScript finds this module under exactly this string, so renaming it breaks the JS
        // callers.
        return "PayNativeMoudle"; //js端调用的名称;
    }
}
