/*
 * Chooses a native ad implementation from the framework's native ad type and delegates loading,
 * readiness, extra options, render mode and destruction to it. The adapter passes itself as the
 * listener, so the chosen implementation reports back through onNativeAdLoadSuccess and
 * onNativeAdFailToLoad. Those two methods forward to callLoadSuccess and callLoadFail. Before a
 * load, or after destroyAd, the delegating methods fall back to false or to the superclass
 * options.
 */
package com.velrilio.honor;

import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements HonorNativeAd.AdListener {
    private static final String TAG = "honor.NativeAdAdapter";
    private HonorNativeAd nativeAd;
    private String placementId;

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> extra) {
        try {
            placementId = (String) extra.get("placementId");

            // subType is read only for the log line below; adType alone picks the implementation.
            int subType = getNativeSubType();
            int adType = getNativeAdType();

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + subType + "; " + adType);

            if (TextUtils.isEmpty(placementId)) {
                String msg;
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                msg = error.getMessage() + ": 传入的渠道代码位等参数为空";
                error.setMessage(msg);
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            switch (adType) {
                case 1:
                    // 自渲染模板
                    nativeAd = new RyNativeAdUnified(this, this);
                    break;
                case 0:
                    // 模板
                    nativeAd = new RyNativeAdExpress(this, this);
                    break;
                // Any type other than 1 or 0 fails the load with internal code 144. It returns
                // before a new nativeAd is assigned, so a previous instance is kept.
                default:
                    String msg;
                    TBError error = TBError.ERROR_ADN_LOAD.copy();
                    error.setInternalCode(144);
                    msg = error.getMessage() + ": 下发广告位子类型不支持";
                    error.setMessage(msg);
                    callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                    return;
            }
            // Loading goes entirely through the helper. It receives the placement id checked above
            // together with the raw info and extra maps.
            nativeAd.loadAd(context, placementId, info, extra);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            String msg = "";
            // Any Throwable, including one thrown synchronously by the helper's loadAd, becomes a
            // load failure with internal code 142.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            msg = error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage();
            error.setMessage(msg);
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // nativeAd is null before any load, after an unsupported type on the first load and after
        // destroyAd, and then this returns false.
        return nativeAd != null && nativeAd.isReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (nativeAd != null) {
            return nativeAd.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult info) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + info.isWin + ":" + info.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean isExpressRender() {
        return nativeAd != null && nativeAd.isExpressRender();
    }

    @Override
    public void destroyAd() {
        // The helper is destroyed and dropped, so every delegating method above falls back until
        // the next load.
        super.destroyAd();
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> mAdDataList) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess");
        callLoadSuccess(mAdDataList);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }


}
