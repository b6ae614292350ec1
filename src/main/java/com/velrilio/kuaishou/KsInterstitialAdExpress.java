/*
 * Wraps a Kuaishou template interstitial ad for the mediation adapter. loadAd builds a scene from
 * the numeric placement id and asks the SDK to load, with this object as listener. The listener
 * methods store the first returned ad, report its eCPM in bidding type 1, and signal load success
 * or failure. showAd sets orientation, sound and, in bidding type 0, a bid price before showing,
 * and interaction callbacks are relayed as click, show, close, play-error, completion and skip
 * events. destroy clears the shared ad and the inherited adapter, so later callbacks do nothing.
 */
package com.velrilio.kuaishou;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsInterstitialAdExpress extends KsInterstitialAd implements KsLoadManager.InterstitialAdListener,
        com.kwad.sdk.api.KsInterstitialAd.AdInteractionListener {


    private static final String TAG = "kuaishou.KsInterstitialAdExpress";

    /**
     * Set only by onInterstitialAdLoad, from the first ad in the SDK's list. Holding an ad is all
     * that isReady checks.
     */
    public com.kwad.sdk.api.KsInterstitialAd ksInterstitialAd;

    /**
     * 构造函数
     *
     * @param adapter WMCustomInterstitialAdapter 对象
     */
    public KsInterstitialAdExpress(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    /**
     * ADN 原始 Interstitial 对象，返回 null 代表不支持
     *
     * @return
     */
    @Override
    public Object getChannelObject() {
        return ksInterstitialAd;
    }

    /**
     * 广告加载
     *
     * @param placementId
     * @param localExtras
     * @param serverExtras
     */
    @Override
    public void loadAd(String placementId, Map<String, Object> localExtras, final Map<String, Object> serverExtras) {

        // The adapter has already removed a trailing L, so NumberUtils parses plain digits such as
        // "12345".
        KsScene.Builder sceneBuilder = new KsScene.Builder(NumberUtils.parseLong(placementId));

        // In bidding type 0, the scene carries the adapter's header bidding response string. Other
        // bidding types load without it.
        if (adapter.getBiddingType() == 0) {
            sceneBuilder.setBidResponseV2(adapter.getHbResponseStr());
        }

        // The result arrives in onError or onInterstitialAdLoad.
        KsAdSDK.getLoadManager().loadInterstitialAd(sceneBuilder.build(), this);
    }

    /**
     * 广告是否准备好
     *
     * @return
     */
    @Override
    public boolean isReady() {
        // No SDK validity check is made, so a stored ad counts as ready until destroy clears it.
        return ksInterstitialAd != null;
    }

    /**
     * 售卖ADN
     *
     * @param result 胜出对象
     */
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        if (ksInterstitialAd == null) {
            return;
        }
        // AdapterProxy decides between win and loss and supplies the values. A win passes the win
        // and loss prices to the SDK ad, and a loss reports the exposure-failure reason.
        AdapterProxy.notifyBiddingResult(result, new AdapterProxy.BidResultCallback() {
            @Override
            public void onWin(long winPrice, long lossPrice) {
                ksInterstitialAd.setBidEcpm(winPrice, lossPrice);
            }

            @Override
            public void onLose(int reason, AdExposureFailedReason failedReason) {
                ksInterstitialAd.reportAdExposureFailed(reason, failedReason);
            }
        });
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {

        if (ksInterstitialAd != null) {
            return ksInterstitialAd.getMediaExtraInfo();
        }

        return Collections.emptyMap();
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

        if (isReady()) {
            // The listener is registered just before showing, so interaction callbacks come from
            // the ad that is actually shown.
            ksInterstitialAd.setAdInteractionListener(this);

            Object playDirObj = extras.get("playDirection");
            Object muteObj = extras.get("autoPlayMuted");

            KsVideoPlayConfig.Builder playConfigBuilder = new KsVideoPlayConfig.Builder();

            // Any value other than null, "" or "0" selects landscape; for example, "1" shows
            // landscape and "0" keeps portrait.
            if (playDirObj != null && !playDirObj.equals("") && !playDirObj.equals("0")) {
                playConfigBuilder.showLandscape(true);
            } else {
                playConfigBuilder.showLandscape(false);
            }

            // "1" mutes the video and "0" enables sound. A null or empty value, or any other
            // value, leaves the SDK default.
            if (!TextUtils.isEmpty((CharSequence) muteObj)) {
                if (muteObj.equals("1")) {
                    playConfigBuilder.videoSoundEnable(false);
                } else if (muteObj.equals("0")) {
                    playConfigBuilder.videoSoundEnable(true);
                }

            }
            try {
                // In bidding type 0, the eCpm extra becomes the win price with a loss price of 0.
                // Any exception here is swallowed, so the ad is still shown.
                if (adapter.getBiddingType() == 0) {
                    Object ecpmObj = extras.get("eCpm");
                    if (ecpmObj != null) {
                        ksInterstitialAd.setBidEcpm(NumberUtils.parseLong(ecpmObj), 0l);
                    }
                }
            } catch (Exception e) {
            }
            ksInterstitialAd.showInterstitialAd(activity, playConfigBuilder.build());
        } else {
            adapter.callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
        }

    }

    /**
     * 广告销毁
     */
    @Override
    public void destroy() {
        // After this, isReady is false, getChannelObject returns null and SDK callbacks that
        // come later are dropped.
        if (ksInterstitialAd != null) {
            ksInterstitialAd = null;
        }
        // Clearing the adapter turns each callback below that checks it into a no-op.
        adapter = null;
    }


    @Override
    public void onError(final int code, final String msg) {
        // Returns at once after destroy. Otherwise the SDK code and message are forwarded
        // unchanged as a load failure.
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + msg);

        // 这里在失败后将 error 回传给上层
        adapter.callLoadFail(new WMAdapterError(code, msg));
    }

    @Override
    public void onRequestResult(final int adNumber) {
        // Only logged; success or failure is decided in onInterstitialAdLoad.
        LogFactory.getLogger().i(TAG, () -> "onRequestResult: " + adNumber);
    }

    @Override
    public void onInterstitialAdLoad(List<com.kwad.sdk.api.KsInterstitialAd> list) {
        if (adapter == null) return;

        LogFactory.getLogger().i(TAG, () -> "onInterstitialAdLoad: " + (list == null ? "null" : list.size()));

        if (list != null && !list.isEmpty()) {
            // Only the first ad of the list is kept, and any further ads are ignored.
            ksInterstitialAd = list.get(0);

            // 竞价模式下回传渠道 ECPM
            if (adapter.getBiddingType() == 1) {
                int ecpm = ksInterstitialAd.getECPM();

                adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
            }

            adapter.callLoadSuccess();
        } else {
            // A null or empty list is a load failure with internal code 143.
            TBError loadError = (TBError.ERROR_ADN_LOAD).copy();
            loadError.setInternalCode(143);
            loadError.setMessage(loadError.getMessage() + ": 加载回调的参数广告对象/列表为空");
            adapter.callLoadFail(new WMAdapterError(loadError.getErrorCode(), loadError.getExtraErrorCode(), loadError.getMessage()));
        }
    }

    @Override
    public void onAdClicked() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        adapter.callVideoAdClick();
    }

    @Override
    public void onAdShow() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        adapter.callVideoAdShow();
    }

    @Override
    public void onAdClosed() {
        // Only logged; the close event reaches the adapter from onPageDismiss.
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
    }

    @Override
    public void onPageDismiss() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onPageDismiss");
        adapter.callVideoAdClosed();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayError: " + code + "; " + extra);

        TBError showError = (TBError.ERROR_ADN_SHOW).copy();
        // The SDK codes are appended to the message; for example, code 1 with extra 2 adds ";
        // onVideoPlayError: 1; 2".
        showError.setMessage(showError.getMessage() + String.format("; onVideoPlayError: %d; %d", code, extra));
        adapter.callVideoAdPlayError(new WMAdapterError(showError.getErrorCode(), showError.getMessage()));
    }

    @Override
    public void onVideoPlayEnd() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayEnd");
        adapter.callVideoAdPlayComplete();
    }

    @Override
    public void onVideoPlayStart() {
        // Only logged; the show event reaches the adapter from onAdShow.
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayStart");
    }

    @Override
    public void onSkippedAd() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onSkippedAd");
        adapter.callVideoAdSkipped();
    }
}
