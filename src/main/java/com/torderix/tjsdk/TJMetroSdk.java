/*
 * Public entry point of the ride SDK: a singleton that turns each app call into a request through
 * the shared QrCodeManager and its repository API. Most request methods follow one pattern. If the
 * AuthSession holds a non-empty user id and token, the method clears the manager's retried flag,
 * builds a parameter map, and sends it encoded and raw. It then subscribes a success/error handler
 * pair that receives results on the Android main thread; otherwise it passes the method name,
 * callback type and arguments to AuthSession.deferCall. initRideSdk and the debug/release setters
 * write static configuration into BaseConfig, DomainConfig and ByteCodec.
 */
package com.torderix.tjsdk;

import app.AuthSession;
import app.DomainConfig;
import app.config.BaseConfig;
import app.network.ByteCodec;
import app.network.QrCodeRepository;
import app.pay.GetAllPayChannelsErrorHandler;
import app.pay.GetAllPayChannelsSuccessHandler;
import app.pay.GetTripRecordDetailErrorHandler;
import app.pay.GetTripRecordDetailSuccessHandler;
import app.pay.GetTripRecordListErrorHandler;
import app.pay.GetTripRecordListSuccessHandler;
import app.pay.InvoiceUrlErrorHandler;
import app.pay.InvoiceUrlObserver;
import app.pay.OpenQrCodeErrorHandler;
import app.pay.OpenQrCodeObserver;
import app.pay.PayChannelListErrorCallback;
import app.pay.PayChannelListSuccessCallback;
import app.pay.QrCodeManager;
import app.pay.QrStatusErrorHandler;
import app.pay.QrStatusObserver;
import app.pay.SetDefaultPayChannelErrorHandler;
import app.pay.SetDefaultPayChannelSuccessHandler;
import app.pay.SignPayChannelErrorHandler;
import app.pay.SignPayChannelSuccessHandler;
import app.pay.TripPayErrorHandler;
import app.pay.TripPayObserver;
import app.pay.UnSignPayChannelErrorHandler;
import app.pay.UnSignPayChannelSuccessHandler;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Extends BaseConfig, whose static flags (mInit, mDebug, mRelease) and context field mContext are
 * written by the setup methods below.
 */
public class TJMetroSdk extends BaseConfig {

    public TJMetroSdk() {
    }

    /**
     * 获取SDK实例
     *
     * @return TJMetroSdk
     */
    public static TJMetroSdk getInstance() {
        // Returns the one instance built by InstanceHolder; the public constructor can still
        // create other instances that share the same static configuration.
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        /**
         * The JVM initializes this holder class only once, on first access, so every getInstance
         * call returns this same object.
         */
        public static final TJMetroSdk instance = new TJMetroSdk();
    }

    /**
     * 获取二维码
     *
     * @param onGetQrCodeCallBack 二维码数据回调
     */
    public void getQrCode(OnGetQrCodeCallBack onGetQrCodeCallBack) {
        ByteCodec.printInfo("getQrCode()");
        // A null logo selects the plain code; getQrCodeWithIcon uses the same path with a bitmap.
        // No session check happens here, so any login handling is left to QrCodeManager.
        QrCodeManager.getInstance().getQrCode(null, onGetQrCodeCallBack);
    }

    /**
     * 开通扫码乘车业务
     *
     * @param onOpenQrCodeBusinessCallBack 开通结果回调
     */
    public void openQrCodeBusiness(OnOpenQrCodeBusinessCallBack onOpenQrCodeBusinessCallBack) {
        ByteCodec.printInfo("openQrCodeBusiness()");
        QrCodeManager manager = QrCodeManager.getInstance();
        // Both the user id and the token must be non-empty; TextUtils.isEmpty treats null and ""
        // alike, so either missing sends the call to the deferred branch.
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            // The flag lives on the singleton manager and is shared by every request, so each new
            // call clears it before its own request is sent.
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // The map is used twice, as the encoded first argument and as the raw body. Any
            // entries must therefore be added before ByteCodec.encode runs, as the methods with
            // parameters do. subscribeOn(io) runs the request off the main thread, and
            // observeOn(mainThread) delivers both handlers on the Android main thread.
            repository.api.openQrCodeBusiness(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OpenQrCodeObserver(manager, onOpenQrCodeBusinessCallBack), new OpenQrCodeErrorHandler(manager, onOpenQrCodeBusinessCallBack));
        } else {
            // With no usable session, no request is sent; the name "openQrCodeBusiness", its
            // callback type and the callback go to AuthSession.deferCall instead.
            AuthSession.InstanceHolder.instance.deferCall("openQrCodeBusiness", OnOpenQrCodeBusinessCallBack.class, onOpenQrCodeBusinessCallBack);
        }
    }

    /**
     * 查询二维码状态
     *
     * @param onQrCodeStatusCallBack 状态回调
     */
    public void queryQrCodeStatus(OnQrCodeStatusCallBack onQrCodeStatusCallBack) {
        ByteCodec.printInfo("queryQrCodeStatus()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // Same request shape as openQrCodeBusiness with an empty parameter map; only the API
            // call and handler pair differ.
            repository.api.queryQrCodeStatus(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new QrStatusObserver(manager, onQrCodeStatusCallBack), new QrStatusErrorHandler(manager, onQrCodeStatusCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("queryQrCodeStatus", OnQrCodeStatusCallBack.class, onQrCodeStatusCallBack);
        }
    }

    /**
     * 获取发票链接
     *
     * @param onGetInvoiceUrlCallBack 发票链接回调
     */
    public void getInvoiceUrl(OnGetInvoiceUrlCallBack onGetInvoiceUrlCallBack) {
        ByteCodec.printInfo("getInvoiceUrl()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // The invoice request carries no parameters, so the encoded value is computed from an
            // empty map.
            repository.api.getInvoiceUrl(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new InvoiceUrlObserver(manager, onGetInvoiceUrlCallBack), new InvoiceUrlErrorHandler(manager, onGetInvoiceUrlCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("getInvoiceUrl", OnGetInvoiceUrlCallBack.class, onGetInvoiceUrlCallBack);
        }
    }

    /**
     * 获取行程记录列表
     *
     * @param page 当前页码
     * @param rows 每页条数
     */
    public void getTripRecordList(Integer page, Integer rows, OnGetTripRecordListCallBack onGetTripRecordListCallBack) {
        ByteCodec.printInfo("getTripRecordList()");
        QrCodeManager manager = QrCodeManager.getInstance();
        // Unboxing the Integer arguments here means page and rows must be non-null; a null value
        // throws NullPointerException before the session is checked.
        int pageIndex = page;
        int pageSize = rows;
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", pageIndex);
            // The page size is sent under the key "limit", not "rows". For example, page 2 with
            // rows 10 gives the map {page=2, limit=10}, which is encoded before sending.
            map.put("limit", pageSize);
            repository.api.getTripRecordList(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GetTripRecordListSuccessHandler(manager, onGetTripRecordListCallBack),
                            new GetTripRecordListErrorHandler(manager, pageIndex, pageSize, onGetTripRecordListCallBack));
        } else {
            // The unboxed values are boxed again so deferCall receives the same argument list as
            // the public signature: page, rows, callback.
            AuthSession.InstanceHolder.instance.deferCall("getTripRecordList", OnGetTripRecordListCallBack.class, Integer.valueOf(pageIndex),
                    Integer.valueOf(pageSize), onGetTripRecordListCallBack);
        }
    }

    /**
     * 获取某次行程记录详情
     *
     * @param travelId
     * @param onGetTripRecordRecordCallBack
     */
    public void getTripRecordDetail(String travelId, OnGetTripRecordRecordCallBack onGetTripRecordRecordCallBack) {
        ByteCodec.printInfo("getTripRecordDetail()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // travelId is put into the map unchecked, so a null or empty id is sent as is and left
            // for the server or handlers to deal with.
            map.put("travelId", travelId);
            repository.api.getTripRecordDetail(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GetTripRecordDetailSuccessHandler(manager, onGetTripRecordRecordCallBack),
                            new GetTripRecordDetailErrorHandler(manager, travelId, onGetTripRecordRecordCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("getTripRecordDetail", OnGetTripRecordRecordCallBack.class, travelId, onGetTripRecordRecordCallBack);
        }
    }

    /**
     * 扣款
     *
     * @param travelId
     */
    public void tripPay(String travelId, OnTripPayResultCallBack onTripPayResultCallBack) {
        ByteCodec.printInfo("tripPay()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // The payment request is keyed only by travelId; the amount is not sent from here.
            map.put("travelId", travelId);
            repository.api.tripPay(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TripPayObserver(manager, onTripPayResultCallBack), new TripPayErrorHandler(manager, travelId, onTripPayResultCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("tripPay", OnTripPayResultCallBack.class, travelId, onTripPayResultCallBack);
        }
    }

    /**
     * 获取支付渠道列表
     */
    public void getPayChannelList(OnGetPayChannelListCallBack onGetPayChannelListCallBack) {
        ByteCodec.printInfo("getPayChannelList()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // The channel-list requests send an empty map; getAllPayChannelList below uses the
            // same shape with its own endpoint and handler pair.
            repository.api.getPayChannelList(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PayChannelListSuccessCallback(manager, onGetPayChannelListCallBack), new PayChannelListErrorCallback(manager, onGetPayChannelListCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("getPayChannelList", OnGetPayChannelListCallBack.class, onGetPayChannelListCallBack);
        }
    }

    public void getAllPayChannelList(OnGetAllPayChannelListCallBack onGetAllPayChannelListCallBack){
        ByteCodec.printInfo("getAllPayChannelList()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            repository.api.getAllPayChannelList(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GetAllPayChannelsSuccessHandler(manager, onGetAllPayChannelListCallBack), new GetAllPayChannelsErrorHandler(manager, onGetAllPayChannelListCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("getAllPayChannelList", OnGetAllPayChannelListCallBack.class, onGetAllPayChannelListCallBack);
        }
    }

    /**
     * 签约支付渠道，仅支持102、103
     *
     * @param payWay           支付方式
     * @param returnUrl        签约完成跳转url
     * @param onSignPayChannelResultCallBack
     */
    public void signPayChannel(String payWay, String returnUrl, OnSignPayChannelResultCallBack onSignPayChannelResultCallBack) {
        ByteCodec.printInfo("signPayChannel()");
        QrCodeManager manager = QrCodeManager.getInstance();
        // Only "102" and "103" pass; any other value, including null, skips the session check and
        // fails at once. The string equals call avoids dereferencing payWay.
        if ("102".equals(payWay) || "103".equals(payWay)) {
            if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
                manager.retried = false;
                QrCodeRepository repository = manager.repository;
                HashMap<String, Object> map = new HashMap<>();
                map.put("payWay", payWay);
                // returnUrl is sent unchecked along with payWay; for example payWay "102" yields
                // {payWay=102, returnUrl=...}.
                map.put("returnUrl", returnUrl);
                repository.api.signPayChannel(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SignPayChannelSuccessHandler(manager, onSignPayChannelResultCallBack, payWay),
                                new SignPayChannelErrorHandler(manager, payWay, returnUrl, onSignPayChannelResultCallBack));
            } else {
                AuthSession.InstanceHolder.instance.deferCall("signPayChannel", OnSignPayChannelResultCallBack.class, payWay, returnUrl, onSignPayChannelResultCallBack);
            }
        } else {
            // This error is reported synchronously on the caller's thread, with code "30001", and
            // is not routed through RxJava.
            onSignPayChannelResultCallBack.error("30001", "当前支付方式不支持，请更新APP");
        }
    }

    /**
     * 解约支付渠道
     *
     * @param payWay           支付方式
     * @param pwId
     * @param onUnSignPayChannelResultCallBack
     */
    public void unSignPayChannel(String payWay, String pwId, OnUnSignPayChannelResultCallBack onUnSignPayChannelResultCallBack) {
        ByteCodec.printInfo("unSignPayChannel()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // Both payWay and pwId are sent; unlike signPayChannel, payWay is not restricted to
            // particular values here.
            map.put("payWay", payWay);
            map.put("pwId", pwId);
            repository.api.unSignPayChannel(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnSignPayChannelSuccessHandler(manager, onUnSignPayChannelResultCallBack),
                            new UnSignPayChannelErrorHandler(manager, payWay, pwId, onUnSignPayChannelResultCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("unSignPayChannel", OnUnSignPayChannelResultCallBack.class, payWay, pwId, onUnSignPayChannelResultCallBack);
        }
    }

    /**
     * 设置默认支付渠道
     *
     * @param pwId
     * @param onSetDefaultPayChannelResultCallBack
     */
    public void setDefaultPayChannel(String pwId, OnSetDefaultPayChannelResultCallBack onSetDefaultPayChannelResultCallBack) {
        ByteCodec.printInfo("setDefaultPayChannel()");
        QrCodeManager manager = QrCodeManager.getInstance();
        if (!TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getUserId()) && !TextUtils.isEmpty(AuthSession.InstanceHolder.instance.getToken())) {
            manager.retried = false;
            QrCodeRepository repository = manager.repository;
            HashMap<String, Object> map = new HashMap<>();
            // Only the channel id pwId identifies the channel to make default.
            map.put("pwId", pwId);
            repository.api.setDefaultPayChannel(ByteCodec.encode(map), map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SetDefaultPayChannelSuccessHandler(manager, onSetDefaultPayChannelResultCallBack),
                            new SetDefaultPayChannelErrorHandler(manager, pwId, onSetDefaultPayChannelResultCallBack));
        } else {
            AuthSession.InstanceHolder.instance.deferCall("setDefaultPayChannel", OnSetDefaultPayChannelResultCallBack.class, pwId, onSetDefaultPayChannelResultCallBack);
        }
    }

    /**
     * 注册用户信息更新回调
     *
     * @param updateUserInfoCallBack 不可为空
     */
    public void registerUpdateUserInfoCallBack(OnUpdateUserInfoCallBack updateUserInfoCallBack) {
        AuthSession session = AuthSession.InstanceHolder.instance;
        // A null callback is rejected with IllegalArgumentException, so the session never stores
        // null through this method.
        if (updateUserInfoCallBack == null) {
            throw new IllegalArgumentException("OnUpdateUserInfoCallBack is null...");
        }
        // Assignment replaces any previously registered callback; only one listener is held at a
        // time.
        session.updateUserInfoCallBack = updateUserInfoCallBack;
    }

    /**
     * 用户登出后，需要清除sdk内部缓存的用户信息
     */
    public void cleanUserInfo() {
        ByteCodec.printInfo("cleanUserInfo()");
        // Delegates to the session's clear, after which the request methods above take the
        // deferred branch until both user id and token are non-empty again.
        AuthSession.InstanceHolder.instance.clear();
    }

    /**
     * 微信签约成功后调用此方法，通知签约结果
     */
    public void weChatPaySignSuccess() {
        ByteCodec.printInfo("weChatPaySignSuccess()");
        // signPayCallback is read from the manager; if it is null the notification is dropped
        // silently, and success() is called with no arguments.
        if (QrCodeManager.getInstance().signPayCallback != null) {
            QrCodeManager.getInstance().signPayCallback.success();
        }
    }

    /**
     * 初始化TJSDK
     *
     * @param context
     * @param appid
     * @param platPublicKey
     * @return boolean 是否成功
     */
    public boolean initRideSdk(Application context, String appid, String platPublicKey) {
        //打印SDK版本
        ByteCodec.print("sample-sdk-version-1.0.1.15");
        boolean initRideSdkResult = true;
        // The context is stored before validation, so even a failed call overwrites mContext,
        // possibly with null.
        mContext = context;
        // Checks run in order, and only the first failure is logged. For example, a valid context
        // with an empty appid logs the appId message, stores nothing, skips requestAuthCode and
        // returns false.
        if (mContext == null) {
            ByteCodec.print("initRideSdk-->初始化失败:context为空");
            initRideSdkResult = false;
        } else if (TextUtils.isEmpty(appid)) {
            ByteCodec.print("initRideSdk-->初始化失败:appId为空");
            initRideSdkResult = false;
        } else if (TextUtils.isEmpty(platPublicKey)) {
            ByteCodec.print("initRideSdk-->初始化失败:platPublicKey为空");
            initRideSdkResult = false;
        } else {
            if (appid != null) {
                if (TJMetroSdk.getInstance().getContext() != null) {
                    // Both values go to the "tjsdk_sdk" store, under the keys "APPID" and
                    // "APPPUBLICKEY", and only when getContext returns non-null.
                    ByteCodec.putString(TJMetroSdk.getInstance().getContext(), "tjsdk_sdk", "APPID", appid);
                }
            }
            if (platPublicKey != null) {
                if (TJMetroSdk.getInstance().getContext() != null) {
                    ByteCodec.putString(TJMetroSdk.getInstance().getContext(), "tjsdk_sdk", "APPPUBLICKEY", platPublicKey);
                }
            }
            // The auth code request starts only after both values are stored, and only on the
            // fully valid path.
            QrCodeManager.getInstance().requestAuthCode();
        }
        // mInit mirrors this call's result, so a later failed call resets it to false even after
        // an earlier success.
        BaseConfig.mInit = initRideSdkResult;
        return initRideSdkResult;
    }

    public void setDebug(boolean debug) {
        // Sets both the config flag and ByteCodec's own logging flag, so the two stay in step.
        BaseConfig.mDebug = debug;
        ByteCodec.debug = debug;
    }

    public void setDebugDomain(String domain) {
        // Stored in a static field, so the domain is global to the process and applies to every
        // instance.
        DomainConfig.debugDomain = domain;
    }

    public void setRelease(boolean release) {
        BaseConfig.mRelease = release;
    }

    public void setReleaseDomain(String domain) {
        // Like setDebugDomain, this only stores the domain; setRelease chooses the mode separately
        // through BaseConfig.mRelease.
        DomainConfig.releaseDomain = domain;
    }


    /**
     * 获取带图标的二维码
     *
     * @param logo                   logo
     * @param onGetQrCodeCallBack    二维码数据回调
     */
    public void getQrCodeWithIcon(Bitmap logo, OnGetQrCodeCallBack onGetQrCodeCallBack) {
        ByteCodec.printInfo("getQrCodeWithIcon()");
        // The bitmap is passed straight to QrCodeManager.getQrCode; a null logo makes this call
        // the same as getQrCode.
        QrCodeManager.getInstance().getQrCode(logo, onGetQrCodeCallBack);
    }

}
