/*
 * Wraps one self-rendered OSETNativeViewAd for the ADNativeInfo base. The constructor copies the
 * ad's text, icon, first image and app details into the base fields. The caller then supplies its
 * own views. The close view is only passed to the SDK inside registerViewForInteraction, so
 * registerCloseView has to come first. After registration, SDK show, click and close events are
 * forwarded as expose, click and close. For video material, getMediaView supplies the SDK's player
 * view.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.adapter.bean.ADNativeInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAppInfo;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad.native_view.OSETNativeViewAd;
import com.kc.openset.bean.QDImages;
import com.kc.openset.sdk.adv.OSETQDNativeViewAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeInfo extends ADNativeInfo<OSETNativeViewAd> {

    private final Activity activity;
    /**
     * Taken from the wrapped ad once, in the constructor. When it is null, the base fields stay
     * unset, getMediaView returns null and registration does nothing.
     */
    private final OSETQDNativeViewAd qdNativeViewAd;

    /**
     * Set by registerCloseView and null if that was never called. It is handed to the SDK
     * unchanged.
     */
    private View closeView;

    public NativeInfo(Activity activity, OSETNativeViewAd ad) {
        super(ad);
        this.activity = activity;
        this.qdNativeViewAd = ad.getQDNativeViewAd();
        initAdData();
    }

    /**
     * Only the first image URL is used. A null ad, or a null or empty image list, gives an empty
     * string.
     */
    private String getQdImageUrl(OSETQDNativeViewAd qdNativeViewAd){
        if(qdNativeViewAd == null) {
            return "";
        }
        List<QDImages> imagesList = qdNativeViewAd.getAdImageUrls();
        if(imagesList!= null && !imagesList.isEmpty()) {
            return imagesList.get(0).getUrl();
        }
        return "";
    }

    private void initAdData() {
        if(qdNativeViewAd == null) return;
        setTitle(qdNativeViewAd.getAdTitle());
        setDesc(qdNativeViewAd.getAdContent());
        setCtaText(qdNativeViewAd.getAdActionText());
        ADSuyiAppInfo appInfo = new ADSuyiAppInfo();
        appInfo.setName(qdNativeViewAd.getAppName());
        appInfo.setDeveloper(qdNativeViewAd.getAppDeveloper());
        appInfo.setVersion(qdNativeViewAd.getAppVersion());
        appInfo.setPermissionsUrl(qdNativeViewAd.getPermissionInfoUrl());
        appInfo.setPrivacyUrl(qdNativeViewAd.getAppPrivacyInfoUrl());
        appInfo.setDescriptionUrl(qdNativeViewAd.getIntroductionInfoUrl());
        setAppInfo(appInfo);
        setIconUrl(qdNativeViewAd.getAdIcon());
        setImageUrl(getQdImageUrl(qdNativeViewAd));
        // The same video flag sets both isVideo and hasMediaView, so getMediaView returns a view
        // only for video material.
        setIsVideo(qdNativeViewAd.isVideoMaterial());
        setHasMediaView(qdNativeViewAd.isVideoMaterial());
    }


    @Override
    public void adapterBiddingResult(int biddingType, ArrayList<Double> prices) {
        if (biddingType == 99) {
            BiddingReporter.reportWin(getAdInfo(), prices);

        } else {
            BiddingReporter.reportLoss(getAdInfo(), biddingType, prices);
        }
    }

    @Override
    public View getMediaView(ViewGroup container) {
        if(!isVideo()) return null;
        if (qdNativeViewAd == null) return null;
        // The video view is built for the Activity stored at construction. The container argument
        // is not used.
        return qdNativeViewAd.getVideoView(activity);
    }
    @Override
    public void registerCloseView(View closeView) {
        this.closeView = closeView;
    }

    @Override
    public void registerViewForInteraction(ViewGroup clickView, View... creativeView) {
        try {
            if(qdNativeViewAd != null) {
                // A null or zero-length creative array reaches the SDK as null rather than as an
                // empty list.
                List<View> creativeViews = null;
                if(creativeView != null && creativeView.length > 0) {
                    creativeViews = Arrays.asList(creativeView);
                }
                // Any exception from registration is caught below and nothing is reported, so no
                // expose, click or close will follow for this ad.
                qdNativeViewAd.registerViewForInteraction(activity, clickView, null, closeView, creativeViews, new OSETQDNativeViewAd.OnQDAdInteractionListener() {
                    @Override
                    public void onAdShow(OSETQDNativeViewAd ad) {
                        callExpose();
                    }

                    @Override
                    public void onAdClicked(OSETQDNativeViewAd ad) {
                        callClick();
                    }

                    @Override
                    public void onAdClosed(OSETQDNativeViewAd ad) {
                        callClose();
                    }

                    // Closing the detail view is not forwarded.
                    @Override
                    public void onAdDetailViewClosed(OSETQDNativeViewAd ad) {

                    }
                });
            }
        }catch(Exception e) {}

    }
}
