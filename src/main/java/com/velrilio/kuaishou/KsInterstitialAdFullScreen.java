/*
 * Wraps a Kuaishou full-screen video ad so it can serve the interstitial adapter. Loading builds a
 * scene from the numeric placement id, adds the header bidding response in bidding type 0, and
 * passes it to the SDK with this object as listener. Two SDK callbacks share the result:
 * onFullScreenVideoResult stores the first ad and, in bidding type 1, reports its eCPM, while
 * onFullScreenVideoAdLoad stores the first ad and signals load success or failure. Showing and the
 * relayed playback events use the stored ad and the inherited adapter, which destroy clears so
 * that later callbacks are ignored.
 */
package com.velrilio.kuaishou;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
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

public class KsInterstitialAdFullScreen extends KsInterstitialAd implements KsLoadManager.FullScreenVideoAdListener,
        KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private static final String TAG = "kuaishou.KsInterstitialAdFullScreen";

    /**
     * Written by both result callbacks, each taking the first element of its list. It is read when
     * showing, reporting bids and returning extra info.
     */
    private KsFullScreenVideoAd ksFullScreenVideoAd;

    /**
     * 构造函数
     *
     * @param adapter WMCustomInterstitialAdapter 对象
     */
    public KsInterstitialAdFullScreen(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    /**
     * ADN 原始 Interstitial 对象，返回 null 代表不支持
     *
     * @return
     */
    @Override
    public Object getChannelObject() {
        return ksFullScreenVideoAd;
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

        if (adapter.getBiddingType() == 0) {
            sceneBuilder.setBidResponseV2(adapter.getHbResponseStr());
        }

        // The result arrives through onError, onFullScreenVideoResult and onFullScreenVideoAdLoad.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(sceneBuilder.build(), this);
    }

    /**
     * 广告是否准备好
     *
     * @return
     */
    @Override
    public boolean isReady() {

        // Holding an ad is not enough: the SDK must still report it enabled. Otherwise showAd
        // falls through to the not-ready error.
        return ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable();
    }

    /**
     * 售卖ADN
     *
     * @param result 胜出对象
     */
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        if (ksFullScreenVideoAd == null) {
            return;
        }
        // AdapterProxy resolves the outcome. A win passes both prices to the SDK ad, and a loss
        // passes the reason and failure details.
        AdapterProxy.notifyBiddingResult(result, new AdapterProxy.BidResultCallback() {
            @Override
            public void onWin(long winPrice, long lossPrice) {
                ksFullScreenVideoAd.setBidEcpm(winPrice, lossPrice);
            }

            @Override
            public void onLose(int reason, AdExposureFailedReason failedReason) {
                ksFullScreenVideoAd.reportAdExposureFailed(reason, failedReason);
            }
        });
    }

    /**
     * 广告渠道扩展上报信息
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {

        if (ksFullScreenVideoAd != null) {
            return ksFullScreenVideoAd.getMediaExtraInfo();
        }

        // Before an ad is stored, this returns an empty map rather than the base adapter's value.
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

            // The listener is registered only when an ad is about to be shown, so playback events
            // come from that ad.
            ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);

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

            // "1" mutes the video and "0" enables sound. Null, empty or any other value leaves the
            // SDK default.
            if (!TextUtils.isEmpty((CharSequence) muteObj)) {
                if (muteObj.equals("1")) {
                    playConfigBuilder.videoSoundEnable(false);
                } else if (muteObj.equals("0")) {
                    playConfigBuilder.videoSoundEnable(true);
                }

            }

            try {
                // Only in bidding type 0 does the eCpm extra become the win price, with a loss
                // price of 0. Any exception is swallowed, so showing continues.
                if (adapter.getBiddingType() == 0) {
                    Object ecpmObj = extras.get("eCpm");
                    if (ecpmObj != null) {
                        ksFullScreenVideoAd.setBidEcpm(NumberUtils.parseLong(ecpmObj), 0l);
                    }
                }
            } catch (Exception e) {
            }
            ksFullScreenVideoAd.showFullScreenVideoAd(activity, playConfigBuilder.build());

        } else {
            // Also reached when an ad is stored but the SDK no longer reports it enabled.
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
        if (ksFullScreenVideoAd != null) {
            ksFullScreenVideoAd = null;
        }

        // With the adapter cleared, each callback that checks it returns at once.
        adapter = null;
    }

    @Override
    public void onError(final int code, final String msg) {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + ":" + msg);

        // 这里在失败后将 error 回传给上层
        adapter.callLoadFail(new WMAdapterError(code, msg));
    }

    @Override
    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
        // Ignored after destroy. This callback reports the bid price but not load success, which
        // comes from onFullScreenVideoAdLoad; for example, an eCPM of 350 becomes BidPrice("350").
        if (adapter == null) return;

        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoResult: " + (list == null ? "null" : list.size()));

        if (list != null && !list.isEmpty()) {
            ksFullScreenVideoAd = list.get(0);

            if (adapter.getBiddingType() == 1) {
                int ecpm = ksFullScreenVideoAd.getECPM();

                adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
            }
        }

    }

    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
        if (adapter == null) return;

        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad: " + (list == null ? "null" : list.size()));

        // A non-empty list replaces any ad stored by onFullScreenVideoResult with its own first
        // element. A null or empty list is a load failure with internal code 143.
        if (list != null && !list.isEmpty()) {
            ksFullScreenVideoAd = list.get(0);
            adapter.callLoadSuccess();

        } else {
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
        // The SDK codes are appended to the message; for example, code 3 with extra 0 adds ";
        // onVideoPlayError: 3; 0".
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
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayStart");
        // The show event is reported when video playback starts, because this wrapper relays no
        // separate show callback.
        adapter.callVideoAdShow();
    }

    @Override
    public void onSkippedVideo() {
        if (adapter == null) return;
        LogFactory.getLogger().i(TAG, () -> "onSkippedVideo");
        adapter.callVideoAdSkipped();
    }

}
