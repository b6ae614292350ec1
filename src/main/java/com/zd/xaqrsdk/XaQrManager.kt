/*
 * Holds one process-wide entry point that keeps a context, a debug flag and a single shared
 * RequestBaseBean, then passes each API call to a new WebViewModel along with that bean. Success
 * results reach the caller's callback as Gson JSON text, or an empty string when null, and
 * failures are passed to onFailed unchanged. Call setUserInfo and setToken before the request
 * methods so the shared bean carries those values.
 */
package com.zd.xaqrsdk

import android.content.Context
import com.google.gson.Gson
import com.zd.xaqrsdk.function.RequestCallBack
import com.zd.xaqrsdk.net.bean.RequestBaseBean
import com.zd.xaqrsdk.net.common.Constant
import com.zd.xaqrsdk.vm.WebViewModel

class XaQrManager {

    companion object {
        /**
         * Created on first read of instance and reused after that.
         */
        private var mInstance: XaQrManager? = null
        /**
         * Stays null until init runs, and is shared by every instance because it lives in the
         * companion.
         */
        var mContext: Context? = null

        /**
         * One bean is shared by every request and every instance. setUserInfo and setToken change
         * it in place, so each later request sends the latest values.
         */
        val requestBaseBean: RequestBaseBean =
            RequestBaseBean()



        val instance: XaQrManager?
            get() {
                // Locking on the class object lets only one of several racing first callers create
                // the instance.
                synchronized(XaQrManager::class.java) {
                    if (mInstance == null) {
                        mInstance = XaQrManager()
                    }
                }
                return mInstance
            }
    }

    fun init(context: Context) {
        mContext = context
    }

    fun setDebugMode(isDebug: Boolean) {
        // Sets a global flag, so the change affects every instance.
        Constant.IS_DEBUG = isDebug
    }

    /**
     * 设置用户信息
     * @param userId 用户ID
     * @param phone 手机号
     * @param merchantId 商户号
     */
    fun setUserInfo(userId:String, phone:String, merchantId:String){
        // Changes the bean field by field with no lock, so a request running at the same time can
        // see a mix of old and new values.
        requestBaseBean.userId = userId
        requestBaseBean.phone = phone
        requestBaseBean.merchantId = merchantId
    }

    /**
     * 设置token
     * @param token token
     */
    fun setToken(token:String){
        requestBaseBean.token = token
    }


    /**
     * 获取二维码信息
     * @param issureCode 接口版本号
     * @param codePlatform 版本号
     * @param requestCallback 回调
     */
    fun getSelfOnlineQrCode(
        issureCode: String,
        codePlatform: String,
        requestCallback: RequestCallBack.GetSelfOnlineQrCodeCallback?
    ) {
        // A fresh WebViewModel is built for each call. A null result becomes "" and any other
        // result becomes JSON. With a null callback, both outcomes are silently dropped.
        WebViewModel().getSelfOnlineQrCode(requestBaseBean, issureCode, codePlatform, {resultData -> requestCallback?.onSuccess(if (resultData == null) "" else Gson().toJson(resultData))}, {responseThrowable -> requestCallback?.onFailed(responseThrowable) })

    }

    /**
     * 开通二维码
     * @param cardType 卡类型
     * @param issureCode 接口版本号
     * @param codePlatform 版本号
     * @param requestCallback 回调
     */
    fun openQrCode(
        cardType: String,
        issureCode: String,
        codePlatform: String,
        requestCallback: RequestCallBack.OpenQrCodeCallback?
    ) {
        // Uses the same bean and JSON-or-empty conversion as getSelfOnlineQrCode.
        WebViewModel().openQrCode(requestBaseBean, cardType, issureCode, codePlatform, {resultBean -> requestCallback?.onSuccess(if (resultBean == null) "" else Gson().toJson(resultBean))}, { responseThrowable -> requestCallback?.onFailed(responseThrowable) })

    }

    /**
     * 免密支付签约
     * @param channelId 通道id
     * @param requestCallback 签约回调
     */
     fun paySign(channelId: String, requestCallback: RequestCallBack.PaySignCallback?) {
        // Only the shared bean and channelId are sent.
        WebViewModel().paySign(requestBaseBean, channelId, {resultBean -> requestCallback?.onSuccess(if (resultBean == null) "" else Gson().toJson(resultBean))}, { responseThrowable -> requestCallback?.onFailed(responseThrowable)})
    }

    /**
     * 免密支付签约信息获取
     */
     fun getPayChannel(payType: Int, requestCallback: RequestCallBack.GetPayChannelCallback?) {
        // payType is passed through as given.
        WebViewModel().getPayChannel(requestBaseBean, payType, {resultData -> requestCallback?.onSuccess(if (resultData == null) "" else Gson().toJson(resultData))}, { responseThrowable -> requestCallback?.onFailed(responseThrowable) })
    }

    /**
     * 免密支付解约
     * @param channelId 通道id
     */
     fun payRelease(channelId: String, requestCallback: RequestCallBack.PayReleaseCallback?) {
        // Uses the same result conversion as paySign.
        WebViewModel().payRelease(requestBaseBean, channelId, {resultData -> requestCallback?.onSuccess(if (resultData == null) "" else Gson().toJson(resultData))}, {responseThrowable -> requestCallback?.onFailed(responseThrowable)})
    }

    /**
     * 微信免密支付结果通知
     * @param requestCallback 回调
     */
     fun wxPayResultNotice(requestCallback: RequestCallBack.WPayResultNoticeCallback?) {
        // Sends nothing beyond the shared bean.
        WebViewModel().wxPayResultNotice(requestBaseBean, {resultData -> requestCallback?.onSuccess(if (resultData == null) "" else Gson().toJson(resultData))}, { responseThrowable -> requestCallback?.onFailed(responseThrowable) })
    }
}
