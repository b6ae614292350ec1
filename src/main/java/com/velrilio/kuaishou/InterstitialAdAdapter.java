/*
 * Bridges the mediation layer's interstitial adapter to one of two Kuaishou ad wrappers, chosen on
 * each load from the interstitial subtype. loadAd reads and cleans the placement id, creates
 * either the template or the full-screen wrapper, and hands the load to it. Readiness, bidding
 * results, extra info, showing and destruction are then forwarded to that one wrapper, which is
 * held in a field. Each load or show failure, including an exception thrown synchronously inside
 * the wrapper, becomes a mediation error callback instead of propagating.
 */
package com.velrilio.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter {

    private static final String TAG = "kuaishou.InterstitialAdAdapter";

    /**
     * The active wrapper. It is null before the first accepted subtype and after destroyAd, and it
     * is replaced on each loadAd that passes validation.
     */
    private KsInterstitialAd ksInterstitialAd;
    private String placementId;

    /**
     * ADN 原始 Interstitial 对象，返回 null 代表不支持
     *
     * @return
     */
    @Override
    public Object getChannelObject() {
        // Delegates to the wrapper, so the caller gets the raw SDK ad object. The result is null
        // until a wrapper exists and has stored an SDK ad.
        return ksInterstitialAd != null ? ksInterstitialAd.getChannelObject() : null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, final Map<String, Object> serverExtras) {

        try {
            placementId = (String) serverExtras.get("placementId"); //广告位ID，必须

            // 以"L"或者"l"结尾，长整型 透传 问题处理
            if (!TextUtils.isEmpty(placementId) && (placementId.endsWith("L") || placementId.endsWith("l"))) {
                // Drops one trailing L or l, so "12345L" becomes "12345", which the wrappers later
                // parse as a long.
                placementId = placementId.substring(0, placementId.length() - 1);
            }

            int interstitialType = getInterstitialAdType();

            LogFactory.getLogger().i(TAG, () -> "loadAd:" + placementId + "; " + interstitialType);

            //必传参数
            if (TextUtils.isEmpty(placementId)) {
                // The shared ERROR_ADN_LOAD constant is copied before editing, so its own code and
                // message stay unchanged. The three load failure paths here set the internal codes
                // 141, 144 and 142 respectively.
                TBError loadError = (TBError.ERROR_ADN_LOAD).copy();
                loadError.setInternalCode(141);
                loadError.setMessage(loadError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(loadError.getErrorCode(), loadError.getExtraErrorCode(), loadError.getMessage()));
                return;
            }

            // 0、2：插屏模板；1：全屏视频
            switch (interstitialType) {

                case 0:
                case 2:
                    ksInterstitialAd = new KsInterstitialAdExpress(this);
                    break;
                case 1:
                    ksInterstitialAd = new KsInterstitialAdFullScreen(this);
                    break;

                // Any other subtype reports a load failure and leaves the field holding whatever
                // wrapper an earlier load created.
                default:
                    TBError loadError = (TBError.ERROR_ADN_LOAD).copy();
                    loadError.setInternalCode(144);
                    loadError.setMessage(loadError.getMessage() + ": 下发广告位子类型不支持");
                    callLoadFail(new WMAdapterError(loadError.getErrorCode(), loadError.getExtraErrorCode(), loadError.getMessage()));
                    return;
            }

            // The wrapper reports the outcome later through this adapter's callLoadSuccess or
            // callLoadFail. Only exceptions thrown synchronously here reach the catch below.
            ksInterstitialAd.loadAd(placementId, localExtras, serverExtras);
        } catch (Throwable throwable) {
            // Catching Throwable turns any synchronous error into a load failure whose message
            // ends with the exception message. A null serverExtras map is one such error.
            TBError loadError = (TBError.ERROR_ADN_LOAD).copy();
            loadError.setInternalCode(142);
            loadError.setMessage(loadError.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(loadError.getErrorCode(), loadError.getExtraErrorCode(), loadError.getMessage()));
        }
    }

    /**
     * adapter 是否准备就绪
     *
     * @return
     */
    @Override
    public boolean isReady() {

        // Readiness also follows the wrapper's own rule: the template wrapper only needs a stored
        // ad, while the full-screen wrapper also needs the SDK to report the ad enabled.
        return ksInterstitialAd != null && ksInterstitialAd.isReady();
    }

    /**
     * 售卖ADN
     *
     * @param result 胜出对象
     */
    @Override
    public void notifyBiddingResult(WMBidResult result) {

        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);

            // Skipped until a load has created a wrapper. Exceptions raised while reporting are
            // only printed.
            if (ksInterstitialAd != null && result != null) {
                ksInterstitialAd.notifyBiddingResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告渠道扩展上报信息
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {

        if (ksInterstitialAd != null) {
            return ksInterstitialAd.getMediaExtraOption();
        }

        // Before any wrapper exists, the base class value is returned.
        return super.getMediaExtraOption();
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // Token creation is left to AdapterProxy and does not depend on a loaded wrapper.
        return AdapterProxy.getBiddingToken(context, localExtras, serverExtras);
    }


    /**
     * 广告展示
     *
     * @param activity
     * @param parameters 渠道透传动态参数
     * @param extras     渠道透传静态参数 有: playDirection（视频播放方向） 静音播放 autoPlayMuted
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> parameters, Map<String, Object> extras) {

        try {
            // When not ready, ERROR_ADN_NOT_READY is reported. The wrapper checks readiness again
            // before showing.
            if (isReady()) {
                ksInterstitialAd.showAd(activity, parameters, extras);
            } else {
                callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
            }
        } catch (Throwable throwable) {

            // Unlike the load errors, this error passes internal code 163 as the second field and
            // stores the exception message as the internal message instead of appending it.
            TBError showError = (TBError.ERROR_ADN_SHOW).copy();
            showError.setInternalCode(163);
            showError.setMessage(showError.getMessage() + "; 渠道展示崩溃异常");
            showError.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new WMAdapterError(showError.getErrorCode(), String.valueOf(showError.getInternalCode()), showError.getMessage()));
        }
    }

    /**
     * 广告销毁
     */
    @Override
    public void destroyAd() {

        if (ksInterstitialAd != null) {
            // The wrapper's destroy clears its SDK ad and adapter reference, so SDK callbacks that
            // arrive later are ignored. Nulling the field here makes isReady false until the next
            // load.
            ksInterstitialAd.destroy();
            ksInterstitialAd = null;
        }
    }

}
