/*
 * Adapts a Mercury splash ad to WindMill's custom splash adapter contract. loadAd builds a
 * SplashAD loader with this object as request listener, and the SDK answers through onAdSuccess or
 * onAdFailed. A successful answer stores the MercurySplashData and makes this object its render
 * listener, so the render, click, skip and countdown callbacks reach the WindMill call methods
 * below. showAd needs that stored data to be ready, and destroyAd releases both the data and the
 * loader. Errors built here start from TBError constants; onAdFailed passes the SDK's own code and
 * message through when it has one.
 */
package com.velrilio.bayes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mercury.sdk.core.model.ADClickJumpInf;
import com.mercury.sdk.core.splash.MercurySplashData;
import com.mercury.sdk.core.splash.MercurySplashRenderListener;
import com.mercury.sdk.core.splash.MercurySplashRequestListener;
import com.mercury.sdk.core.splash.SplashAD;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements MercurySplashRequestListener, MercurySplashRenderListener {
    private static final String TAG = "bayes." + SplashAdAdapter.class.getSimpleName();
    /**
     * Held weakly so the adapter does not keep the caller's context alive; getActivity tries it
     * first when resolving the Activity to show in.
     */
    private WeakReference<Context> contextRef;

    private String placementId;

    /**
     * Replaced on every loadAd; getBiddingToken only creates one when none exists yet.
     */
    private SplashAD bySplashAdLoader;
    /**
     * Null until onAdSuccess delivers a non-null ad, and null again after destroyAd; isReady and
     * getChannelObject both read it.
     */
    private MercurySplashData bySplashData;

    @Override
    public Object getChannelObject() {
        // Returns null before a successful load.
        return bySplashData;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            if (context != null) {
                // A null context leaves any earlier reference in place.
                contextRef = new WeakReference<>(context);
            }
            placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placement id fails the load at once with internal code 141,
            // without creating a loader.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // A new loader replaces any one made earlier by getBiddingToken or by a previous load.
            bySplashAdLoader = new SplashAD(context, placementId);
            bySplashAdLoader.setRequestListener(this);
            bySplashAdLoader.getSDKInfo();
            // When getBiddingType() returns 0 the loader is given the string from
            // getHbResponseStr(); any other value fetches without it.
            if (getBiddingType() == 0) {
                bySplashAdLoader.loadBiddingAd(getHbResponseStr());
            } else {
                bySplashAdLoader.fetchAdOnly();
            }

        } catch (Throwable e) {
            // Any throwable, including a failed cast of placementId or a null server map, becomes
            // a load failure with internal code 142 instead of propagating.
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Both the ad object and its cached material are required, so a delivered ad whose
        // material is still loading is not ready.
        return bySplashData != null && bySplashData.isADMaterialReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult biddingResult) {
        try {
            // Only logs the result; nothing is forwarded to the Mercury SDK.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + biddingResult.isWin + ":" + biddingResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // Reuses an existing loader; otherwise builds one from the server extras, so a token can
        // be produced before loadAd runs.
        if (bySplashAdLoader == null) {
            String adPlacementId = (String) serverExtras.get("placementId");
            contextRef = new WeakReference<>(context);
            bySplashAdLoader = new SplashAD(context, adPlacementId);
            bySplashAdLoader.setRequestListener(this);
        }
        // The token map is derived by AdapterProxy.getBiddingToken from the loader's SDK info.
        return AdapterProxy.getBiddingToken(bySplashAdLoader.getSDKInfo());
    }

    @Override
    public void showAd(ViewGroup container, Map<String, Object> localExtras) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // When not ready, the show error carries ERROR_ADN_NOT_READY and the SDK's showAd is
            // never called.
            if (isReady()) {
                // The Activity passed here is null if neither the stored context nor the
                // container's context is an Activity.
                bySplashAdLoader.showAd(getActivity(container), container);
            } else {
                WMAdapterError error = new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage());
                callSplashAdShowError(error);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Internal code 163 is passed as the extra error code here, while the load paths pass
            // getExtraErrorCode().
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    /**
     * Prefers the context stored by loadAd or getBiddingToken, then the container's own context;
     * returns null when neither is an Activity.
     */
    private Activity getActivity(ViewGroup container) {
        if (contextRef != null && contextRef.get() != null) {
            Context context = contextRef.get();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }

        if (container != null && container.getContext() != null) {
            Context context = container.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }

        return null;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        // Clearing the data makes isReady return false after destroy.
        if (bySplashData != null) {
            bySplashData = null;
        }
        if (bySplashAdLoader != null) {
            // The loader is destroyed and nulled, so a later getBiddingToken builds a fresh one.
            bySplashAdLoader.destroy();
            bySplashAdLoader = null;
        }
    }

    @Override
    public void onAdSuccess(MercurySplashData mercurySplashData) {
        LogFactory.getLogger().i(TAG, () -> "onAdSuccess: " + (mercurySplashData == null ? "null" : mercurySplashData));
        // A null ad is treated as a load failure with internal code 143.
        if (mercurySplashData != null) {
            bySplashData = mercurySplashData;
            // Registering here is what routes render, click, skip and countdown events to this
            // adapter.
            mercurySplashData.setRenderListener(this);
            // When getBiddingType() returns 1, the loader's eCPM is reported as the bid price
            // before the load success call.
            if (bySplashAdLoader != null && getBiddingType() == 1) {
                callLoadBiddingSuccess(new BidPrice(String.valueOf(bySplashAdLoader.getEcpm())));
            }
            callLoadSuccess();
        } else {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void onMaterialCached() {
        LogFactory.getLogger().i(TAG, () -> "onMaterialCached");
    }

    @Override
    public void onAdFailed(ADError adError) {
        LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + (adError == null ? "null" : adError));
        // A null error falls back to the generic load error code and message.
        callLoadFail(adError == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(adError.code, adError.msg));
    }

    @Override
    public void onSkip() {
        LogFactory.getLogger().i(TAG, () -> "onSkip");
        // A skip reports two events, skip first and then close.
        callSplashAdSkipped();
        callSplashAdClosed();
    }

    @Override
    public void onCountDown() {
        LogFactory.getLogger().i(TAG, () -> "onCountDown");
        // The end of the countdown closes the ad without a skip event.
        callSplashAdClosed();
    }

    @Override
    public void onRenderSuccess() {
        LogFactory.getLogger().i(TAG, () -> "onRenderSuccess");
        // Render success is the point at which the show is reported to WindMill.
        callSplashAdShow();
    }

    @Override
    public void onClicked(ADClickJumpInf adClickJumpInf) {
        LogFactory.getLogger().i(TAG, () -> "onClicked: " + (adClickJumpInf == null ? "null" : adClickJumpInf));
        callSplashAdClick();
    }

    @Override
    public void onRenderFail(ADError adError) {
        LogFactory.getLogger().i(TAG, () -> "onRenderFail: " + (adError == null ? "null" : adError));
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        // Example: code 5 with message "x" yields the base message followed by "; onRenderFail: 5;
        // x".
        error.setMessage(error.getMessage() + (adError == null ? "; onRenderFail" : String.format("; onRenderFail: %d; %s", adError.code, adError.msg)));
        callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }
}
