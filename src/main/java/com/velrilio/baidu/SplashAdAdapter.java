/*
 * Wraps a Baidu SplashAd behind the mediation splash adapter contract. loadAd builds request
 * parameters and starts the SDK load, and the SDK then drives this object through its
 * SplashInteractionListener callbacks, which forward events into the mediation call* hooks. Two
 * flags link those callbacks: isReady records that load success was reported, which happens in
 * onADLoaded when getFillType() is 1 and in onAdCacheSuccess when it is 0, and isMaterialIsReady
 * records that material finished caching. showAd shows the ad only when isReady() holds and
 * material is cached.
 */
package com.velrilio.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements SplashInteractionListener {

    private static final String TAG = "baidu.SplashAdAdapter";
    /**
     * Replaced by a new SDK instance on each loadAd that gets past the placement check, and set to
     * null by destroyAd.
     */
    private SplashAd bdSplashAd;
    private String placementId;

    /**
     * Readiness used only when isUseChannelIsReady() is false. Otherwise the SDK's own isReady()
     * decides.
     */
    private boolean isReady;
    /**
     * True only between onAdCacheSuccess and the next loadAd or onAdCacheFailed. showAd refuses to
     * show without it.
     */
    private boolean isMaterialIsReady;


    @Override
    public Object getChannelObject() {
        return bdSplashAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Both flags are cleared first so that a reload never inherits readiness from the
            // previous ad.
            isMaterialIsReady = false;
            isReady = false;
            //配置platId等参数信息
            placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placement fails the load with internal code 141 and returns
            // before any SDK object is built or loaded.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            RequestParameters.Builder builder = new RequestParameters.Builder();

            Object serverShowDownloadDialogExtra = serverExtras.get("showDownloadDialog");
            // Only a value equal to the String "1" turns the dialog frame on. Null, "0" or an
            // Integer 1 all add "false", because Integer.equals("1") is false.
            if (serverShowDownloadDialogExtra != null && serverShowDownloadDialogExtra.equals("1")) {
                builder.addExtra("use_dialog_frame", String.valueOf(true));
            } else {
                builder.addExtra("use_dialog_frame", String.valueOf(false));
            }

            // When the previous bid left an outcome, its winner, eCPM, type, exposure, click, fail
            // reason, second price, time and request id go to the SDK as custom extras under
            // single-letter keys.
            BidInfo bidInfo = getLastBidInfo();
            if (bidInfo != null) {
                LogFactory.getLogger().d(TAG, () -> " bidInfo:" + bidInfo);
                builder.addCustExt("A", bidInfo.getWinner())
                        .addCustExt("B", bidInfo.getECpm())
                        .addCustExt("C", bidInfo.getBidType())
                        .addCustExt("S", bidInfo.getExposureStatus())
                        .addCustExt("D", bidInfo.getClickStatus())
                        .addCustExt("H", bidInfo.getFailReason())
                        .addCustExt("I", bidInfo.getSecondPrice())
                        .addCustExt("J", bidInfo.getBidTime())
                        .addCustExt("K", bidInfo.getRequestId());
            }
            //创建开屏Ad实例
            bdSplashAd = new SplashAd(context, placementId, builder.build(), this);
            // The separate try keeps the load going without a floor if bidFloor is not an Integer.
            // For example, the String "100" throws ClassCastException, which is caught here.
            try {
                Object bidFloor = serverExtras.get("bidFloor");
                if (bidFloor != null) {
                    bdSplashAd.setBidFloor((int) bidFloor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bdSplashAd.load();
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }


    @Override
    public boolean isReady() {
        // The readiness source is chosen per call. With no SDK object, for example after
        // destroyAd, the channel path returns false.
        if (isUseChannelIsReady()) {
            if (bdSplashAd != null) {
                return bdSplashAd.isReady();
            } else {
                return false;
            }
        } else {
            return isReady;
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidPrice) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidPrice.isWin + ":" + bidPrice.winEcpm);
            // The bid result is converted into a map. A win passes its "ecpm" entry and a loss
            // passes its "reason" entry. Both go through String.valueOf, so a missing key arrives
            // as the text "null".
            if (bdSplashAd != null && bidPrice != null) {
                LinkedHashMap castBiddingInfo = AdapterProxy.castBiddingInfo(bidPrice);
                LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + castBiddingInfo);
                if (bidPrice.isWin) {
                    String ecpm = String.valueOf(castBiddingInfo.get("ecpm"));
                    AdapterProxy.win(bdSplashAd, ecpm, castBiddingInfo);
                } else {
                    String lossReason = String.valueOf(castBiddingInfo.get("reason"));
                    AdapterProxy.loss(bdSplashAd, lossReason, castBiddingInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (bdSplashAd != null) {
            // Exposes the SDK's request id under the same key when there is one. Otherwise the
            // base class's extras are returned.
            Object value = bdSplashAd.getAdDataForKey("request_id");
            if (value != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("request_id", value);
                return map;
            }
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void showAd(ViewGroup viewGroup, Map<String, Object> infoHashMap) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // Both not-ready branches report the same ERROR_ADN_NOT_READY error. The load may have
            // succeeded, but with uncached material the ad is still not shown.
            if (isReady()) {
                if (isMaterialIsReady) {
                    bdSplashAd.show(viewGroup);
                } else {
                    callSplashAdShowError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
                }
            } else {
                callSplashAdShowError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
            }
        } catch (Throwable e) {
            // A crash during show is reported as ERROR_ADN_SHOW with internal code 163. The
            // internal code is passed as the extra code string.
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (bdSplashAd != null) {
            bdSplashAd.destroy();
            bdSplashAd = null;
        }
    }


    /**
     * 开屏广告请求成功
     */
    @Override
    public void onADLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onADLoaded");
        // In bidding type 1 the SDK's eCPM level and pECPM are reported as the bid price before
        // any load success.
        if (bdSplashAd != null && getBiddingType() == 1) {
            //ECPM 竞价结果回传
            callLoadBiddingSuccess(new BidPrice(bdSplashAd.getECPMLevel(), null, bdSplashAd.getPECPM()));
        }
        // Fill type 1 treats the ad response itself as a successful load, without waiting for the
        // material cache.
        if (getFillType() == 1) {
            isReady = true;
            callLoadSuccess();
        }
    }

    /**
     * 开屏广告请求失败
     */
    @Override
    public void onAdFailed(String reason) {
        LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + reason);
        // The SDK's reason text is passed through unchanged with the generic load error code.
        callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), reason));
    }

    /**
     * 百度广告商 落地页关闭回调
     */
    @Override
    public void onLpClosed() {
        LogFactory.getLogger().i(TAG, () -> "onLpClosed");
    }

    /**
     * 广告展示，一般和onAdExposed()同时回调
     */
    @Override
    public void onAdPresent() {
        LogFactory.getLogger().i(TAG, () -> "onAdPresent");
    }

    /**
     * 广告展现
     */
    @Override
    public void onAdExposed() {
        LogFactory.getLogger().i(TAG, () -> "onAdExposed");
        // Exposure, not onAdPresent, is the event that reports the show to mediation.
        callSplashAdShow();
    }


    /**
     * 广告倒计时结束关闭或者半屏广告关闭回调
     */
    @Override
    public void onAdDismissed() {
        LogFactory.getLogger().i(TAG, () -> "onAdDismissed");
        callSplashAdClosed();
    }

    /**
     * 广告点击跳过
     */
    @Override
    public void onAdSkip() {
        LogFactory.getLogger().i(TAG, () -> "onAdSkip");
        callSplashAdSkipped();
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callSplashAdClick();
    }

    @Override
    public void onAdCacheSuccess() {
        LogFactory.getLogger().i(TAG, () -> "onAdCacheSuccess");
        isMaterialIsReady = true;
        // Fill type 0 delays load success until the material is cached, so in that mode both flags
        // become true together.
        if (getFillType() == 0) {
            isReady = true;
            callLoadSuccess();
        }
    }

    @Override
    public void onAdCacheFailed() {
        // Clears cached-material state so that showAd refuses, then reports a load failure that
        // names this callback.
        isMaterialIsReady = false;
        LogFactory.getLogger().i(TAG, () -> "onAdCacheFailed");
        callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": onAdCacheFailed"));
    }
}
