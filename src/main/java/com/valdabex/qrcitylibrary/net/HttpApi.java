/*
 * Declares the Retrofit endpoints of the joint-way open API. Each endpoint is a POST whose path is
 * resolved against the base URL chosen in HttpUtil. Request beans are sent as the JSON body by the
 * Gson converter. Every call returns the raw ResponseBody as an Observable, which
 * HttpUtil.sendHttp subscribes to, so parsing is left to the caller.
 */
package com.valdabex.qrcitylibrary.net;

import com.valdabex.qrcitylibrary.base.BaseReqDate;
import com.valdabex.qrcitylibrary.bean.BusIdPayReq;
import com.valdabex.qrcitylibrary.bean.ByBusDataReq;
import com.valdabex.qrcitylibrary.bean.UpdateInfoReq;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HttpApi {

    @POST("openApi/jointWay/allPayChannelList")
    Observable<ResponseBody> allPayChannelList(@Body BaseReqDate data);

    @POST("openApi/jointWay/getQrCode")
    Observable<ResponseBody> getQRInfo(@Body BaseReqDate data);

    @POST("openApi/jointWay/payChannelList")
    Observable<ResponseBody> payChannelList(@Body BaseReqDate data);

    @POST("openApi/jointWay/setPayChannel")
    Observable<ResponseBody> setPayChannel(@Body UpdateInfoReq data);

    @POST("openApi/jointWay/tripRecordList")
    Observable<ResponseBody> tripRecordList(@Body ByBusDataReq data);

    @POST("openApi/jointWay/tripPay")
    Observable<ResponseBody> tripPay(@Body BusIdPayReq data);

    @POST("openApi/jointWay/signPayChannel")
    Observable<ResponseBody> signPayChannel(@Body UpdateInfoReq data);

    @POST("openApi/jointWay/unsignPayChannel")
    Observable<ResponseBody> unsignPayChannel(@Body UpdateInfoReq data);
}
