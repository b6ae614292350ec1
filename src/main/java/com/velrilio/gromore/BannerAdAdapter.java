/*
 * Loads and renders one TT express banner for a host banner slot. loadAd settles a size and
 * placement id, then requests a banner with this object as the listener. onNativeExpressAdLoad
 * keeps the first ad, attaches this object and a dislike callback to it, and calls render. Only
 * onRenderSuccess reports load success, after capturing the ad view and, when getBiddingType() is
 * 1, the best eCPM. Each failure path here ends in callLoadFail. The ad object and its view
 * together decide isReady, and destroyAd releases both.
 */
package com.velrilio.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    private static final String TAG = "gromore.BannerAdAdapter";


    /**
     * Weak reference, so the pending load does not keep the activity alive. It is only used to
     * attach the dislike callback once the ad arrives.
     */
    private WeakReference<Activity> activityRef;
    private String placementId;

    /**
     * Set on load, while bannerView is set only after render succeeds, so isReady stays false
     * between the two callbacks.
     */
    private TTNativeExpressAd ttNativeExpressAd;
    private View bannerView;

    @Override
    public Object getChannelObject() {
        return ttNativeExpressAd;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localParams, Map<String, Object> serverParams) {
        try {
            if (context instanceof Activity) {
                float width = 0;
                float height = 0;
                try {
                    if (localParams != null) {
                        Object widthObj = localParams.get("ad_key_width");
                        // The value is cast to Integer. Only a non-zero value counts; 0 or absent
                        // leaves the dimension at 0, which triggers the fallback below.
                        if (widthObj != null && ((Integer) widthObj) != 0) {
                            width = Float.parseFloat(String.valueOf(widthObj));
                        }
                        Object heightObj = localParams.get("ad_key_height");
                        if (heightObj != null && ((Integer) heightObj) != 0) {
                            height = Float.parseFloat(String.valueOf(heightObj));
                        }
                    }
                    // Fall back to the server-side size, given in pixels as "WxH"
                    if (width == 0 || height == 0) {
                        // For example, adSize "640x100" splits at the first "x" into width 320 and
                        // height 50 after halving. The fallback replaces both dimensions even when
                        // only one local value was missing.
                        String resolution = (String) serverParams.get("adSize");
                        int splitIndex = resolution.indexOf("x");
                        width = Float.parseFloat(resolution.substring(0, splitIndex)) / 2;
                        height = Float.parseFloat(resolution.substring(splitIndex + 1)) / 2;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                placementId = (String) serverParams.get("placementId");
                activityRef = new WeakReference<>((Activity) context);
                float finalWidth = width;
                float finalHeight = height;
                LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + finalWidth + ":" + finalHeight);
                // Checked after activityRef is set. An empty placement fails with internal code
                // 141, and no request is made.
                if (TextUtils.isEmpty(placementId)) {
                    TBError error = TBError.ERROR_ADN_LOAD.copy();
                    error.setInternalCode(141);
                    error.setMessage(error.getMessage() + ": 141");
                    callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                    return;
                }

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(placementId)
                        .setExpressViewAcceptedSize(finalWidth, finalHeight)
                        .setAdCount(1).build();

                // Uses the application context for the ad native, while the activity is held only
                // through activityRef. Results arrive at onError or onNativeExpressAdLoad on this
                // object.
                TTAdSdk.getAdManager().createAdNative(context.getApplicationContext()).loadBannerExpressAd(adSlot, this);
            } else {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + t.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // True only between onRenderSuccess storing the view and destroyAd clearing it.
        return ttNativeExpressAd != null && bannerView != null;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // With a loaded ad, returns the shared version map, plus the TT request_id when the ad's
        // media extra info has one. Without an ad, it defers to the base class.
        if (ttNativeExpressAd != null) {
            Map<String, Object> info = AdapterProxy.getExtraOption();
            Map<String, Object> extra = ttNativeExpressAd.getMediaExtraInfo();
            if (extra != null) {
                Object request_id = extra.get("request_id");
                if (request_id != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("request_id", request_id);
                    map.putAll(info);
                    return map;
                }
            }
            return info;
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult result) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);
        try {
            if (ttNativeExpressAd != null && result != null) {
                if (result.isWin) {
                    ttNativeExpressAd.win(Double.parseDouble(result.lossEcpm));
                } else {
                    ttNativeExpressAd.loss(Double.parseDouble(result.winEcpm), AdapterProxy.getTTReason(result.loseReason), AdapterProxy.getTTChannel(result.adn));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void destroyAd() {
        // Destroys the TT ad and drops both references, which makes isReady false. A repeated call
        // finds both fields null and does only the base call.
        super.destroyAd();
        if (ttNativeExpressAd != null) {
            ttNativeExpressAd.destroy();
            ttNativeExpressAd = null;
        }
        if (bannerView != null) {
            bannerView.destroyDrawingCache();
            bannerView = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + message);
        callLoadFail(new WMAdapterError(code, AdapterProxy.getReason(message), message));
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        LogFactory.getLogger().i(TAG, () -> "onNativeExpressAdLoad: " + (list == null ? "null" : list.size()));
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            ttNativeExpressAd = list.get(0);
            ttNativeExpressAd.setExpressInteractionListener(this);
            // The dislike callback needs the activity. If the activity has been collected, the ad
            // renders without a dislike callback.
            if (activityRef != null && activityRef.get() != null) {
                ttNativeExpressAd.setDislikeCallback(activityRef.get(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        // Any dislike selection closes the banner. Cancel and show are ignored.
                        callBannerAdClosed();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
            }

            // Nothing is reported here. The outcome waits for onRenderSuccess or onRenderFail.
            ttNativeExpressAd.render();
        } else {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void onAdClicked(View view, int i) {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked: " + view + "; " + i);
        callBannerAdClick();
    }

    @Override
    public void onAdShow(View view, int i) {
        LogFactory.getLogger().i(TAG, () -> "onAdShow: " + view + "; " + i);
        callBannerAdShow();
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        LogFactory.getLogger().i(TAG, () -> "onRenderFail: " + view + "; " + s + "; " + i);
        // A render failure is reported as a load failure with the TT code i and message s.
        callLoadFail(new WMAdapterError(i, s));
    }

    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        LogFactory.getLogger().i(TAG, () -> "onRenderSuccess: " + view + "; " + v + "; " + v1);
        // The rendered view is captured before any report, so isReady already holds when
        // callLoadSuccess runs.
        bannerView = ttNativeExpressAd.getExpressAdView();
        if (ttNativeExpressAd != null && getBiddingType() == 1) {
            // In bidding type 1 the price is reported before the generic load success. getBestEcpm
            // yields "-1" when no price is available.
            callLoadBiddingSuccess(new BidPrice(AdapterProxy.getBestEcpm(ttNativeExpressAd)));
        }
        callLoadSuccess();
    }

}
