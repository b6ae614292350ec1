/*
 * Loads a banner express ad for one placement and exposes its view to the mediation framework.
 * loadAd reads the placement id from extra and an optional width and height from info, builds an
 * AdSlot and starts the SDK load. On success the listener stores the returned ad, marks it ready,
 * wires its event listeners through showBanner and then reports success. bannerAd and isReady are
 * the shared state: isReady() needs both, and destroyAd clears both. Impressions, clicks, closes
 * and impression failures are forwarded to the framework's banner callbacks.
 */
package com.velrilio.honor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.adsdk.banner.api.BannerAdLoad;
import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.banner.BannerAdLoadListener;
import com.hihonor.adsdk.base.api.banner.BannerExpressAd;
import com.hihonor.adsdk.base.bean.DislikeInfo;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.callback.DislikeItemClickListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter {
    private static final String TAG = "honor.BannerAdAdapter";
    private BannerExpressAd bannerAd;

    private String placementId;

    /**
     * Reset at the start of every load and in destroyAd, and set only in the load-success
     * callback. It is a boxed Boolean, so it is unboxed wherever it is read.
     */
    private Boolean isReady = false;

    @Override
    public Object getChannelObject() {
        return bannerAd;
    }

    @Override
    public View getBannerView() {
        if (bannerAd != null) {
            return bannerAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> extra) {
        try {
            // Cleared first so that isReady() reports false for the whole reload, even though the
            // previous bannerAd is still held.
            isReady = false;
            placementId = (String) extra.get("placementId");
            // 获取loadAd参数
            int slotWidth = -1;
            // These defaults are placeholders. Only positive values reach the slot, so a dimension
            // left at its default is not set at all. For example, an ad_key_width of 0 or a
            // missing key keeps -1, and setWidth is skipped.
            int slotHeight = -2;
            if (info != null) {
                try {
                    Object slotWidthObj = info.get("ad_key_width");
                    // The value must be an Integer. For any other type the cast throws, and the
                    // inner catch leaves this dimension and any later one at the default while
                    // keeping a width already computed.
                    if (slotWidthObj != null && ((int) slotWidthObj != 0)) {
                        slotWidth = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(slotWidthObj)));
                    }
                    Object slotHeightObj = info.get("ad_key_height");
                    if (slotHeightObj != null && ((int) slotHeightObj != 0)) {
                        slotHeight = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(slotHeightObj)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final int finalSlotWidth = slotWidth;
            final int finalSlotHeight = slotHeight;
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + finalSlotWidth + ":" + finalSlotHeight);

            // The placement check runs after the size parsing, so a missing id still logs the
            // computed sizes before the load fails with internal code 141.
            if (TextUtils.isEmpty(placementId)) {
                String msg;
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                msg = error.getMessage() + ": 传入的渠道代码位等参数为空";
                error.setMessage(msg);
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            AdSlot.Builder slotBuilder = new AdSlot.Builder().setRenderType(0).setSlotId(placementId);
            if (slotWidth > 0) {
                slotBuilder.setWidth(slotWidth);
            }
            if (slotHeight > 0) {
                slotBuilder.setHeight(slotHeight);
            }
            BannerAdLoad.Builder builder = new BannerAdLoad.Builder().setBannerAdLoadListener(new BannerAdLoadListener() {
                @Override
                public void onLoadSuccess(BannerExpressAd bannerExpressAd) {
                    LogFactory.getLogger().i(TAG, () -> " onLoadSuccess");
                    // The ad is stored and flagged ready before showBanner attaches listeners and
                    // before callLoadSuccess. The framework therefore sees isReady() true, and the
                    // impression callbacks are wired by the time it can request the view.
                    bannerAd = bannerExpressAd;
                    isReady = true;
                    showBanner();
                    callLoadSuccess();
                }

                @Override
                public void onFailed(String code, String message) {
                    LogFactory.getLogger().i(TAG, () -> " onFailed " + code + ":" + message);
                    // The Honor code and message are joined as "code:message" under the generic
                    // load error code.
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), code + ":" + message));
                }
            });

            // The outcome arrives only through the listener above; this call itself reports
            // nothing on success.
            builder.setAdSlot(slotBuilder.build()).build().loadAd();
        } catch (Throwable throwable) {
            // Any Throwable from building or starting the load becomes a load failure with
            // internal code 142 and the throwable's message appended.
            throwable.printStackTrace();
            String msg = "";
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            msg = error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage();
            error.setMessage(msg);
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return bannerAd != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult info) {
        // Only logs the bidding outcome; neither a win nor a loss changes the loaded ad.
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + info.isWin + ":" + info.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Called only from the load-success callback. The dislike listener, the mini-app event and the
     * skip event only log and never reach the framework. Impression, click, close and impression
     * failure map to the banner callbacks, and the failure keeps the SDK's own code and message.
     */
    private void showBanner() {
        if (bannerAd != null) {
            bannerAd.setDislikeClickListener(new DislikeItemClickListener() {
                @Override
                public void onFeedItemClick(int i, DislikeInfo dislikeInfo, View view) {
                    LogFactory.getLogger().i(TAG, () -> " onFeedItemClick");
                }

                @Override
                public void onCancel() {
                    LogFactory.getLogger().i(TAG, () -> " onCancel");
                }

                @Override
                public void onShow() {
                    LogFactory.getLogger().i(TAG, () -> " onShow");
                }
            });
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onMiniAppStarted() {
                    LogFactory.getLogger().i(TAG, () -> " onMiniAppStarted");
                }

                @Override
                public void onAdImpressionFailed(int code, String message) {
                    LogFactory.getLogger().i(TAG, () -> " onAdImpressionFailed:" + code + ":" + message);
                    callBannerAdShowError(new WMAdapterError(code, message));
                }

                @Override
                public void onAdImpression() {
                    LogFactory.getLogger().i(TAG, () -> " onAdImpression");
                    callBannerAdShow();
                }

                @Override
                public void onAdClicked() {
                    LogFactory.getLogger().i(TAG, () -> " onAdClicked");
                    callBannerAdClick();
                }

                @Override
                public void onAdClosed() {
                    LogFactory.getLogger().i(TAG, () -> " onAdClosed");
                    callBannerAdClosed();
                }

                @Override
                public void onAdSkip(int i) {
                    LogFactory.getLogger().i(TAG, () -> " onAdSkip");
                }
            });
        }
    }

    @Override
    public void destroyAd() {
        // Releases the SDK ad and clears both pieces of state. A second call finds bannerAd null
        // and only resets the flag.
        super.destroyAd();
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        isReady = false;
    }

}
