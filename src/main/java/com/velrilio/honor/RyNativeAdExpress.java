/*
 * Requests picture-text ads for a placement with render type 0 and an optional width and height,
 * then wraps each returned ad in RyExpressAdData. loadAd clears the inherited nativeAdDataList,
 * builds the slot from the ad_key_width and ad_key_height options, and starts the SDK request. The
 * asynchronous listener fills the list and reports it, or an error, through the inherited
 * listener. Every reporting path first checks listener for null, so with no listener set, results
 * and failures are dropped.
 */
package com.velrilio.honor;

import android.content.Context;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.feed.PictureTextAdLoadListener;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.picturetextad.PictureTextAdLoad;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class RyNativeAdExpress extends HonorNativeAd {
    private static final String TAG = "honor.RyNativeAdExpress";
    /**
     * Holds the loader created by the latest loadAd; destroyAd only drops this reference.
     */
    private PictureTextAdLoad pictureTextAdLoad;

    public RyNativeAdExpress(WMCustomNativeAdapter adapter, AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(Context context, String placementId, Map<String, Object> options, Map<String, Object> customExtraData) {
        try {
            // Cleared first so a reload reports only this request's ads; the list given to
            // onNativeAdLoadSuccess is this same instance, which the next loadAd empties.
            this.nativeAdDataList.clear();
            int expressViewWidth = 0;
            int expressViewHeight = 0;
            // Both sizes start at 0, meaning not specified; a null map or an absent key leaves
            // them at 0.
            if (options != null) {
                try {
                    Object adWidth = options.get("ad_key_width");
                    // The option must be an Integer: 320 passes the cast, String.valueOf gives
                    // "320", and parseInt gives 320 back for dp2px. A value of 0 counts as absent.
                    // Any other type throws, and the catch leaves both sizes at 0, since height is
                    // never read.
                    expressViewWidth = (adWidth != null && ((int) adWidth) != 0) ? UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(adWidth))) : 0;
                    Object adHeight = options.get("ad_key_height");
                    expressViewHeight = (adHeight != null && ((int) adHeight) != 0) ? UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(adHeight))) : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Copied into effectively final locals because the logging lambda can only capture
            // those.
            int finalExpressViewWidth = expressViewWidth;
            int finalExpressViewHeight = expressViewHeight;
            LogFactory.getLogger().i(TAG, () -> "expressViewWidthexpressViewHeight: " + finalExpressViewWidth + ":" + finalExpressViewHeight);
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setRenderType(0)
                    .setSlotId(placementId);
            // Width and height are set on the slot only when nonzero, so 0 is never passed to the
            // SDK.
            if (expressViewWidth != 0) {
                adSlotBuilder.setWidth(expressViewWidth);
            }
            if (expressViewHeight != 0) {
                adSlotBuilder.setHeight(expressViewHeight);
            }
            AdSlot adSlot = adSlotBuilder.build();

            PictureTextAdLoad pictureTextAdLoad = new PictureTextAdLoad.Builder()
                    .setAdSlot(adSlot)
                    .setPictureTextAdLoadListener(new PictureTextAdLoadListener() {
                        //表示广告成功加载
                        @Override
                        public void onAdLoaded(List<PictureTextExpressAd> pictureTextExpressAds) {
                            LogFactory.getLogger().i(TAG, () -> " onAdLoaded:" + pictureTextExpressAds);
                            if (pictureTextExpressAds != null && !pictureTextExpressAds.isEmpty()) {
                                PictureTextExpressAd mNativeAd = null;
                                // Every returned ad is wrapped in order; a null entry yields a
                                // RyExpressAdData holding no ad, which is still added to the list.
                                for (int i = 0; i < pictureTextExpressAds.size(); i++) {
                                    mNativeAd = pictureTextExpressAds.get(i);
                                    RyExpressAdData ryAdData = new RyExpressAdData(mNativeAd);
                                    nativeAdDataList.add(ryAdData);
                                }
                                if (listener != null) {
                                    listener.onNativeAdLoadSuccess(nativeAdDataList);
                                }
                            } else {
                                // A null or empty list from a success callback is reported as a
                                // load failure with internal code 143, not as success.
                                if (listener != null) {
                                    TBError error = TBError.ERROR_ADN_LOAD.copy();
                                    error.setInternalCode(143);
                                    // 此处在原框架默认信息后面追加了描述
                                    error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                                    WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                                    listener.onNativeAdFailToLoad(adapterError);
                                }
                            }
                        }
                        //表示广告请求失败
                        @Override
                        public void onFailed(String errorCode, String errorMsg) {
                            LogFactory.getLogger().i(TAG, () -> " onAdError:" + errorCode + ":" + errorMsg);
                            if (listener != null) {
                                // The SDK's string code and message are folded into the text; the
                                // numeric code is the framework's generic load error.
                                listener.onNativeAdFailToLoad(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorCode + ":" + errorMsg));
                            }
                        }
                    }).build();
            // Stored before loadAd starts, so destroyAd can drop the loader even while the request
            // is in flight.
            this.pictureTextAdLoad = pictureTextAdLoad;
            pictureTextAdLoad.loadAd();
        } catch (Throwable throwable) {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(142);
                // 此处在原框架默认信息后面追加了描述
                error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
                WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                listener.onNativeAdFailToLoad(adapterError);
            }
        }
    }

    @Override
    public void destroyAd() {
        // Base-class cleanup runs first through super; here only the loader reference is cleared.
        super.destroyAd();
        if (pictureTextAdLoad != null) {
            pictureTextAdLoad = null;
        }
    }

}
