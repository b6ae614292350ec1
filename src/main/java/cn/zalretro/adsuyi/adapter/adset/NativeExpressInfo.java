/*
 * Wraps one OSETNativeAd as an express native ad for the ADNativeExpressInfo base. It holds the
 * view the SDK rendered and passes bidding results to BiddingReporter.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.adapter.bean.ADNativeExpressInfo;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad._native.OSETNativeAd;

import java.util.ArrayList;

public class NativeExpressInfo extends ADNativeExpressInfo<OSETNativeAd> {

    public NativeExpressInfo(OSETNativeAd nativeAd) {
        super(nativeAd);
    }

    /**
     * Null until the loader's render or show callback sets it. getNativeExpressAdView returns it
     * and ignores the container.
     */
    private View nativeExpressView;

    @Override
    public void adapterBiddingResult(int biddingType, ArrayList<Double> prices) {
        // A biddingType of 99 is reported as a win with the prices. Any other value goes to
        // reportLoss together with that value.
        if (biddingType == 99) {
            BiddingReporter.reportWin(getAdInfo(), prices);

        } else {
            BiddingReporter.reportLoss(getAdInfo(), biddingType, prices);
        }
    }

    @Override
    public View getNativeExpressAdView(ViewGroup container) {
        return nativeExpressView;
    }

    @Override
    public void render(ViewGroup container) {
        super.render(container);
    }

    public void setNativeExpressAdView(View adItem) {
        this.nativeExpressView = adItem;
    }
}
