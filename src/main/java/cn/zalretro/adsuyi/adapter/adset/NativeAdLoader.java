/*
 * Loads native ads from the ad SDK in two formats and hands them to the ADNativeLoader base
 * through callSuccess or callFailed. Express ads come from OSETNative. Each is wrapped in a
 * NativeExpressInfo with its eCPM, and the base is told the load succeeded only after the SDK has
 * rendered the ad into a view. Self-rendered ads come from OSETNativeView, are wrapped in a
 * NativeInfo and are reported at once. The two lists hold the wrapped ads between load and
 * adapterRelease, which releases each entry and empties both lists.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADNativeLoader;

import com.kc.openset.ad._native.OSETNative;
import com.kc.openset.ad._native.OSETNativeAd;
import com.kc.openset.ad.listener.OSETNativeAdLoadListener;
import com.kc.openset.ad.listener.OSETNativeListener;
import com.kc.openset.ad.listener.OSETNativeViewAdLoadListener;
import com.kc.openset.ad.native_view.OSETNativeView;
import com.kc.openset.ad.native_view.OSETNativeViewAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends ADNativeLoader {

    /**
     * Holds the self-rendered ad from the latest successful adapterLoadNativeAd. Each success
     * replaces the list with a new one-element list.
     */
    private List<NativeInfo> mNativeInfos;
    /**
     * Holds the express ad from the latest successful load. This is the list passed to callSuccess
     * after a render succeeds, so it is filled before bindOSETNativeAndRender starts rendering.
     */
    private List<NativeExpressInfo> mNativeExpressInfos;
    @Override
    public void adapterLoadExpressAd(Context context, String appId, ADExtraData extraData) {
        // A null context fails at once with 70015 and never reaches the SDK.
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }
        // A context that is not an Activity makes the cast throw. That exception, and any other
        // raised while starting the load, is caught below and reported as 70015 with the exception
        // message.
        try {
            OSETNative.getInstance().setContext(((Activity)context)).
                    setPosId(appId).
                    loadAd(new OSETNativeAdLoadListener() {
                @Override
                public void onLoadSuccess(OSETNativeAd nativeAd) {
                    if (nativeAd != null) {
                        mNativeExpressInfos = new ArrayList<>();
                        NativeExpressInfo nativeExpressInfo = new NativeExpressInfo(nativeAd);
                        nativeExpressInfo.setEcpm(ECPMUtil.getEcpm(nativeAd));
                        mNativeExpressInfos.add(nativeExpressInfo);
                        // Load success is not reported here. callSuccess waits for
                        // onRenderSuccess, and a render error goes to the info's callRenderFailed
                        // instead.
                        bindOSETNativeAndRender((Activity) context,nativeAd,nativeExpressInfo);
                    }else {
                        callFailed(70020,"奇点原生模版广告数据异常！");
                    }
                }

                @Override
                public void onLoadFail(String errorCode, String msg) {
                    try {
                        // The SDK gives error codes as strings: "1004" is reported as 1004. A null
                        // or non-numeric code makes parseInt throw, and the failure becomes 70002
                        // with the same message.
                        callFailed(Integer.parseInt(errorCode),msg);
                    }catch(Exception e) {
                        callFailed(70002,msg);
                    }
                }
            });
        }catch(Exception e) {
            callFailed(70015,e.getMessage());
        }
    }

    @Override
    public void adapterLoadNativeAd(Context context, String appId, ADExtraData extraData) {
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }
        try {
            OSETNativeView.getInstance().setContext(((Activity)context)).
                    setPosId(appId).
                    loadAd(new OSETNativeViewAdLoadListener() {
                        @Override
                        public void onLoadSuccess(OSETNativeViewAd nativeAd) {
                            if (nativeAd != null) {
                                mNativeInfos = new ArrayList<>();
                                // The NativeInfo constructor copies the title, texts, app details
                                // and image URLs out of the ad right away.
                                NativeInfo nativeExpressInfo = new NativeInfo((Activity) context, nativeAd);
                                nativeExpressInfo.setEcpm(ECPMUtil.getEcpm(nativeAd));
                                mNativeInfos.add(nativeExpressInfo);
                                // Success is reported straight away, because the caller builds the
                                // layout itself and binds it later through
                                // registerViewForInteraction.
                                callSuccess(mNativeInfos);
                            }else {
                                callFailed(70020,"奇点原生自渲染广告数据异常！");
                            }

                        }

                        @Override
                        public void onLoadFail(String errorCode, String msg) {
                            try {
                                // Same code handling as for express ads: a numeric string is
                                // parsed, and anything else becomes 70002.
                                callFailed(Integer.parseInt(errorCode),msg);
                            }catch(Exception e) {
                                callFailed(70002,msg);
                            }
                        }
                    });
        }catch(Exception e) {
            callFailed(70015,e.getMessage());
        }
    }

    @Override
    public void adapterRelease() {
        // Express and self-rendered entries are released separately, and null entries are skipped.
        if(mNativeExpressInfos != null) {
            for(int i = 0;i < mNativeExpressInfos.size();i++) {
                NativeExpressInfo nativeExpressInfo = mNativeExpressInfos.get(i);
                if(nativeExpressInfo != null) {
                    nativeExpressInfo.release();
                }
            }
            // Clearing after release means a second call finds nothing to release again. The list
            // objects themselves are kept.
            mNativeExpressInfos.clear();
        }
        if(mNativeInfos != null) {
            for(int i = 0;i < mNativeInfos.size();i++) {
                NativeInfo nativeInfo = mNativeInfos.get(i);
                if(nativeInfo != null) {
                    nativeInfo.release();
                }
            }
            mNativeInfos.clear();
        }
    }
    /**
     * Renders a loaded express ad and routes the SDK's render, click, close and show events to the
     * given info. A null ad or info becomes a load failure with 70015.
     */
    private void bindOSETNativeAndRender(Activity context,OSETNativeAd mOsetNativeAd, final NativeExpressInfo nativeExpressInfo) {
        if (mOsetNativeAd != null && nativeExpressInfo != null) {
            mOsetNativeAd.render(context, new OSETNativeListener() {
                @Override
                public void onRenderSuccess(View adItem) {
                    nativeExpressInfo.setNativeExpressAdView(adItem);
                    // The whole express list is passed, so the caller gets the ad only once its
                    // view is stored and getNativeExpressAdView can return it.
                    callSuccess(mNativeExpressInfos);
                }
                @Override
                public void onError(String errorCode, String msg) {
                    try {
                        // A render error with a non-numeric code is reported as 70002, as a
                        // load error is.
                        nativeExpressInfo.callRenderFailed(Integer.parseInt(errorCode),msg);
                    }catch(Exception e) {
                        // Reached when parseInt throws on a null or non-numeric render code.
                        nativeExpressInfo.callRenderFailed(70002,msg);
                    }
                }
                @Override
                public void onClick(View adItem) {
                    nativeExpressInfo.callClick();
                }

                @Override
                public void onClose(View adItem) {
                    nativeExpressInfo.callClose();
                }

                @Override
                public void onShow(View adItem) {
                    // onShow stores the view again, then reports render success and exposure in
                    // that order. The info's render-success callback therefore fires when the ad
                    // is shown, not when rendering ends.
                    nativeExpressInfo.setNativeExpressAdView(adItem);
                    nativeExpressInfo.callRenderSuccess();
                    nativeExpressInfo.callExpose();
                }
            });
        } else {
            callFailed(70015, "广告对象不能为空！");
        }


    }
}
