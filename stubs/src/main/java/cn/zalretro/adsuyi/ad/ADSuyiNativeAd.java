// Stand-in for the ADSuyi SDK's native ad loader: template ads of a known position, or an error.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;

public class ADSuyiNativeAd {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiExtraParams extraParams;
    private String onlySupportPlatform;
    private ADSuyiNativeAdListener listener;

    public ADSuyiNativeAd(Activity activity) {
        this.activity = activity;
    }

    public void setLocalExtraParams(ADSuyiExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnlySupportPlatform(String platform) {
        onlySupportPlatform = platform;
    }

    public void setListener(ADSuyiNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId, int count) {
        handler.post(() -> {
            if (listener == null) return;
            ADSuyiError error = StandInPositions.loadError(activity, posId, "native_express", onlySupportPlatform);
            if (error != null) {
                listener.onAdFailed(error);
                return;
            }
            int width = extraParams != null && extraParams.getAdSize() != null ? extraParams.getAdSize().getWidth() : 0;
            List<ADSuyiNativeAdInfo> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new ADSuyiNativeExpressAdInfo(posId, width, listener));
            listener.onAdReceive(ads);
        });
    }

    public void release() {
        listener = null;
    }
}
