/*
 * Gives one lazily created shared instance that forwards each request body to the same-named
 * TransitService call. The service proxy is built from RetrofitClient on first use. Every method
 * suspends and returns the raw BaseBean, leaving isSuccess checks to callers.
 */
package com.zd.xaqrsdk.net

import com.zd.xaqrsdk.base.BaseBean
import com.zd.xaqrsdk.net.api.TransitService
import com.zd.xaqrsdk.net.bean.RequestBaseBean

class NetWorkManager {

    /**
     * Built on the first call to any method, which also creates RetrofitClient's single Retrofit
     * instance if it does not exist yet.
     */
    private val mTransitService by lazy {
        RetrofitClient.instance.create(TransitService::class.java)
    }

    companion object {
        val single: NetWorkManager by lazy { NetWorkManager() }

    }

    suspend fun getSelfOnlineQrCode(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.getSelfOnlineQrCode(body)
    }

    suspend fun openQrCode(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.openQrCode(body)
    }

    suspend fun paySign(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.paySign(body)
    }

    suspend fun getPayChannel(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.getPayChannel(body)
    }

    suspend fun payRelease(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.payRelease(body)
    }

    suspend fun wxPayResultNotice(body: RequestBaseBean): BaseBean<*> {
        return mTransitService.wxPayResultNotice(body)
    }
}
