/*
 * Builds a signed payment QR code and renders it as a Bitmap for QRBitmapCallBack. setContext must
 * run first: it stores the Context used to read the session token and builds the encoder sized to
 * the screen. payChannelList (id 1) checks for a channel with signState "1" and then calls
 * getQRInfo (id 0). That reply's QR info is extended with the current time, SM2-signed with keys
 * from getKey, and joined with its signature by splitByte. DecodeTask then encodes the result off
 * the main thread, and its onPostExecute delivers the bitmap.
 */
package com.valdabex.qrcitylibrary.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.valdabex.qrcitylibrary.SharePreferencesUtils;
import com.valdabex.qrcitylibrary.base.BaseHttpResult;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.base.Configure;
import com.valdabex.qrcitylibrary.bean.AllPayInfoObject;
import com.valdabex.qrcitylibrary.bean.ERWeiMaObject;
import com.valdabex.qrcitylibrary.bean.PayChannelListBean;
import com.valdabex.qrcitylibrary.callback.QRBitmapCallBack;
import com.valdabex.qrcitylibrary.net.Base64;
import com.valdabex.qrcitylibrary.net.RSAUtils;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.qrcode.ByteConvertUtil;
import com.valdabex.qrcitylibrary.qrcode.QRCodeEncode;
import com.valdabex.qrcitylibrary.qrcode.SM2;
import com.valdabex.qrcitylibrary.net.ExceptionHandle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.bouncycastle.util.encoders.Hex;

public class QRInfoPre extends BasePresenter<QRBitmapCallBack, ResponseBody> {

    /**
     * Replaced on every successful QR reply, because an AsyncTask instance can be executed only
     * once.
     */
    private DecodeTask mDecodeTask;
    /**
     * Built by setContext and needed by DecodeTask, so setContext must come before any QR reply.
     */
    private QRCodeEncode mEncoder;
    private Context context;

    public QRInfoPre(QRBitmapCallBack baseView) {
        super(baseView);
    }

    public void setContext(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The shorter screen side sets both bitmap dimensions; for example, a 1080×1920 screen
        // gives a 1080×1080 bitmap.
        int minSize = width < height ? width : height;
        // Black code on opaque white with no padding, so the code fills the whole square.
        mEncoder = new QRCodeEncode.Builder()
                .setBackgroundColor(0xFFFFFFFF)
                .setCodeColor(0xFF000000)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(minSize)
                .setOutputBitmapHeight(minSize)
                .build();
    }

    @Override
    public void onSuccess(ResponseBody responseBody, int id) {
        String body = null;
        try {
            body = responseBody.string();
        } catch (IOException e) {
            onError(ExceptionHandle.handleException(e).message, id);
            return;
        }
        // The id passed to sendHttp picks the handler; other ids are ignored.
        switch (id) {
            case 0://获取二维码信息
                handleQRInfo(body);
                break;
            case 1://查询支付渠道列表查看是否有已签约支付渠道
                handlePayChannelList(body);
                break;
        }
    }

    @Override
    public void onError(String errorMsg, int id) {
        // The handled error message goes in the code slot, with a null bitmap.
        baseView.QRBitmapResult(errorMsg, null, "网络连接失败");
        destory();
    }

    public void getQRInfo() {
        BaseReqDate req = new BaseReqDate();
        // Reads the session token through the stored Context under the key "toke"; signing errors
        // are only printed, and the request still goes out.
        req.setUsersession(SharePreferencesUtils.readToken(context, "toke"));
        try {
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.getQRInfo(req), 0);
    }

    public void payChannelList() {
        BaseReqDate req = new BaseReqDate();
        req.setUsersession(SharePreferencesUtils.readToken(context, "toke"));
        try {
            req.setSign(Signature.getSign(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHttp(Api.payChannelList(req), 1);
    }

    private void handleQRInfo(String body) {
        JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
        JsonObject response = jsonObject.get("response").getAsJsonObject();
        String result = jsonObject.get("result").getAsString();
        Gson gson = new Gson();
        ERWeiMaObject erWeiMaObject = gson.fromJson(response, ERWeiMaObject.class);
        if ("ok".equals(result)) {
            Log.e("qrinfo", "#$" + erWeiMaObject.getPubKey());
            // The timestamp is appended before signing, so the signature covers it too.
            byte[] arrayOfByte = addTimeKey(erWeiMaObject.getQrInfo());
            mDecodeTask = new DecodeTask();

            // destory() is left to DecodeTask.onPostExecute, which runs after the bitmap is
            // delivered.
            mDecodeTask.execute(splitByte(arrayOfByte, SM2.Sm2Sign(arrayOfByte, getKey(erWeiMaObject.getPubKey()), getKey(erWeiMaObject.getPriKey()))));
        } else {
            baseView.QRBitmapResult(erWeiMaObject.getErrorCode(), null, erWeiMaObject.getErrorText());
            destory();
        }
    }

    private void handlePayChannelList(String body) {
        Gson gson = new Gson();
        BaseHttpResult<AllPayInfoObject> baseHttpResult = gson.fromJson(body, new TypeToken<BaseHttpResult<AllPayInfoObject>>() {
        }.getType());
        if (baseHttpResult.getResult().equals("ok")) {
            // Having no channels at all is reported with code "1" and ends the presenter, the same
            // as the no-signed-channel case.
            if (baseHttpResult.getBizModel().getPayChannelList() == null || baseHttpResult.getBizModel().getPayChannelList().size() == 0) {
                baseView.QRBitmapResult("1", null, "无已签约支付渠道");
                destory();
            } else {
                boolean isSign = false;
                for (PayChannelListBean payChannelListBean : baseHttpResult.getBizModel().getPayChannelList()) {
                    if (payChannelListBean.getSignState().equals("1")) {
                        isSign = true;
                        break;
                    }
                }
                if (isSign) {
                    // No destory() here, because the QR info reply with id 0 still comes back to
                    // this presenter.
                    getQRInfo();
                } else {
                    baseView.QRBitmapResult("1", null, "无已签约支付渠道");
                    destory();
                }
            }
        } else {
            baseView.QRBitmapResult(baseHttpResult.getResponse().getErrorCode(), null, baseHttpResult.getResponse().getErrorText());
            destory();
        }

    }

    /**
     * doInBackground runs the encoding on a worker thread, and onPostExecute runs on the main
     * thread, where the callback is invoked.
     */
    private class DecodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return mEncoder.encode(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            baseView.QRBitmapResult("0", bitmap, "成功");
            destory();
        }
    }

    /**
     * Base64-decodes the UTF-8 bytes of key and decrypts them with Configure.public_key; on any
     * exception, a null key included, it prints the error and returns null.
     */
    public byte[] getKey(String key) {
        try {
            return RSAUtils.decryptByPublicKey(Base64.decode(key.getBytes("UTF-8")), Configure.public_key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String splitByte(byte[] data, byte[] signData) {
        // 0x15 separates the data from its signature
        byte[] byteSplit = new byte[]{(byte) 0x15};
        // Example: 6 data bytes plus a 64-byte signature give 71 bytes, with the separator at
        // index 6.
        byte[] newByte = new byte[data.length + byteSplit.length + signData.length];
        System.arraycopy(data, 0, newByte, 0, data.length);
        System.arraycopy(byteSplit, 0, newByte, data.length, byteSplit.length);
        System.arraycopy(signData, 0, newByte, data.length + byteSplit.length,
                signData.length);
        String resultSign = null;
        try {
            // ISO-8859-1 turns each byte 0–255 into one char, so the string holds the original
            // bytes; every Java runtime has this charset.
            resultSign = new String(newByte, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultSign;
    }

    public byte[] addTimeKey(String s) {

        byte[] time = getTimeRSA();

        // Expects hex text; for example "0a1b" becomes 2 bytes, and the time bytes are appended
        // after them.
        byte[] keyByte = Hex.decode(s);

        byte[] data = new byte[(keyByte.length + time.length)];

        System.arraycopy(keyByte, 0, data, 0, keyByte.length);
        System.arraycopy(time, 0, data, keyByte.length, time.length);

        return data;
    }

    public static byte[] getTimeRSA() {

        // Converts milliseconds to whole seconds; for example 5,999 ms gives 5. Integer.valueOf
        // throws NumberFormatException once the seconds pass Integer.MAX_VALUE.
        String s = String.valueOf(new Date().getTime());
        Long valueOfTime = Long.valueOf(s);
        Long realTime = valueOfTime / 1000;

        String finalTime = String.valueOf(realTime);
        Integer mValueOfTime = Integer.valueOf(finalTime);

        return ByteConvertUtil.IntToByte2(mValueOfTime);
    }

    public String MaoData() {
        Date date = new Date();

        // Uses the yyyyMMdd pattern in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        return sdf.format(date);
    }

    @Override
    public void subscribe(int id) {

    }
}
