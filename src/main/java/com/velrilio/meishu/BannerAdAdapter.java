/*
 * Loads and shows a banner ad from the network SDK for the mediation layer. loadAd checks that the
 * context is an Activity and that a placementId is present. It then builds a FrameLayout container
 * sized from the local options and starts a BannerAdLoader with this adapter as listener. The SDK
 * answers through onAdReady or onAdError, which set the readiness flag and report load success,
 * with a bid price when bidding, or failure. getBannerView triggers the one-time showBanner into
 * the container and returns it; click, exposure and close events come back through
 * InteractionListener and are forwarded, and destroyAd releases the ad, container and loader.
 */
package com.velrilio.meishu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.czhj.sdk.common.utils.ViewUtil;
import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.ad.banner.BannerAdEventListener;
import com.meishu.sdk.core.ad.banner.BannerAdLoader;
import com.meishu.sdk.core.ad.banner.IBannerAd;
import com.meishu.sdk.core.loader.InteractionListener;
import com.meishu.sdk.core.utils.AdErrorInfo;
import com.meishu.sdk.core.utils.ResultBean;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter implements BannerAdEventListener, InteractionListener {

    private static final String TAG = "meishu.BannerAdAdapter";
    /**
     * Created in loadAd with this adapter as its listener, and destroyed in destroyAd.
     */
    private BannerAdLoader bannerLoader;
    /**
     * Set by onAdReady and cleared by destroyAd. While it is null, isReady() returns false and
     * showBanner returns without showing.
     */
    private IBannerAd bannerAd;
    private boolean isShowed = false;// 是否已经展示过，不能重复展示
    private boolean isReady;//是否准备好，准备好了才可以获取价格
    private String placementId;//代码位

    // 返回渠道的广告对象
    @Override
    public Object getChannelObject() {
        return bannerAd;
    }

    // banner广告需返回在loadAd拿到的广告View对象
    @Override
    public View getBannerView() {
        // showBanner runs at most once per load, so repeated calls return the same container.
        // Before loadAd has created the container, the result is null.
        showBanner();
        return bannerContainer;
    }

    /**
     * Created in loadAd and filled by showAd in showBanner. destroyAd empties it, detaches it from
     * its parent and drops it.
     */
    private FrameLayout bannerContainer;

    @Override
    public void loadAd(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {

        try {
            // 判断传进来的上下文是否是activity的实例
            if (!(context instanceof Activity)) {
                TBError err_copy = TBError.ERROR_ADN_LOAD.copy();
                // Internal codes 140 to 143 in this class mark the failure points: a non-Activity
                // context, an empty placementId, an exception during load, and a null ad in the
                // ready callback.
                err_copy.setInternalCode(140);
                err_copy.setMessage(err_copy.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(
                        err_copy.getErrorCode(), err_copy.getExtraErrorCode(), err_copy.getMessage()
                ));
                return;
            }

            // Both flags are reset so that a reused adapter can show the newly loaded ad and does
            // not report ready until onAdReady.
            isShowed = false;
            isReady = false;
            placementId = (String) serverMap.get("placementId");
            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT. An absent or zero size therefore
            // makes the container fill its parent along that axis.
            int width = -1;
            int height = -1;
            if (localMap != null) {
                try {
                    Object size;
                    size = localMap.get("ad_key_width");
                    // The value must be an Integer for the cast, and a non-zero value is converted
                    // through UIUtils.dp2px. Any other type throws; the inner catch logs it and
                    // the dimension keeps its current value.
                    if (size != null && (int) size != 0) {
                        width = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(size)));
                    }

                    size = localMap.get("ad_key_height");
                    if (size != null && (int) size != 0) {
                        height = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(size)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final int finalWidth = width;
            final int finalHeight = height;

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + finalWidth + ":" + finalHeight);

            // This check runs after the size parsing. An empty placementId fails with internal
            // code 141 before any view or loader is created.
            if (TextUtils.isEmpty(placementId)) {
                TBError err_copy = TBError.ERROR_ADN_LOAD.copy();
                err_copy.setInternalCode(141);
                err_copy.setMessage(err_copy.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(
                        err_copy.getErrorCode(), err_copy.getExtraErrorCode(), err_copy.getMessage()
                ));
                return;
            }

            MsAdSlot adSlot = new MsAdSlot.Builder().setPid(placementId).build();

            bannerContainer = new FrameLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    width,
                    height);

            bannerContainer.setLayoutParams(params);

            // The cast is covered by the instanceof check at the top. The result arrives later
            // through onAdReady or onAdError.
            bannerLoader = new BannerAdLoader((Activity) context, adSlot, this);
            bannerLoader.loadAd();

        } catch (Throwable e) {
            e.printStackTrace();
            TBError err_copy = TBError.ERROR_ADN_LOAD.copy();
            err_copy.setInternalCode(142);
            err_copy.setMessage(err_copy.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(
                    err_copy.getErrorCode(), err_copy.getExtraErrorCode(), err_copy.getMessage()
            ));
        }

    }

    // banner广告是否准备好可以调getBannerView方法了, 没准备返回false
    @Override
    public boolean isReady() {
        // Both onAdError and destroyAd clear the flag, so either makes this return false.
        return bannerAd != null && isReady;
    }


    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    // 竞价结果通知
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        //若adn支持，需调用adn接口，否则无需实现此方法
        try {
            // Bidding results are only logged; nothing is passed on to the SDK.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }



    @Override
    public void destroyAd() {
        // Views are cleared from the container and the container is detached from its parent
        // before it is dropped; then the loader is destroyed. isReady() returns false afterwards.
        super.destroyAd();
        if (bannerAd != null) {
            bannerAd = null;
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            ViewUtil.removeFromParent(bannerContainer);
            bannerContainer = null;
        }

        if (bannerLoader != null) {
            bannerLoader.destroy();
            bannerLoader = null;
        }

        isReady = false;
    }



    @Override
    public void onAdError(AdErrorInfo errorInfo) {
        LogFactory.getLogger().i(TAG, () -> "onAdError: " + (errorInfo == null ? "null" : errorInfo));
        isReady = false;

        // A null errorInfo falls back to the generic ERROR_ADN_LOAD code and message.
        callLoadFail(errorInfo == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(errorInfo.getCode(), errorInfo.getMessage()));

    }

    @Override
    public void onAdReady(IBannerAd bannerAd) {
        LogFactory.getLogger().i(TAG, () -> "onAdReady: " + (bannerAd == null ? "null" : bannerAd));

        this.bannerAd = bannerAd;
        if (bannerAd != null) {
            isReady = true;
            // 返回准确的竞价价格
            if (getBiddingType() == 1) {
                ResultBean resultBean = bannerAd.getData();
                String price = resultBean != null ? resultBean.getEcpm() : "0";
                callLoadBiddingSuccess(new BidPrice(price));
            }
            callLoadSuccess();

        } else {

            TBError err_copy = TBError.ERROR_ADN_LOAD.copy();
            err_copy.setInternalCode(143);
            err_copy.setMessage(err_copy.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(
                    err_copy.getErrorCode(), err_copy.getExtraErrorCode(), err_copy.getMessage()
            ));

        }
    }

    private void showBanner() {
        // This guard makes showAd run at most once per load; loadAd resets isShowed for the next
        // one.
        if (bannerAd == null || bannerContainer == null || isShowed) {
            return;
        }

        isShowed = true;

        bannerAd.setCloseButtonVisible(true);
        // The ad takes the container's measured size at the moment getBannerView is called.
        bannerAd.setWidthAndHeight(bannerContainer.getMeasuredWidth(), bannerContainer.getMeasuredHeight());
        // Routes click, exposure and close events to the three callbacks below.
        bannerAd.setInteractionListener(BannerAdAdapter.this);
        bannerAd.showAd(bannerContainer);
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        // 上报广告被点击事件
        callBannerAdClick();
    }


    /**
     * 广告展示回调
     */
    @Override
    public void onAdExposure() {
        LogFactory.getLogger().i(TAG, () -> "onAdExposure");
        // 上报广告展示事件
        callBannerAdShow();
    }

    /**
     * 广告Banner关闭
     */
    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        // 上报广告被关闭事件
        callBannerAdClosed();
    }


}
