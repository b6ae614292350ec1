/*
 * Loads self-rendered native ads through the SDK's NativeUnifiedAd. An anonymous listener wraps
 * each response in BzNativeUnifiedAdData and forwards show and click events to that wrapper.
 * loadAd clears the inherited list and works out the timeout. It passes the stored bid response
 * when the bidding type is 0, hides the ad logo and starts the load. isExpressRender reports false
 * and getChannelObject exposes the SDK object. destroyAd destroys the SDK object and clears both
 * fields before the base cleanup, after which show and click callbacks are dropped.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;

import com.beizi.fusion.NativeUnifiedAd;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BzNativeUnifiedAd extends BzNativeAd {
    private static final String TAG = "adscope.BzNativeUnifiedAd";
    /**
     * Replaced on each loadAd. The listener reads this field rather than a captured value when
     * checking isLoaded and the eCPM, so it always sees the current instance.
     */
    private NativeUnifiedAd bzNativeUnifiedAd;
    /**
     * The single target for show and click. It is replaced on each successful load and cleared by
     * destroyAd.
     */
    private BzNativeUnifiedAdData nativeUnifiedAdData;

    public BzNativeUnifiedAd(WMCustomNativeAdapter mAdapter, AdListener listener) {
        super(mAdapter, listener);
    }

    @Override
    public void loadAd(Context context, String adPlaceId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            nativeAdDataList.clear();
            // 默认 5秒超时
            int loadTimeout = 5;
            // Timeout in seconds: load_timeout from serverExtra for bidding type -1, otherwise the
            // adapter's bid timeout. Values of 0 or below become 5.
            if (nativeAdapter.getBiddingType() == -1) {
                try {
                    Object load_timeout = serverExtra.get("load_timeout");
                    if (load_timeout != null) {
                        loadTimeout = NumberUtils.parseInt(String.valueOf(load_timeout));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loadTimeout = nativeAdapter.getBidTimeout();
            }

            if (loadTimeout <= 0) {
                loadTimeout = 5;
            }
            int finalLoadTimeout = loadTimeout;
            LogFactory.getLogger().i(TAG, () -> "loadTimeout: " + finalLoadTimeout);
            // The timeout reaches the constructor in milliseconds as a long, so 5 becomes 5000.
            bzNativeUnifiedAd = new NativeUnifiedAd(context, adPlaceId, new NativeUnifiedAdListener() {
                @Override
                public void onAdLoaded(NativeUnifiedAdResponse nativeUnifiedAdResponse) {
                    LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
                    // Fails with internal code 143 on a null response, or when the SDK object
                    // exists but reports not loaded. If the field is already null, the isLoaded
                    // check is skipped and the response is accepted.
                    if (nativeUnifiedAdResponse == null || (bzNativeUnifiedAd != null && !bzNativeUnifiedAd.isLoaded())) {
                        if (listener != null) {
                            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                            tbError.setInternalCode(143);
                            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                            listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                        }
                        return;
                    }
                    int price = 0;
                    if (bzNativeUnifiedAd != null) {
                        price = bzNativeUnifiedAd.getECPM();
                    }
                    // The wrapper is kept in a field as well as in the list so that show and click
                    // reach it directly. A repeat onAdLoaded replaces the field but appends to the
                    // list.
                    nativeUnifiedAdData = new BzNativeUnifiedAdData(nativeUnifiedAdResponse);
                    nativeAdDataList.add(nativeUnifiedAdData);
                    if (listener != null) {
                        listener.onNativeAdLoadSuccess(nativeAdDataList, price);
                    }
                }

                @Override
                public void onAdFailed(int errCode) {
                    LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + errCode);
                    if (listener != null) {
                        // The SDK's error code is passed on unchanged, paired with the generic
                        // load-failure message.
                        listener.onNativeAdFailToLoad(new WMAdapterError(errCode, TBError.ERROR_ADN_LOAD.getMessage()));
                    }
                }

                @Override
                public void onAdShown() {
                    LogFactory.getLogger().i(TAG, () -> "onAdShown");
                    if (nativeUnifiedAdData != null) {
                        nativeUnifiedAdData.callNativeAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    LogFactory.getLogger().i(TAG, () -> "onAdClick");
                    if (nativeUnifiedAdData != null) {
                        nativeUnifiedAdData.callNativeAdClick();
                    }
                }
            }, (long) loadTimeout * 1000, 3);

            // For bidding type 0, the adapter's stored bid response string goes to the SDK before
            // loading.
            if (nativeAdapter.getBiddingType() == 0) {
                bzNativeUnifiedAd.setBidResponse(nativeAdapter.getHbResponseStr());
            }

            // 关闭广告标识
            bzNativeUnifiedAd.setHideAdLogo(true);
            bzNativeUnifiedAd.loadAd();
        } catch (Throwable throwable) {
            if (listener != null) {
                // Any Throwable while building or loading is reported with internal code 142 and
                // the throwable's message.
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(142);
                tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
                listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.resume();
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult, Map<String, Object> extInfo) {
        if (bzNativeUnifiedAd == null || wmBidResult == null) return;
        if (wmBidResult.isWin) {
            bzNativeUnifiedAd.sendWinNotificationWithInfo(extInfo);
        } else {
            bzNativeUnifiedAd.sendLossNotificationWithInfo(extInfo);
        }
    }

    @Override
    public boolean isExpressRender() {
        return false;
    }

    //getChannelObject
    @Override
    public Object getChannelObject() {
        return bzNativeUnifiedAd;
    }

    @Override
    public void destroyAd() {
        // The null check means a second call skips the SDK destroy. The wrapper is cleared so late
        // show or click callbacks find nothing to forward to.
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.destroy();
            bzNativeUnifiedAd = null;
        }
        nativeUnifiedAdData = null;
        super.destroyAd();
    }
}
