/*
 * Sends signed requests for the QR-scan, payment-signing and payment-channel endpoints through
 * NetWorkManager.single. Each public method follows the same path: it puts its arguments into a
 * sorted map, stores that map as the data of the RequestBaseBean it was given, sets the bean's
 * sign with SignUtils.createSign, and then calls the matching network method inside
 * launchOnlyresult. The caller gets results and errors only through the onSuccess and onFailed
 * callbacks. The caller's bean is changed in place, so after a call its data and sign belong to
 * that call.
 */
package com.zd.xaqrsdk.vm

import com.zd.xaqrsdk.base.BaseViewModel
import com.zd.xaqrsdk.function.SignUtils
import com.zd.xaqrsdk.net.NetWorkManager
import com.zd.xaqrsdk.net.bean.RequestBaseBean
import com.zd.xaqrsdk.network.ResponseThrowable

/**
 * Holds no state of its own; every method writes only to the bean it is given.
 */
class WebViewModel : BaseViewModel() {
    /**
     * 自营获取扫一扫二维码接口
     */
    fun getSelfOnlineQrCode(
        requestBaseBean: RequestBaseBean,
        issureCode: String,
        codePlatform: String,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            // sortedMapOf gives a map ordered by key, so the data keys come out in the same order
            // whatever order they are put in.
            val mData = sortedMapOf<String, Any>()
            mData["issureCode"] = issureCode
            mData["codePlatform"] = codePlatform
            requestBaseBean.data = mData
            // The sign is computed only after data is assigned, so createSign sees this call's
            // parameters and not whatever the bean held before.
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.getSelfOnlineQrCode(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }

    /**
     * 开通扫一扫功能
     */
    fun openQrCode(
        requestBaseBean: RequestBaseBean,
        cardType: String,
        issureCode: String,
        codePlatform: String,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            val mData = sortedMapOf<String, Any>()
            // The keys are put in as cardType, issureCode, codePlatform, but they iterate as
            // cardType, codePlatform, issureCode.
            mData["cardType"] = cardType
            mData["issureCode"] = issureCode
            mData["codePlatform"] = codePlatform
            requestBaseBean.data = mData
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.openQrCode(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }

    /**
     * 签约
     */
    fun paySign(
        requestBaseBean: RequestBaseBean,
        channelId: String,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            val mData = sortedMapOf<String, Any>()
            mData["channelId"] = channelId
            requestBaseBean.data = mData
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.paySign(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }

    /**
     * 获取签约信息
     */
    fun getPayChannel(
        requestBaseBean: RequestBaseBean,
        payType: Int,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            val mData = sortedMapOf<String, Any>()
            // payType goes in as an Int, which is why the map's values are typed Any.
            mData["payType"] = payType
            requestBaseBean.data = mData
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.getPayChannel(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }

    /**
     * 解约扫一扫续费功能
     */
    fun payRelease(
        requestBaseBean: RequestBaseBean,
        channelId: String,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            val mData = sortedMapOf<String, Any>()
            mData["channelId"] = channelId
            requestBaseBean.data = mData
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.payRelease(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }

    /**
     * 微信支付结果回调
     */
    fun wxPayResultNotice(
        requestBaseBean: RequestBaseBean,
        onSuccess: (result: Any?) -> Unit,
        onFailed: (error: ResponseThrowable) -> Unit
    ) {
        launchOnlyresult({
            // The map stays empty, but assigning it still replaces any data left on the bean by an
            // earlier call before signing.
            val mData = sortedMapOf<String, Any>()
            requestBaseBean.data = mData
            requestBaseBean.sign = SignUtils.createSign(requestBaseBean)
            NetWorkManager.single.wxPayResultNotice(requestBaseBean)
        }, onSuccess, onFailed, {}, false)
    }
}
