/*
 * Declares the Retrofit endpoints of the QR and payment service. Each one is a POST that sends a
 * RequestBaseBean as its body and suspends until the answer converts to BaseBean<Any>.
 */
package com.zd.xaqrsdk.net.api

import com.zd.xaqrsdk.base.BaseBean
import com.zd.xaqrsdk.net.bean.RequestBaseBean
import retrofit2.http.Body
import retrofit2.http.POST

interface TransitService {
    /**
     * Each path has no leading slash, so Retrofit resolves it against the client's base URL,
     * including any path that URL has.
     */
    @POST("qrcode/getSelfOnlineQrCode")
    suspend fun getSelfOnlineQrCode(@Body body: RequestBaseBean): BaseBean<Any>

    @POST("qrcode/openQrCode")
    suspend fun openQrCode(@Body body: RequestBaseBean): BaseBean<Any>

    @POST("pay/paySign")
    suspend fun paySign(@Body body: RequestBaseBean): BaseBean<Any>

    @POST("pay/getPayChannel")
    suspend fun getPayChannel(@Body body: RequestBaseBean): BaseBean<Any>

    @POST("pay/payRelease")
    suspend fun payRelease(@Body body: RequestBaseBean): BaseBean<Any>

    @POST("pay/wxPayResultNotice")
    suspend fun wxPayResultNotice(@Body body: RequestBaseBean): BaseBean<Any>
}
