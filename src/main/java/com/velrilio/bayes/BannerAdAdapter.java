/*
 * Adapts a Mercury BannerAD to the mediation banner contract. loadAd resolves the size from local
 * extras, falling back to the server "adSize" value, checks the placement, then loads either with
 * the header-bidding response or as a plain load, depending on getBiddingType(). The BannerAD may
 * already exist from getBiddingToken and is reused, so the token and the load come from the same
 * object. Listener callbacks set isReady and forward load, exposure, click and close events.
 * getBannerView returns the BannerAD itself as the view.
 */
package com.velrilio.bayes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mercury.sdk.core.banner.BannerAD;
import com.mercury.sdk.core.banner.BannerADListener;
import com.mercury.sdk.core.config.ADSize;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter implements BannerADListener {

    private static final String TAG = "bayes.BannerAdAdapter";
    private String placementId;

    /**
     * Shared by getBiddingToken and loadAd and set to null by destroyAd. When not null, it is also
     * the View handed to mediation.
     */
    private BannerAD bannerAd;
    /**
     * Set by onADReceived and cleared at each load, on onNoAD and in destroyAd.
     */
    private boolean isReady;

    @Override
    public Object getChannelObject() {
        return bannerAd;
    }

    @Override
    public View getBannerView() {
        // showAD runs on every call, not only the first. After destroyAd the method returns null.
        if (bannerAd != null) {
            bannerAd.showAD();
        }
        return bannerAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            isReady = false;
            //配置platId等参数信息
            placementId = (String) serverExtras.get("placementId");
            int width = 0, height = 0;
            // a failure while reading the local size skips the server size fallback
            boolean localSizeFailed = false;
            //获取本地设置的自定义尺寸
            if (localExtras != null) {
                try {
                    Object localWidthExtra = localExtras.get("ad_key_width");
                    // Zero counts as unset. If the width casts but the height value is not an
                    // Integer, the width is kept, the height stays 0 and the flag below blocks the
                    // server fallback.
                    if (localWidthExtra != null && (int) localWidthExtra != 0) {
                        width = (int) localWidthExtra;
                    }
                    Object localHeightExtra = localExtras.get("ad_key_height");
                    if (localHeightExtra != null && (int) localHeightExtra != 0) {
                        height = (int) localHeightExtra;
                    }
                } catch (Exception e) {
                    localSizeFailed = true;
                    e.printStackTrace();
                }
            }
            // The fallback replaces both dimensions. For example, a local width of 300 with no
            // height, plus server "320x50", gives 320 by 50. If adSize is missing or has no "x",
            // the exception is caught and the earlier values stay.
            if (!localSizeFailed && (width == 0 || height == 0)) {
                try {
                    String serverAdSize = (String) serverExtras.get("adSize");
                    width = NumberUtils.parseInt(serverAdSize.substring(0, serverAdSize.indexOf("x")));
                    height = NumberUtils.parseInt(serverAdSize.substring(serverAdSize.indexOf("x") + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final int finalWidth = width;
            final int finalHeight = height;
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + finalWidth + ":" + finalHeight);
            // The placement check follows size resolution, so the resolved size is logged even
            // when the load then fails with internal code 141.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            // Writes into the caller's serverExtras, so that map must accept put.
            serverExtras.put("nativeRenderType", "0");

            // Reuses an instance created by getBiddingToken, so a bid token and the load that
            // follows it share one BannerAD.
            if (bannerAd == null) {
                bannerAd = new BannerAD(context, placementId, this);
            }
            bannerAd.setAdSize(new ADSize(width, height));
            // Bidding type 0 loads against the header-bidding response string. Any other type
            // makes a plain load, with the price reported later from onADReceived when the type is
            // 1.
            if (getBiddingType() == 0) {
                bannerAd.loadBiddingAd(getHbResponseStr());
            } else {
                bannerAd.loadOnly();
            }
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
        // Both conditions are needed: the ad was received, and it has not been destroyed since.
        return (bannerAd != null) && isReady;
    }


    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // Creates the BannerAD early when a token is requested before any load, using the
        // placement from serverExtras. The result is null when the SDK gives no info.
        if (bannerAd == null) {
            String placementId = (String) serverExtras.get("placementId");
            bannerAd = new BannerAD(context, placementId, this);
        }
        return AdapterProxy.getBiddingToken(bannerAd.getSDKInfo());
    }


    @Override
    public void notifyBiddingResult(WMBidResult bidPrice) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidPrice.isWin + ":" + bidPrice.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        isReady = false;
    }

    @Override
    public void onADReceived() {
        LogFactory.getLogger().i(TAG, () -> "onADReceive");
        isReady = true;
        // In bidding type 1 the SDK's eCPM is reported as a string price, and load success follows
        // for every received ad.
        if (bannerAd != null && getBiddingType() == 1) {
            //ECPM 竞价结果回传
            callLoadBiddingSuccess(new BidPrice(String.valueOf(bannerAd.getEcpm())));
        }
        callLoadSuccess();
    }

    @Override
    public void onADClosed() {
        LogFactory.getLogger().i(TAG, () -> "onADClosed");
        callBannerAdClosed();
    }

    @Override
    public void onADLeftApplication() {
        LogFactory.getLogger().i(TAG, () -> "onADLeftApplication");
    }

    @Override
    public void onADExposure() {
        LogFactory.getLogger().i(TAG, () -> "onADExposure");
        // The shown banner stays held, so destroyAd destroys it.
        callBannerAdShow();
    }

    @Override
    public void onADClicked() {
        LogFactory.getLogger().i(TAG, () -> "onADClicked");
        callBannerAdClick();
    }

    @Override
    public void onNoAD(ADError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNoAD: " + (adError == null ? "null" : adError));
        isReady = false;
        // A null SDK error falls back to the generic load error. Otherwise the SDK's own code and
        // message are passed on.
        callLoadFail(adError == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(adError.code, adError.msg));
    }
}
