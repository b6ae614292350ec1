/*
 * Bridges JavaScript to a QR-code transit SDK. initSDK sets the SDK's server address and public
 * key from manifest meta-data, then keeps the SDK singleton, which every later method calls.
 * Replies are asynchronous: each SDK callback is turned into a WritableMap of strings for the JS
 * callback, with lists serialized by fastjson and the QR bitmap sent as Base64 PNG text. initSDK
 * must succeed before the other methods work, and setUserInfo and clearUserInfo report failures
 * only to the log.
 */
package com.cymeto.bustrip_tianjin;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valdabex.qrcitylibrary.QRCodeUtil;
import com.valdabex.qrcitylibrary.base.Configure;
import com.valdabex.qrcitylibrary.net.HttpUtil;
import com.valdabex.qrcitylibrary.bean.PayChannelListBean;
import com.valdabex.qrcitylibrary.bean.TripRecordListBean;
import com.valdabex.qrcitylibrary.callback.IDPayCallBack;
import com.valdabex.qrcitylibrary.callback.OnSignPayCallBack;
import com.valdabex.qrcitylibrary.callback.QRBitmapBusCallBack;
import com.valdabex.qrcitylibrary.callback.QRBitmapCallBack;
import com.valdabex.qrcitylibrary.callback.QueryBusDataCallBack;
import com.valdabex.qrcitylibrary.callback.SignPayInfoCallBack;
import com.valdabex.qrcitylibrary.callback.UnsignCallBack;
import com.valdabex.qrcitylibrary.callback.UpdatePayInfoCallBack;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Exposes the QR transit SDK to JavaScript. Each bridge method wraps its SDK call in a try block;
 * an exception (no initSDK yet, say) answers the JS callback with status "-1" and its text.
 */
public class ValdaBexBusModule extends ReactContextBaseJavaModule {
    /**
     * Null until an initSDK call succeeds; a later initSDK that fails leaves any earlier instance
     * in place.
     */
    private QRCodeUtil myQRCodeUtil;
    /**
     * The standard Base64 alphabet, indexed by six-bit values in encodeToChar: 0 maps to A and 63
     * maps to /.
     */
    public static final char[] CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private ReactApplicationContext mContext;
    public ValdaBexBusModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return "ValdaBexBusModule";
    }

    /**
     * 初始化SDK
     */
    @ReactMethod
    public void initSDK(String appId,int environment,String androidId,String channel,String appVersion){
        // No callback is taken, so JavaScript is not told whether initialisation worked; a failure
        // shows only as the logged exception.
        try {
            // The field is set only once init has run, so calls before a successful initSDK
            // throw inside their try and answer the error.
            // The server address and the RSA public key that unwraps its QR keys are the
            // manifest's meta-data.
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Both static settings are assigned before init runs. A missing meta-data key yields
            // null. If the app has no meta-data at all, the lookup throws and init is skipped.
            HttpUtil.baseUrl = metaData.getString("VALDABEX_BASE_URL");
            Configure.public_key = metaData.getString("VALDABEX_PUBLIC_KEY");
            // This needs an attached activity. With none, the call throws and the SDK is not
            // initialised.
            QRCodeUtil.getInstance().init(appId,mContext.getCurrentActivity().getApplication(),environment,androidId,channel,appVersion);
            // The singleton is saved only after init returns without throwing.
            myQRCodeUtil = QRCodeUtil.getInstance();
            System.out.println("滨海bus初始化");
        }catch(Exception exception){
            Log.e("ValdaBexBusModule", "initSDK failed", exception);
        }
    }

    /**
     * 设置用户信息
     */
    @ReactMethod
    public void setUserInfo(String userId){
        // Without a JS callback, a failure here, including the null field before init, is only
        // logged.
        try{
            myQRCodeUtil.setUserInfo(userId);
        }catch(Exception ex){
            Log.e("ValdaBexBusModule", "setUserInfo failed", ex);
        }
    }

    @ReactMethod
    public void clearUserInfo(){
        try{
            myQRCodeUtil.clearUserInfo();
        }catch(Exception ex){
            Log.e("ValdaBexBusModule", "clearUserInfo failed", ex);
        }
    }

    @ReactMethod
    public void getSignPayInfo(final Callback callback){
        try{
            // The JS callback runs when the SDK answers, not when this method returns. It receives
            // status, errorText and the signed channel list as a JSON string.
            myQRCodeUtil.getSignPayInfo(new SignPayInfoCallBack() {
                @Override
                public void onSignPayInfoResult(String status, List<PayChannelListBean> list, String errorText) {
                    System.out.println("获得用户已签约支付方式列表");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("errorText",errorText);
                    writableMap.putString("list", JSONObject.toJSONString(list));
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void setPayChannel(String payChannelId, final Callback callback){
        try{
            // The JS callback receives the SDK's status and errorText unchanged.
            myQRCodeUtil.setPayChannel(payChannelId,new UpdatePayInfoCallBack(){
                @Override
                public void UpdatePayInfoResult(String status, String errorText) {
                    System.out.println("设置用户默认乘车支付方式");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });

        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void SignPayChannel(String payChannelId, final Callback callback){
        try{
            // Passes the current activity along with the channel id and a fixed string. The reply
            // adds pwId to status and errorText.
            myQRCodeUtil.SignPayChannel(mContext.getCurrentActivity(), payChannelId, "tjgjbhgj", new OnSignPayCallBack() {
                @Override
                public void SignPayChannelResult(String status, String pwId, String errorText) {
                    System.out.println("免密支付申请");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("pwId",pwId);
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void unSignPayChannel(String pwId, final Callback callback){
        try{
            myQRCodeUtil.unsignPayChannel(pwId,new UnsignCallBack(){
                @Override
                public void UnsignPayResult(String status, String errorText) {
                    System.out.println("解约支付方式");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void getQRBitmap(final Callback callback){
        try{
            myQRCodeUtil.getQRBitmap(new QRBitmapCallBack() {
                @Override
                public void QRBitmapResult(String status, Bitmap bitmap, String errorText) {
                    System.out.println("获得乘车二维码");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    // image is set only when the SDK supplies a bitmap, so without one the JS side
                    // sees no image key rather than a null.
                    if(null != bitmap)
                        writableMap.putString("image",bitmapToBase64(bitmap));
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void getBusQRInfo(final Callback callback){
        try{
            // This SDK callback yields only qrData, so the reply has no status field unless the
            // call throws and failed answers instead.
            myQRCodeUtil.getBusQRInfo(new QRBitmapBusCallBack() {
                @Override
                public void QRBitmapResult(String qrData) {
                    System.out.println("获得乘车二维码信息");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("qrData",qrData);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    @ReactMethod
    public void getByBusData(String page,String pageSize, final Callback callback){
        try{
            // page and pageSize pass through as unparsed strings. The trip list comes back as a
            // fastjson string, as in getSignPayInfo.
            myQRCodeUtil.getByBusData(page, pageSize, new QueryBusDataCallBack() {
                @Override
                public void QueryBusDataResult(String status, List<TripRecordListBean> list, String errorText) {
                    System.out.println("查询用户乘车记录");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("list", JSONObject.toJSONString(list));
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }
    @ReactMethod
    public void tripPay(String payId, final Callback callback){
        try{
            // Pays the order named by payId; the reply has the same status and errorText shape as
            // setPayChannel.
            myQRCodeUtil.tripPay(payId, new IDPayCallBack() {
                @Override
                public void PayIdResult(String status, String errorText) {
                    System.out.println("用户未支付订单发起支付");
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("status",status);
                    writableMap.putString("errorText",errorText);
                    callback.invoke(writableMap);
                }
            });
        }catch(Exception ex){
            failed(callback, ex);
        }
    }

    /**
     * ex.toString gives the exception's class name followed by its message, for example
     * java.lang.NullPointerException when initSDK has not run.
     */
    private static void failed(Callback callback, Exception ex) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("status", "-1");
        writableMap.putString("errorText", ex.toString());
        callback.invoke(writableMap);
    }

    /**
     * Encodes the bitmap as PNG bytes and then as Base64 text with no line breaks. PNG is
     * lossless, so the quality value 100 has no effect. setHasAlpha changes the caller's bitmap
     * itself. Returns null for a null bitmap or an IOException.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.setHasAlpha(true);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes, and the second close in finally does nothing more.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();

                result = new String(encodeToChar(bitmapBytes, false));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
     * Base64-encodes input into a char array, padding with = to a multiple of four; a null or
     * empty input gives an empty array. With chunked true, a CR LF pair follows each 76-character
     * line except the last.
     */
    public static  char[] encodeToChar(byte[] input, boolean chunked) {
        int length = input != null ? input.length : 0;
        if (length == 0)
        {
            return new char[0];
        }
        // Worked example with length 5: lengthDiv3 is 3 bytes handled by the loop, and len43 is
        // ((5 - 1) / 3 + 1) * 4 = 8 output chars, leaving 2 bytes for the tail.
        int lengthDiv3 = length / 3 * 3;
        int len43 = ((length - 1) / 3 + 1) << 2;
        // two extra chars (CR LF) per 76-char line when chunked
        int chunkCount = chunked ? (len43 - 1) / 76 << 1 : 0;
        int totalLength = len43 + chunkCount;
        char[] buffer = new char[totalLength];
        // s walks the input and d walks the output. Each pass packs three bytes into a 24-bit int
        // and emits four 6-bit indices, high bits first.
        int s = 0; int d = 0; for (int chunk = 0; s < lengthDiv3;)
        {
            int i = (input[(s++)] & 0xFF) << 16 | (input[(s++)] & 0xFF) << 8 | input[(s++)] & 0xFF;

            buffer[(d++)] = CHARS[(i >>> 18 & 0x3F)];
            buffer[(d++)] = CHARS[(i >>> 12 & 0x3F)];
            buffer[(d++)] = CHARS[(i >>> 6 & 0x3F)];
            buffer[(d++)] = CHARS[(i & 0x3F)];
            // 19 groups of 4 chars make a 76-character line. The d check keeps a break from being
            // written after the final group; for 114 bytes the total is 154, so one break follows
            // char 76 and none follows char 152.
            if ((chunked) && (++chunk == 19) && (d < totalLength - 2))
            {
                buffer[(d++)] = '\r';
                buffer[(d++)] = '\n';
                chunk = 0;
            }
        }
        // left is 0, 1 or 2 bytes past the last full group; their chars go in the last four slots
        // of the buffer.
        int left = length - lengthDiv3;
        if (left > 0)
        {
            // The remaining bytes are packed into 18 bits, the first byte shifted by 10 and the
            // second by 2. Example: a single byte 0xFF gives i = 0x3FC00, which yields / and w
            // followed by two = signs, so the output is /w==.
            int i = (input[lengthDiv3] & 0xFF) << 10 | (left == 2 ? (input[(length - 1)] & 0xFF) << 2 : 0);

            buffer[(totalLength - 4)] = CHARS[(i >> 12)];
            buffer[(totalLength - 3)] = CHARS[(i >>> 6 & 0x3F)];
            // Only a two-byte tail has a third data char; a one-byte tail pads both final slots
            // with =.
            buffer[(totalLength - 2)] = (left == 2 ? CHARS[(i & 0x3F)] : '=');
            buffer[(totalLength - 1)] = '=';
        }
        return buffer;
    }
}
