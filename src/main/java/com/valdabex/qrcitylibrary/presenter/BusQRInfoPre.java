/*
 * Builds the signed payment QR payload for a bus ride and hands it to QRBitmapBusCallBack as a
 * JSON string. The usual path starts at payChannelList (id 1); if a channel has signState "1",
 * getQRInfo (id 0) is sent. That reply's hex QR info gets the current time appended, is SM2-signed
 * with two keys recovered by getKey, and is joined with its signature by splitByte. setContext
 * must be called first, because both requests read the session token through the stored Context.
 * Results, failures included, reach the callback through back.
 */
package com.valdabex.qrcitylibrary.presenter;

import android.content.Context;
import android.util.Log;

import com.valdabex.qrcitylibrary.SharePreferencesUtils;
import com.valdabex.qrcitylibrary.base.BaseHttpResult;
import com.valdabex.qrcitylibrary.base.BasePresenter;
import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.base.Configure;
import com.valdabex.qrcitylibrary.bean.AllPayInfoObject;
import com.valdabex.qrcitylibrary.bean.ERWeiMaObject;
import com.valdabex.qrcitylibrary.bean.PayChannelListBean;
import com.valdabex.qrcitylibrary.bean.QRBirmap;
import com.valdabex.qrcitylibrary.callback.QRBitmapBusCallBack;
import com.valdabex.qrcitylibrary.net.Base64;
import com.valdabex.qrcitylibrary.net.RSAUtils;
import com.valdabex.qrcitylibrary.net.Signature;
import com.valdabex.qrcitylibrary.qrcode.ByteConvertUtil;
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

public class BusQRInfoPre extends BasePresenter<QRBitmapBusCallBack, ResponseBody> {

    /**
     * Used only to read the stored session token; it stays null until setContext runs.
     */
    private Context context;

    public BusQRInfoPre(QRBitmapBusCallBack baseView) {
        super(baseView);
    }

    public void setContext(Context context) {
        this.context = context;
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
        // The id given to sendHttp picks the handler; any other id is ignored.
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
        // The handled error message takes the code slot, and the QR payload is null.
        back(errorMsg, null, "网络连接失败");
        destory();
    }

    public void getQRInfo() {
        BaseReqDate req = new BaseReqDate();
        // Reads the stored session under the key "toke"; the request is signed and sent even if
        // signing throws.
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
            // The time bytes are added before signing, so the signature covers both the QR info
            // and the timestamp.
            byte[] arrayOfByte = addTimeKey(erWeiMaObject.getQrInfo());
            // getKey yields null on any failure, and that null is passed on to SM2.Sm2Sign
            // unchanged.
            back("0", splitByte(arrayOfByte, SM2.Sm2Sign(arrayOfByte, getKey(erWeiMaObject.getPubKey()), getKey(erWeiMaObject.getPriKey()))), "成功");
        } else {
            back(erWeiMaObject.getErrorCode(), null, erWeiMaObject.getErrorText());
            destory();
        }
    }

    private void handlePayChannelList(String body) {
        Gson gson = new Gson();
        BaseHttpResult<AllPayInfoObject> baseHttpResult = gson.fromJson(body, new TypeToken<BaseHttpResult<AllPayInfoObject>>() {
        }.getType());
        if (baseHttpResult.getResult().equals("ok")) {
            // A missing or empty list is reported as code "1" without sending a second request.
            if (baseHttpResult.getBizModel().getPayChannelList() == null || baseHttpResult.getBizModel().getPayChannelList().size() == 0) {
                back("1", null, "无已签约支付渠道");
                destory();
            } else {
                boolean isSign = false;
                // Stops at the first channel whose signState is "1"; one signed channel is enough
                // to go on.
                for (PayChannelListBean payChannelListBean : baseHttpResult.getBizModel().getPayChannelList()) {
                    if (payChannelListBean.getSignState().equals("1")) {
                        isSign = true;
                        break;
                    }
                }
                if (isSign) {
                    // destory() is not called here, because the follow-up request with id 0 still
                    // reports back through this presenter.
                    getQRInfo();
                } else {
                    back("1", null, "无已签约支付渠道");
                    destory();
                }
            }
        } else {
            back(baseHttpResult.getResponse().getErrorCode(), null, baseHttpResult.getResponse().getErrorText());
            destory();
        }

    }

    /**
     * Base64-decodes the UTF-8 bytes of s and decrypts them with Configure.public_key; any
     * exception, a null s included, is printed and yields null.
     */
    public byte[] getKey(String s) {
        try {
            return RSAUtils.decryptByPublicKey(Base64.decode(s.getBytes("UTF-8")), Configure.public_key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String splitByte(byte[] data, byte[] signData) {
        // 0x15 separates the data from its signature
        byte[] byteSplit = new byte[]{(byte) 0x15};
        // Example: 6 data bytes and a 64-byte signature give 71 bytes, with the separator at index
        // 6.
        byte[] newByte = new byte[data.length + byteSplit.length + signData.length];
        System.arraycopy(data, 0, newByte, 0, data.length);
        System.arraycopy(byteSplit, 0, newByte, data.length, byteSplit.length);
        System.arraycopy(signData, 0, newByte, data.length + byteSplit.length, signData.length);
        String resultSign = null;
        try {
            // ISO-8859-1 maps each byte 0–255 to exactly one char, so the string holds the
            // original bytes; every Java runtime has this charset, so the catch is not reached in
            // practice.
            resultSign = new String(newByte, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultSign;
    }

    public byte[] addTimeKey(String s) {
        byte[] time = getTimeRSA();
        // s must be hex text; for example "0a1b" decodes to 2 bytes, which are followed by the
        // time bytes from getTimeRSA.
        byte[] keyByte = Hex.decode(s);

        byte[] data = new byte[(keyByte.length + time.length)];

        System.arraycopy(keyByte, 0, data, 0, keyByte.length);
        System.arraycopy(time, 0, data, keyByte.length, time.length);
        return data;
    }

    /**
     * Gives the current Unix time in whole seconds; for example 5,999 ms gives 5. Integer.valueOf
     * throws NumberFormatException once the seconds exceed Integer.MAX_VALUE, and nothing here
     * catches it.
     */
    public static byte[] getTimeRSA() {
        String s = String.valueOf(new Date().getTime());
        Long valueOfTime = Long.valueOf(s);
        Long realTime = valueOfTime / 1000;
        String finalTime = String.valueOf(realTime);
        Integer mValueOfTime = Integer.valueOf(finalTime);
        return ByteConvertUtil.IntToByte2(mValueOfTime);
    }

    /**
     * Formats the current day in the default time zone as a yyyyMMdd string.
     */
    public String MaoData() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    /**
     * result may be null.
     */
    private void back(String resultCode, String result, String errorText) {
        // A default Gson leaves null fields out of the JSON, so a null result is absent rather
        // than written as null.
        QRBirmap qrBirmap = new QRBirmap(resultCode, result, errorText);
        Gson gson = new Gson();
        baseView.QRBitmapResult(gson.toJson(qrBirmap));
    }

    @Override
    public void subscribe(int id) {

    }

}
