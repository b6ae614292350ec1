/*
 * Wraps one loaded native ad from the network SDK as a mediation ad item that is always marked as
 * an express, prerendered ad. The constructor copies the ad's view, click type and app privacy
 * details into the item. render asks the network ad to draw itself, and JlNativeAdImpl later
 * reports the outcome on this item. Download progress reaches the AdDownloadListener methods and
 * is forwarded to the base class's APK download callbacks. The bind and video methods are empty,
 * so those mediation calls have no effect here.
 */
package com.velrilio.billowlink;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtenia.sdk.download.AdDownloadListener;
import com.obtenia.sdk.http.common.ClickActionEnum;
import com.obtenia.sdk.natives.NativeAd;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.io.File;
import java.util.List;

public class JlNativeAdData extends WMCustomNativeAdData implements AdDownloadListener {

    @Override
    public Object getOriginNativeAdData() {
        return jlNativeAd;
    }

    private NativeAd jlNativeAd;

    /**
     * A null ad leaves every field unset, so getOriginNativeAdData then returns null and render
     * and destroy do nothing.
     */
    public JlNativeAdData(NativeAd data) {
        if (null != data) {

            this.jlNativeAd = data;

            setExpressAdView(jlNativeAd.getNativeView());
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            // A download-type ad maps to interaction type 1 and registers this item for download
            // progress; every other click action maps to 2 with no download listener.
            if (jlNativeAd.getInteractionType() == ClickActionEnum.DOWNLOAD.getValue()) {
                setInteractionType(1);
                jlNativeAd.setAdDownloadListener(this);
            }else {
                setInteractionType(2);
            }

            setAdPatternType(0);

            // 隐私信息
            WMNativePrivacyInfo wmNativePrivacyInfo = new WMNativePrivacyInfo(jlNativeAd.getAppName(), jlNativeAd.getAppVersionName(), jlNativeAd.getAppPackageSize(), jlNativeAd.getAppPackageName(),
                    jlNativeAd.getDeveloperName(), jlNativeAd.getPrivacyPolicyUrl(), "", jlNativeAd.getPermissionDescUrl(), jlNativeAd.getFunctionDescUrl());
            setAppInfo(wmNativePrivacyInfo);
        }
    }

    /**
     * 进行渲染
     */
    @Override
    public void render() {
        if (null != jlNativeAd) {
            // Only a download ad keeps its download listener through the render.
            jlNativeAd.setAdDownloadListener(jlNativeAd.getInteractionType() == ClickActionEnum.DOWNLOAD.getValue() ? this : null);
            jlNativeAd.renderAd();
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageList, int logoRes) {
    }

    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View bottomView) {
    }

    @Override
    public void bindDislikeDialog(Activity activity) {
    }

    /**
     * Runs the base cleanup first, then destroys the wrapped ad and clears the reference, so a
     * second call skips the network destroy.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (null != jlNativeAd) {
            jlNativeAd.destroy();
            jlNativeAd = null;
        }
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void onAppOpen(String packageName, String appName) {
    }

    @Override
    public void onInstalled(String packageName, String appName) {
        callNativeAdAPKDownloadInstalled(packageName, appName);
    }

    @Override
    public void onInstallStart(String packageName, String appName) {

    }

    @Override
    public void onStart(long finished, long total, String info) {
        // A download start is reported as idle, and its progress values are not passed on.
        callNativeAdAPKDownloadIdle();
    }

    @Override
    public void onPaused(long finished, long total, String info) {
        callNativeAdAPKDownloadPaused(finished,total,info,"");
    }

    @Override
    public void onProgress(long finished, long total, String info) {
        callNativeAdAPKDownloadActive(finished,total,info,"");
    }

    @Override
    public void onCompleted(File downLoadedFile, String info) {
        // The file's byte length is passed as the finished size, so a 2048-byte file reports 2048.
        callNativeAdAPKDownloadFinished(downLoadedFile.length(),info,"");
    }

    @Override
    public void onFailed(Exception e, String info) {
        // No progress figures are available on failure, so both sizes are reported as 0.
        callNativeAdAPKDownloadFailed(0,0,info,"");
    }

}
