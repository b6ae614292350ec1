/*
 * Native ad adapter that the mediation layer drives. loadAd checks the placement id and ad type,
 * then creates a JlNativeAdImpl with this object as both its adapter and its listener, and hands
 * the load to it. Results come back through onNativeAdLoadSuccess and onNativeAdFailToLoad and are
 * passed to the base class's load callbacks. Readiness, express rendering, the channel object and
 * media options are read from the current loader. Before any load, these fall back to false or to
 * the base class values.
 */
package com.velrilio.billowlink;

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

public class NativeAdAdapter extends WMCustomNativeAdapter implements JlNativeAd.AdListener {

    private static final String TAG = "billowlink.NativeAdAdapter";

    private JlNativeAd nativeAd;
    private String placementId;

    @Override
    public Object getChannelObject() {
        if (null != nativeAd) {
            return nativeAd.getChannelObject();
        }
        return super.getChannelObject();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // A non-String placement id throws here and is reported through the catch below.
            placementId = (String) localExtra.get("placementId");
            int feedType = getNativeSubType();
            int adpType = getNativeAdType();

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + feedType + "; " + adpType);

            // An empty or missing placement id fails the load immediately, with its own internal
            // code and no loader created.
            if (TextUtils.isEmpty(placementId)) {

                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // Only ad type 0 is served; any other type fails with a separate internal code and
            // leaves nativeAd unchanged.
            if (adpType == 0) {
                nativeAd = new JlNativeAdImpl(this, this);
            } else {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            nativeAd.loadAd(context, placementId, serverExtra, localExtra);
        } catch (Throwable e) {
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": " + "调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return nativeAd != null && nativeAd.isReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (null != nativeAd) {
            return nativeAd.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isExpressRender() {
        return null != nativeAd && nativeAd.isExpressRender();
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, Object data) {

        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + data);

        // When bidding type is 1, the price is reported before the load success; the loader passes
        // its eCPM as data, so 25 becomes "25", and null becomes "0".
        if (this.getBiddingType() == 1) {
            String eCPM = "0";
            if (null != data) {
                eCPM = String.valueOf(data);
            }
            callLoadBiddingSuccess(new BidPrice(eCPM));
        }

        callLoadSuccess(list);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }

    @Override
    public void destroyAd() {
        // The base cleanup runs first, then the loader destroys its items and network ad, and the
        // reference is cleared so later readiness checks return false.
        super.destroyAd();
        if (null != nativeAd) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }
}
