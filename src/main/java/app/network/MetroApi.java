/*
 * Declares the Retrofit service for the metro SDK backend. Every call is a POST to a path under
 * tj-metro-sdk-app/api that takes a header map and a body map and returns an RxJava Observable of
 * BaseResponseEntity. NetworkClient turns this interface into a working implementation, so each
 * request passes through SignVerifyInterceptor and its body map is serialized by
 * JsonRequestBodyConverter. The declared return type is the Type that JsonResponseBodyConverter
 * passes to fastjson, so each type argument decides how that call's result data is parsed.
 */
package app.network;

import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.PayChannelEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;
import com.torderix.tjsdk.entity.QrCodeBusinessStateEntity;
import com.torderix.tjsdk.entity.SignPayChannelEntity;
import com.torderix.tjsdk.entity.TripDetailEntity;
import com.torderix.tjsdk.entity.TripEntity;
import com.torderix.tjsdk.entity.TripValidateResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL chosen in
 * NetworkClient. A leading slash would drop any path segment of that base URL.
 */
public interface MetroApi {
    //查询二维码业务状态
    @POST("tj-metro-sdk-app/api/forward/qrCode/queryQrCodeBusinessState")
    Observable<BaseResponseEntity<QrCodeBusinessStateEntity>> queryQrCodeStatus(@HeaderMap Map<String, String> headers,
                                                                   @Body Map<String, Object> params);

    //二维码码卡开通接口
    @POST("tj-metro-sdk-app/api/forward/qrCode/openQrCodeBusiness")
    Observable<BaseResponseEntity> openQrCodeBusiness(@HeaderMap Map<String, String> headers,
                                                      @Body Map<String, Object> params);


    //开通支付渠道接口
    @POST("tj-metro-sdk-app/api/forward/payWay/signAgreement")
    Observable<BaseResponseEntity<SignPayChannelEntity>> signPayChannel(@HeaderMap Map<String, String> headers,
                                                                       @Body Map<String, Object> params);

    /**
     * As with every method here, nothing is sent until the returned Observable is subscribed,
     * because the RxJava2 call adapter creates cold Observables.
     */
    @POST("tj-metro-sdk-app/api/forward/qrCode/getQrCode")
    Observable<BaseResponseEntity<QRCodeDataEntity>> getQrCodeAuth(@HeaderMap Map<String, String> headers,
                                                               @Body Map<String, Object> params);

    @POST("tj-metro-sdk-app/api/forward/qrCode/checkValid")
    Observable<BaseResponseEntity<TripValidateResult>> validateTrip(@HeaderMap Map<String, String> headers,
                                                                        @Body Map<String, Object> params);

    //修改支付渠道顺序接口
    @POST("tj-metro-sdk-app/api/forward/payWay/changePayWayOrder")
    Observable<BaseResponseEntity> setDefaultPayChannel(@HeaderMap Map<String, String> headers,
                                                     @Body Map<String, Object> params);

    //获取发票链接
    @POST("tj-metro-sdk-app/api/h5Url/getInvoiceUrl")
    Observable<BaseResponseEntity<String>> getInvoiceUrl(@HeaderMap Map<String, String> headers,
                                               @Body Map<String, Object> params);

    //获取支付渠道列表
    @POST("tj-metro-sdk-app/api/forward/payWay/listPayWay")
    Observable<BaseResponseEntity<List<PayChannelEntity>>> getPayChannelList(@HeaderMap Map<String, String> headers,
                                                                       @Body Map<String, Object> params);

    //取消支付渠道协议
    @POST("tj-metro-sdk-app/api/forward/payWay/unsignAgreement")
    Observable<BaseResponseEntity> unSignPayChannel(@HeaderMap Map<String, String> headers,
                                                   @Body Map<String, Object> params);

    @POST("tj-metro-sdk-app/api/forward/travel/listTravel")
    Observable<BaseResponseEntity<List<TripEntity>>> getTripRecordList(@HeaderMap Map<String, String> headers,
                                                                 @Body Map<String, Object> params);

    @POST("tj-metro-sdk-app/api/forward/travel/anewPay")
    Observable<BaseResponseEntity> tripPay(@HeaderMap Map<String, String> headers,
                                           @Body Map<String, Object> params);

    /**
     * This declares the same type that GetAllPayChannelsSuccessHandler casts to. If one changes
     * without the other, that handler's unchecked cast hands the callback mismatched data.
     */
    @POST("tj-metro-sdk-app/api/forward/payWay/listUsableSignPayWay")
    Observable<BaseResponseEntity<List<PayChannelEntity>>> getAllPayChannelList(@HeaderMap Map<String, String> headers,
                                                                                 @Body Map<String, Object> params);

    /**
     * TripDetailEntity here must match the cast in GetTripRecordDetailSuccessHandler, and
     * List<TripEntity> in getTripRecordList must match GetTripRecordListSuccessHandler.
     */
    @POST("tj-metro-sdk-app/api/forward/travel/getTravel")
    Observable<BaseResponseEntity<TripDetailEntity>> getTripRecordDetail(@HeaderMap Map<String, String> headers,
                                                                     @Body Map<String, Object> params);

}
