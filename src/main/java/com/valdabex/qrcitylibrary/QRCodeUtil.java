/*
 * Singleton entry point that callers use to store a session token and to start each payment,
 * sign-up, QR code and trip request. Every request method builds a request object that carries the
 * token from shared preferences and hands it to a new presenter together with the caller's
 * callback. Results reach the caller only through that callback. init must run first, because the
 * token is read and written through the stored application, which stays null until then. The
 * identity values set by init live in public static fields, so every part of the program sees the
 * same values.
 */
package com.valdabex.qrcitylibrary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.bean.BusIdPayReq;
import com.valdabex.qrcitylibrary.bean.ByBusDataReq;
import com.valdabex.qrcitylibrary.bean.UpdateInfoReq;
import com.valdabex.qrcitylibrary.callback.IDPayCallBack;
import com.valdabex.qrcitylibrary.callback.OnSignPayCallBack;
import com.valdabex.qrcitylibrary.callback.PayInfoCallBack;
import com.valdabex.qrcitylibrary.callback.QRBitmapBusCallBack;
import com.valdabex.qrcitylibrary.callback.QRBitmapCallBack;
import com.valdabex.qrcitylibrary.callback.QueryBusDataCallBack;
import com.valdabex.qrcitylibrary.callback.SignPayInfoCallBack;
import com.valdabex.qrcitylibrary.callback.UnsignCallBack;
import com.valdabex.qrcitylibrary.callback.UpdatePayInfoCallBack;
import com.valdabex.qrcitylibrary.presenter.BusPayPre;
import com.valdabex.qrcitylibrary.presenter.BusQRInfoPre;
import com.valdabex.qrcitylibrary.presenter.ByBusPre;
import com.valdabex.qrcitylibrary.presenter.PayChannelPre;
import com.valdabex.qrcitylibrary.presenter.PayInfoPre;
import com.valdabex.qrcitylibrary.presenter.QRInfoPre;
import com.valdabex.qrcitylibrary.presenter.SignPayChannelPre;
import com.valdabex.qrcitylibrary.presenter.SignPayInfoPre;
import com.valdabex.qrcitylibrary.presenter.UnsignPayPre;

/**
 * @description: 二维码核心类 支付方式查询 与 支持方式签约 及解约
 */
public class QRCodeUtil {
    /**
     * Stays null until init runs; every token read or write passes it to SharePreferencesUtils as
     * the context.
     */
    private Application application;
    /**
     * Holds 2 until init replaces it with the caller's app type.
     */
    public static int type = 2;
    public static String appid;
    public static String androidId;
    public static String channel;
    public static String appversion;

    /**
     * The JVM initializes this holder class only on the first getInstance call, so INSTANCE is
     * created lazily and only once, even when threads race.
     */
    private static class SingletonHolder {
        private static final QRCodeUtil INSTANCE = new QRCodeUtil();
    }

    public static QRCodeUtil getInstance() {
        return QRCodeUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Calling this again overwrites the application and every static field, so the last call
     * decides the values for all later requests.
     */
    public void init(String appid1,Application application, int AppType, String androidId1, String channel1,String appversion1) {
        this.application = application;
        appid =appid1;
        type = AppType;
        androidId = androidId1;
        channel = channel1;
        appversion = appversion1;
    }
    /**
     * 储存用户信息
     * @param token
     */
    public void setUserInfo(String token) {
        // Saves under key "toke" in the COM_CODE_LOAD file, which is the same key every request
        // method reads back.
        SharePreferencesUtils.saveToken(application, "toke", token);
    }
    /**
     * 清除用户信息
     */
    public void clearUserInfo() {
        // Writes a single space instead of removing the key, so readToken returns " " afterwards
        // and later requests send " " as the session.
        SharePreferencesUtils.saveToken(application, "toke", " ");
    }


    /**
     * 获取支付方式信息
     * @param callBack
     */
    public void getAllPayInfo(PayInfoCallBack callBack) {
        // The token is read again on every call, so a token saved through setUserInfo applies to
        // the next request without any other step.
        BaseReqDate baseReqDate = new BaseReqDate();
        baseReqDate.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        new PayInfoPre(callBack).allPayChannelList(baseReqDate);
    }

    /**
     * 获取已经签约的支付方式
     * @param callBack
     */
    public void getSignPayInfo(SignPayInfoCallBack callBack) {
        BaseReqDate baseReqDate = new BaseReqDate();
        baseReqDate.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        new SignPayInfoPre(callBack).payChannelList(baseReqDate);
    }
    /**
     * 设置默认支付方式
     * @param pid
     * @param callBack
     */
    public void setPayChannel(String pid, UpdatePayInfoCallBack callBack) {
        UpdateInfoReq updateInfoReq = new UpdateInfoReq();
        updateInfoReq.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        // The caller's pid travels to the server as the pwId field.
        updateInfoReq.setPwId(pid);
        new PayChannelPre(callBack).setPayChannel(updateInfoReq);
    }
    /**
     * 签约支付方式
     * @param activity
     * @param pid
     * @param callBack
     */
    public void SignPayChannel(Activity activity,String pid, String scheme,OnSignPayCallBack callBack) {
        UpdateInfoReq updateInfoReq = new UpdateInfoReq();
        updateInfoReq.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        updateInfoReq.setPwId(pid);
        // The scheme goes into the presenter's constructor, and the activity is set before the
        // sign-up request is sent.
        SignPayChannelPre it = new SignPayChannelPre(callBack,scheme);
        it.setActivity(activity);
        it.SignPayChannel(updateInfoReq);
    }

    /**
     * 解除支付方式
     * @param pid
     * @param callBack
     */
    public void unsignPayChannel(String pid, UnsignCallBack callBack) {
        UpdateInfoReq updateInfoReq = new UpdateInfoReq();
        updateInfoReq.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        updateInfoReq.setPwId(pid);
        new UnsignPayPre(callBack).unsignPayChannel(updateInfoReq);
    }

    /**
     * 获取城市二维码信息
     * @param callBack
     */
    public void getQRBitmap(QRBitmapCallBack callBack) {
        // No token is put on this request; the presenter gets only the application as its context.
        QRInfoPre qrInfoPre = new QRInfoPre(callBack);
        qrInfoPre.setContext(application);
        qrInfoPre.payChannelList();
    }
    /**
     * 获取公交码信息
     * @param callBack
     */
    public void getBusQRInfo(QRBitmapBusCallBack callBack) {
        BusQRInfoPre qrInfoPre = new BusQRInfoPre(callBack);
        qrInfoPre.setContext(application);
        qrInfoPre.payChannelList();
    }

    /**
     * 获取乘车记录
     * @param callBack
     */
    public void getByBusData(String page,String pagesize,QueryBusDataCallBack callBack) {
        ByBusDataReq qrInfoPre = new ByBusDataReq();
        qrInfoPre.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        // Paging is sent only when both values are non-empty. For example, page "1" with pagesize
        // "" sets neither, and the request keeps whatever defaults ByBusDataReq holds.
        if(!TextUtils.isEmpty(page)&&!TextUtils.isEmpty(pagesize)){
            qrInfoPre.setPageNum(page);
            qrInfoPre.setPageSize(pagesize);
        }
        new ByBusPre(callBack).tripRecordList(qrInfoPre);
    }
    /**
     * 行程付款
     * @param callBack
     */
    public void tripPay(String id,IDPayCallBack callBack) {
        BusIdPayReq payReq = new BusIdPayReq();
        payReq.setUsersession(SharePreferencesUtils.readToken(application,"toke"));
        // The caller's trip id is sent as the travelId of the trip to pay.
        payReq.setTravelId(id);
        new BusPayPre(callBack).tripPay(payReq);
    }
}
