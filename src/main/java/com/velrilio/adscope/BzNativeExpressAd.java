/*
 * Loads template-rendered native ads through the SDK's NativeAd and passes its callbacks on to the
 * host, with this instance itself serving as the NativeAdListener. loadAd requires an Activity
 * context and sizes the view from localExtra or the screen width. It takes the template version
 * and timeout from serverExtra or the bidding adapter, then starts the load. A loaded view is
 * wrapped in BzNativeExpressAdData, added to the inherited nativeAdDataList and reported with the
 * SDK's eCPM. Later show, click and close callbacks go to every entry in that list, while pause,
 * resume and bidding results go to the NativeAd from the most recent load.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BzNativeExpressAd extends BzNativeAd implements NativeAdListener {
    private static final String TAG = "adscope.bzNativeExpressAd";

    /**
     * Created fresh by each loadAd that passes the context check. It is used for eCPM lookup,
     * pause, resume and bidding notifications, and stays null before the first such load.
     */
    private NativeAd bzNativeExpressAd;

    public BzNativeExpressAd(WMCustomNativeAdapter adapter, AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(Context context, String adPlaceId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // A non-Activity context fails immediately with internal code 140. The list and ad
            // object from any earlier load are left untouched, because clearing happens after this
            // check.
            if (!(context instanceof Activity)) {
                if (listener != null) {
                    TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                    tbError.setInternalCode(140);
                    tbError.setMessage(tbError.getMessage() + ": 传入的 context 必须为 activity");
                    listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                }
                return;
            }

            // Cleared on each load because show, click and close iterate the whole list; otherwise
            // views from older loads would receive this load's events.
            nativeAdDataList.clear();
            // Width defaults to the screen width in dp and height to 0. ad_key_width and
            // ad_key_height replace these defaults only when present and nonzero.
            float expressViewWidth = UIUtils.getScreenWidthDp(context);
            float expressViewHeight = 0f;
            if (localExtra != null) {
                try {
                    Object width1 = localExtra.get("ad_key_width");
                    // Both values must be Integer. If either cast fails, the catch resets only the
                    // width, so width 300 with a String height ends as screen width by height 0.
                    if (width1 != null && (((Integer) width1) != 0)) {
                        expressViewWidth = (Integer) width1;
                    }
                    Object height1 = localExtra.get("ad_key_height");
                    if (height1 != null && (((Integer) height1) != 0)) {
                        expressViewHeight = (Integer) height1;
                    }
                } catch (Exception e) {
                    expressViewWidth = UIUtils.getScreenWidthDp(context);
                }
            }
            // Template version defaults to 1. If reading or parsing adTemplateType throws, the
            // error is printed and 1 is kept.
            int adVersion = 1;
            try {
                Object adTemplateTypeObj = serverExtra.get("adTemplateType");
                if (adTemplateTypeObj != null) {
                    adVersion = NumberUtils.parseInt(adTemplateTypeObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 默认 5秒超时
            int loadTimeout = 5;
            // With bidding type -1, the timeout in seconds comes from load_timeout in serverExtra;
            // any other type uses the adapter's bid timeout. A result of 0 or below, such as -3,
            // becomes 5.
            if (nativeAdapter.getBiddingType() == -1) {
                try {
                    Object load_timeout = serverExtra.get("load_timeout");
                    if (load_timeout != null) {
                        loadTimeout = NumberUtils.parseInt(String.valueOf(load_timeout));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loadTimeout = nativeAdapter.getBidTimeout();
            }

            if (loadTimeout <= 0) {
                loadTimeout = 5;
            }
            // Effectively final copies, needed by the lazily built log message.
            float finalExpressViewWidth = expressViewWidth;
            float finalExpressViewHeight = expressViewHeight;
            int finalAdVersion = adVersion;
            int finalLoadTimeout = loadTimeout;
            LogFactory.getLogger().i(TAG,
                    () -> "expressViewWidth: " + finalExpressViewWidth
                            + " expressViewHeight: " + finalExpressViewHeight
                            + " adVersion: " + finalAdVersion
                            + " loadTimeout: " + finalLoadTimeout);

            // The cast to long happens before multiplying, so the millisecond timeout cannot
            // overflow int; for example, 5 seconds becomes 5000.
            bzNativeExpressAd = new NativeAd(context, adPlaceId, this, (long) loadTimeout * 1000, adVersion);
            // For bidding type 0, the adapter's stored bid response string goes to the SDK before
            // loading.
            if (nativeAdapter.getBiddingType() == 0) {
                bzNativeExpressAd.setBidResponse(nativeAdapter.getHbResponseStr());
            }
            bzNativeExpressAd.loadAd(expressViewWidth, expressViewHeight);
        } catch (Throwable throwable) {
            // Any Throwable during setup or the SDK load call is reported as a load failure with
            // internal code 142 and the throwable's message.
            if (listener != null) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(142);
                tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
                listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.pause();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.resume();
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult, Map<String, Object> extInfo) {
        if (bzNativeExpressAd == null || wmBidResult == null) return;
        if (wmBidResult.isWin) {
            bzNativeExpressAd.sendWinNotificationWithInfo(extInfo);
        } else {
            bzNativeExpressAd.sendLossNotificationWithInfo(extInfo);
        }
    }

    // NativeAdListener
    @Override
    public void onAdLoaded(View view) {
        // A null view is reported as a load failure with internal code 143, and nothing is added
        // to the list.
        if (view == null) {
            if (listener != null) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(143);
                tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
            return;
        }
        // Price stays 0 when no NativeAd is held; otherwise it is the SDK's eCPM for this load.
        int price = 0;
        if (bzNativeExpressAd != null) {
            price = bzNativeExpressAd.getECPM();
        }
        BzNativeExpressAdData adData = new BzNativeExpressAdData(view);
        nativeAdDataList.add(adData);
        if (listener != null) {
            // The host receives the shared list itself, not a copy.
            listener.onNativeAdLoadSuccess(nativeAdDataList, price);
        }
    }

    @Override
    public void onAdFailed(int errCode) {
        if (listener != null) {
            // The SDK's error code becomes the adapter error code, paired with the generic
            // load-failure message.
            listener.onNativeAdFailToLoad(new WMAdapterError(errCode, TBError.ERROR_ADN_LOAD.getMessage()));
        }
    }

    @Override
    public void onAdShown() {
        // The SDK's callbacks name no particular view, so the event is forwarded to every wrapped
        // view; an empty list drops it.
        if (nativeAdDataList == null || nativeAdDataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < nativeAdDataList.size(); i++) {
            ((BzNativeExpressAdData) nativeAdDataList.get(i)).callNativeAdShow();
        }
    }

    @Override
    public void onAdClosed(View view) {
        if (nativeAdDataList == null || nativeAdDataList.isEmpty()) {
            return;
        }
        // Each close is reported to the host as a dislike selection with the fixed arguments 0,
        // adscope and true.
        for (int i = 0; i < nativeAdDataList.size(); i++) {
            ((BzNativeExpressAdData) nativeAdDataList.get(i)).callNativeAdDislikeSelect(0, "adscope", true);
        }
    }

    @Override
    public void onAdClick() {
        if (nativeAdDataList == null || nativeAdDataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < nativeAdDataList.size(); i++) {
            BzNativeExpressAdData nativeExpressAdData = (BzNativeExpressAdData) nativeAdDataList.get(i);
            nativeExpressAdData.callNativeAdClick();
        }
    }

    @Override
    public void onAdClosed() {

    }
}
