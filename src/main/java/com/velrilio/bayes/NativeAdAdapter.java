/*
 * Adapts native ads for the framework by handing the work to a ByNativeAd delegate. loadAd and
 * getBiddingToken pick ByNativeAdExpress when getNativeAdType() is 0 and ByNativeAdUnified
 * otherwise, passing this object both as the adapter and as the listener. The delegate reports
 * back through onNativeAdLoadSuccess and onNativeAdFailToLoad, which forward to the framework's
 * load callbacks. Readiness, channel object, media extras and express rendering are read from the
 * delegate while it exists.
 */
package com.velrilio.bayes;

import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements ByNativeAd.AdListener {
    private static final String TAG = "bayes.NativeAdAdapter";
    private String placementId;
    /**
     * Null until loadAd or getBiddingToken creates it, and null again after destroyAd. While it is
     * null, each query method falls back to false or to the superclass result.
     */
    private ByNativeAd byNativeAd;

    @Override
    public Object getChannelObject() {
        if (byNativeAd != null)
            return byNativeAd.getChannelObject();
        return super.getChannelObject();
    }

    @Override
    public void loadAd(Context context,
                       Map<String, Object> localExtra,
                       final Map<String, Object> serverExtra) {
        try {
            placementId = (String) serverExtra.get("placementId");
            int nativeSubType = getNativeSubType();
            int nativeType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + nativeSubType + "; " + nativeType);
            // An empty placementId fails with internal code 141 before any delegate is created, so
            // a delegate from an earlier call stays in place.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": \u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            // Type 0 selects the express delegate; any other type selects the unified one. The
            // delegate then receives the placementId and both extras maps.
            if (nativeType == 0) {
                byNativeAd = new ByNativeAdExpress(this, this);
            } else {
                byNativeAd = new ByNativeAdUnified(this, this);
            }
            byNativeAd.loadAd(context, placementId, localExtra, serverExtra);
        } catch (Throwable e) {
            // Exceptions from choosing or starting the delegate become a load failure with
            // internal code 142 and the exception message appended.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": \u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return byNativeAd != null && byNativeAd.isReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (byNativeAd != null)
            return byNativeAd.getMediaExtraOption();
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // Builds the delegate with the same type choice as loadAd when none exists; a later loadAd
        // replaces it with a new one.
        if (byNativeAd == null) {
            int nativeType = getNativeAdType();
            if (nativeType == 0) {
                byNativeAd = new ByNativeAdExpress(this, this);
            } else {
                byNativeAd = new ByNativeAdUnified(this, this);
            }
        }
        return byNativeAd.getBiddingToken(context, localExtra, serverExtra);
    }

    @Override
    public boolean isExpressRender() {
        return byNativeAd != null && byNativeAd.isExpressRender();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Destroys the delegate and drops it, so isReady() and isExpressRender() return false
        // afterwards.
        if (byNativeAd != null) {
            byNativeAd.destroyAd();
            byNativeAd = null;
        }
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> customNativeAdData, Object winPrice) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + winPrice);
        // Bidding type 1 reports winPrice as the bid price, or "0" when it is null; for example,
        // an Integer 200 becomes BidPrice("200"). The ad list is then passed on as the load
        // result.
        if (getBiddingType() == 1) {
            String winStr = (winPrice != null) ? String.valueOf(winPrice) : "0";
            callLoadBiddingSuccess(new BidPrice(winStr));
        }
        callLoadSuccess(customNativeAdData);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + error);
        callLoadFail(error);
    }


}
