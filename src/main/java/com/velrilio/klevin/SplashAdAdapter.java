/*
 * Loads and shows one splash ad through the klevin SplashAd SDK on behalf of the host mediation
 * framework's custom splash adapter contract. loadAd reads the placement id, builds a
 * SplashAdRequest and passes this object as load listener, so the SDK's answer comes back through
 * onAdLoaded, onAdLoadError or onTimeOut, which store the ad or report a load failure. showAd
 * works only after a successful load: it registers this object as interaction listener and puts
 * the ad's view into the container, after which the show, click, skip, close and error callbacks
 * are forwarded to the host. ykySplashAd is the state shared by load, show and destroy, and
 * isShown is reset on each load.
 */
package com.velrilio.klevin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements SplashAd.SplashAdLoadListener, SplashAd.SplashAdListener {
    private static final String TAG = "klevin.SplashAdAdapter";
    /**
     * The loaded ad, set only in onAdLoaded and cleared in destroyAd; getChannelObject hands it
     * out and isReady checks it.
     */
    private SplashAd ykySplashAd;
    private boolean isShown = false; //当前广告是否已回调过展示，保证展示回调只触发一次
    /**
     * Kept after loadAd so that showAd can log the same placement id.
     */
    private String placementId;

    @Override
    public Object getChannelObject() {
        return ykySplashAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> adapterKeyValues, Map<String, Object> customKeyValues) {
        try {
            // Reset here so that an adapter reused for a new load reports the show of the new ad
            // once again.
            isShown = false;

            // A non-String value or a null map throws here, and the catch below turns that into a
            // load failure with internal code 142.
            placementId = (String) customKeyValues.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // A missing or empty id fails the load at once, without calling the SDK.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
            builder.setPosId(NumberUtils.parseLong(placementId));
            SplashAdRequest adRequest = builder.build();
            // The result arrives asynchronously on this object through onAdLoaded, onAdLoadError
            // or onTimeOut.
            SplashAd.load(adRequest, this);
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
        // Both a stored ad and the SDK's own validity check are required, so an ad the SDK reports
        // as invalid is treated as not ready.
        return ykySplashAd != null && ykySplashAd.isValid();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult adBiddingResult) {
        try {
            // The bidding result is only logged; nothing is passed on to the SDK.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + adBiddingResult.isWin+":"+adBiddingResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(ViewGroup container, Map<String, Object> customSettingMap) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);

            if (isReady()) {
                // The listener is registered before the view is attached, so that show, click,
                // skip and close events reach this adapter.
                ykySplashAd.registerAdInteractionListener(this);
                View view = ykySplashAd.getSplashView();
                // Any earlier children are removed so the splash view is the only child; -1 is
                // MATCH_PARENT for both width and height.
                container.removeAllViews();
                container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            } else {
                TBError tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            // Unlike the not-ready branch, this error also carries the internal code as a string
            // extra.
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (ykySplashAd != null) {
            // The listener is detached before destroy so that no later callback reaches this
            // adapter; clearing the field afterwards makes isReady return false.
            ykySplashAd.registerAdInteractionListener(null);
            ykySplashAd.destroy();
        }
        ykySplashAd = null;
    }

    @Override
    public void onTimeOut() {
        LogFactory.getLogger().i(TAG, () -> "onTimeOut");
        // A timeout is reported as an ordinary load failure, with "onTimeOut" appended to the load
        // error message.
        callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": " + "onTimeOut"));
    }

    @Override
    public void onAdLoadError(int errCode, String message) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + errCode + "; " + message);
        // The SDK's code and message are passed through unchanged.
        callLoadFail(new WMAdapterError(errCode, message));
    }

    @Override
    public void onAdLoaded(final SplashAd splashAd) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded: " + ((splashAd == null) ? "null" : splashAd));

        if (splashAd == null) {
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(143);
            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            return;
        }

        // The ad is stored before callLoadSuccess, so isReady can already see it when the host
        // reacts.
        ykySplashAd = splashAd;
        callLoadSuccess();
    }

    @Override
    public void onAdSkip() {
        LogFactory.getLogger().i(TAG, () -> "onAdSkip");
        callSplashAdSkipped();
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        if (!isShown) {
            callSplashAdShow();
            isShown = true;
        }
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callSplashAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callSplashAdClosed();
    }

    @Override
    public void onAdError(int errCode, String message) {
        LogFactory.getLogger().i(TAG, () -> "onAdError: " + errCode + "; " + message);

        TBError tbError = TBError.ERROR_ADN_SHOW.copy();
        // For example, errCode 5 and message "x" append "; onAdError: 5; x" to the show error
        // message.
        tbError.setMessage(tbError.getMessage() + String.format("; onAdError: %d; %s", errCode, message));
        callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
    }

    @Override
    public void onAdDetailClosed(int result) {
        // Only logged; no host callback follows.
        LogFactory.getLogger().i(TAG, () -> "onAdDetailClosed: " + result);
    }

}
