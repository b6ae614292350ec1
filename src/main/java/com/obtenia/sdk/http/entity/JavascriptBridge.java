/*
 * Connects an ad page shown in a WebView to native code. The page hands over a bid as JSON, then
 * reports shows, clicks, closes, playback milestones, rewards and errors. Each of these sends the
 * bid's tracking URLs through TrackReporter and forwards the event to the registered listeners by
 * posting to the main-thread handler. A click is dispatched on the bid's click action: launch an
 * installed app, download and install an APK (optionally behind a confirmation dialog), open a
 * deeplink with a landing-page fallback, open the app store, or open a mini program. mBid and
 * mEventTrack are set by onJsAdAssignAction and read by every later event, so events that arrive
 * earlier find them null and skip tracking. release drops the listener and Activity references and
 * cancels queued main-thread work.
 */
package com.obtenia.sdk.http.entity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obtenia.base.BaseDialog;
import com.obtenia.base.action.AnimAction;
import com.obtenia.sdk.ObteniaAdSdk;
import com.obtenia.sdk.R;
import com.obtenia.sdk.base.AdEventListener;
import com.obtenia.sdk.base.BaseAdListener;
import com.obtenia.sdk.base.BrowserActivity;
import com.obtenia.sdk.download.AdDownloadListener;
import com.obtenia.sdk.http.FetchAdHelper;
import com.obtenia.sdk.http.HttpUtils;
import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.http.common.ClickActionEnum;
import com.obtenia.sdk.interstitial.InterstitialAdListener;
import com.obtenia.sdk.rewarded.RewardedAdListener;
import com.obtenia.sdk.track.MacroCommon;
import com.obtenia.sdk.track.TrackEvent;
import com.obtenia.sdk.track.TrackReporter;
import com.obtenia.sdk.tools.ActivityManager;
import com.obtenia.sdk.tools.ApkUtils;
import com.obtenia.sdk.tools.FileSizeUtils;
import com.obtenia.sdk.tools.FileUtils;
import com.obtenia.sdk.tools.IntentUtils;
import com.obtenia.sdk.tools.Logger;
import com.obtenia.sdk.tools.MapUtils;
import com.obtenia.sdk.tools.ObjectUtils;
import com.obtenia.sdk.tools.PackageUtils;
import com.obtenia.sdk.tools.ProgressNotifier;
import com.obtenia.sdk.tools.SizeFormatUtils;
import com.obtenia.sdk.tools.StringUtils2;
import com.obtenia.widget.dialog.ObteniaDownloadDialog;
import com.obtenia.widget.dialog.ConfirmDialogListener;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JavaScript 桥接对象
 **/
public final class JavascriptBridge {

    /**
     * Suffix added to the download percentage on the dialog's confirm button, so progress 42 shows
     * "42 %". onConfirm looks for this exact suffix, leading space included, to tell a running
     * download from the idle label, so a change here changes both sides.
     */
    private final String mPercentSymbol = " " + "%";
    String TAG = "ObteniaJavaScriptObj";
    /**
     * Last whole percentage seen by onStart, onPaused and onProgress. It starts at 0 and only
     * those callbacks write it; each compares against it to skip repeated values.
     */
    private int mDownloadProgress;
    /**
     * Fallback host for the download dialog when ActivityManager reports no top activity; release
     * clears it.
     */
    private Activity mActivity;
    /**
     * Target of setCTA calls; showCallToAction does nothing while this is null.
     */
    private WebView mWebView;
    private BaseAdListener mBaseAdListener;
    /**
     * Gets close, reward and completion events alongside mBaseAdListener. Unlike that listener,
     * onJsAdClosedAction notifies this one for rewarded ads too.
     */
    private AdEventListener mInternalAdListener;
    private final HttpUtils mHttpUtils = new HttpUtils();
    /**
     * Bid parsed from the page's JSON in onJsAdAssignAction; handleAdClick returns at once while
     * it is null.
     */
    private AdBid mBid;
    /**
     * Tracking URL lists of the current bid, and every report below is skipped while this is null.
     * It keeps its old value when a later assignment passes an empty string or parses to null.
     */
    private TrackUrls mEventTrack;
    /**
     * Macro set shared by every report and by URL expansion in openLandingPage and openDeeplink.
     * handleAdClick resets and refills it on each click, so reports made before the first click
     * carry no click macros.
     */
    private final MacroCommon macroCommon = new MacroCommon();
    private SeatBid mSeatBid;
    /**
     * Touch coordinates fed into the click macros; they stay "-999" until the page calls
     * setCoordinates.
     */
    private String mDownX = "-999";
    private String mDownY = "-999";
    private String mUpX = "-999";
    private String mUpY = "-999";
    /**
     * Runs APK downloads; the dialog's pause action reaches into its httpUtils.
     */
    private final FetchAdHelper mFetchAdHelper = new FetchAdHelper();
    /**
     * Bound to the main looper because JavascriptInterface methods are called on a WebView
     * background thread. Listener callbacks, WebView calls and dialog updates are posted here, and
     * release removes everything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdDownloadListener mAdDownloadListener;

    /**
     * Taken from the last bid whose AppInfo had both a package name and a version name. A bid
     * lacking either leaves the previous values in place, and these fields decide whether
     * handleAdClick launches or downloads.
     */
    private String mVersionName;
    private String mPackageName;

    /**
     * Builds the reply string returned to JavaScript. code is always set, message only when
     * non-empty and data only when non-null, so (300, "key or value is empty", null) becomes
     * {"code":300,"message":"key or value is empty"}. If building throws, the exception's message
     * is returned instead of JSON.
     */
    public String buildResultJson(int code, String message, Object data) {
        String result;
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", code);
            if (!StringUtils2.isEmpty(message)) {
                resultJson.put("message", message);
            }
            if (data != null) {
                resultJson.put("data", data);
            }
            result = resultJson.toString();
        } catch (Throwable e) {
            return e.getMessage();
        }
        return result;
    }

    /**
     * Clears the Activity and listener references, releases both HTTP helpers and removes every
     * pending runnable on mHandler, so posted callbacks and the delayed launch after install do
     * not run. mWebView, mBid and mEventTrack are kept.
     */
    public void release() {
        mActivity = null;
        mBaseAdListener = null;
        mAdDownloadListener = null;
        mInternalAdListener = null;
        mHttpUtils.release();
        mFetchAdHelper.release();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Checks a key/value pair sent by the page and answers through buildResultJson. It returns
     * code 300 when either is missing or empty, 200 otherwise, and 500 with the exception text if
     * reading the object throws.
     */
    @JavascriptInterface
    public String addMacro(JSONObject object) {
        Logger.info(TAG, "addMacro");
        String resultJson;
        try {
            String key = null;
            String value = null;
            if (object.has("key")) {
                key = object.getString("key");
            }
            if (object.has("value")) {
                value = object.getString("value");
            }
            if (StringUtils2.isEmpty(key) || StringUtils2.isEmpty(value)) {
                resultJson = buildResultJson(300, "key or value is empty", null);
            } else {
                resultJson = buildResultJson(200, "addMacro succeed", null);
            }
        } catch (Throwable ex) {
            resultJson = buildResultJson(500, "addMacro failed " + ex.getMessage(), null);
        }
        return resultJson;
    }

    /**
     * Runs on the main thread when onJsAdClickedAction posts it. When macroCommon is enabled it
     * first rebuilds the click macros: the coordinates, the bid price under both price macros, and
     * the bid id. It then switches on the bid's click action; a null action or an unmatched value
     * does nothing more.
     */
    public final void handleAdClick() {
        if (ObjectUtils.isNull(mBid)) {
            Logger.debug(TAG, "handleAdClick: bid is null.");
            return;
        }
        macroCommon.reset();
        if (macroCommon.isEnabled()) {
            macroCommon.addMacro("__down_x__", mDownX);
            macroCommon.addMacro("__down_y__", mDownY);
            macroCommon.addMacro("__up_x__", mUpX);
            macroCommon.addMacro("__up_y__", mUpY);
            if (ObjectUtils.isNotNull(mBid) && ObjectUtils.isNotNull(mBid.getPrice())) {
                String bidPrice = String.valueOf(mBid.getPrice());
                macroCommon.addMacro("__bid_price__", bidPrice);
                macroCommon.addMacro("__bid_price_plain__", bidPrice);
            }
            if (ObjectUtils.isNotNull(mSeatBid) && ObjectUtils.isNotNull(mSeatBid.getBidId())) {
                macroCommon.addMacro("__bid_id__", mSeatBid.getBidId());
            }
        }
        Integer action = mBid.getClickAction();
        if (ObjectUtils.isNull(action)) {
            return;
        }
        // Download action. If the advertised package is installed with exactly the version name
        // held in mVersionName, the button turns to the launch label and the app starts. For
        // example, bid "2.1.0" with "2.1.0" installed launches, but "2.0.0" installed downloads.
        // Otherwise the APK is downloaded, through the dialog when the SDK config asks for
        // confirmation.
        if (action == ClickActionEnum.DOWNLOAD.getValue()) {
            Context context = ObteniaAdSdk.getContext();
            String downloadUrl = mBid.getDownloadUrl();
            boolean isDownloadConfirm = ObteniaAdSdk.getAdConfig().getCustomController().isDownloadConfirmation();
            Logger.debug(TAG, "handleAdClick: downloadUrl = " + downloadUrl);
            Logger.debug(TAG, "handleAdClick: isAdDownloadConfirm = " + isDownloadConfirm);

            AppInfo appInfo = mBid.getAppInfo();
            if (ObjectUtils.isNotNull(appInfo) && ObjectUtils.isNotNull(appInfo.getPackageName())
                    && ObjectUtils.isNotNull(appInfo.getVersionName())) {
                mVersionName = appInfo.getVersionName();
                mPackageName = appInfo.getPackageName();
            }
            if (StringUtils2.isNotEmpty(mPackageName) && PackageUtils.isInstalled(context, mPackageName)
                    && StringUtils2.isNotEmpty(mVersionName)
                    && mVersionName.equals(PackageUtils.getVersionName(context, mPackageName))) {
                showCallToAction(context.getString(R.string.obtenia_ad_action_launcher));
                mHandler.post(() -> IntentUtils.launchApp(context, mPackageName));
            } else {
                if (isDownloadConfirm) {
                    showConfirm(mBid);
                } else {
                    downloadApk(downloadUrl, null);
                }
            }
        } else if (action == ClickActionEnum.DEEPLINK.getValue()) {
            openDeeplink(mBid.getDeeplinkUrl(), mBid.getLandingUrl());
            Logger.debug(TAG, "handleAdClick: openDeeplink");
        } else if (action == ClickActionEnum.APPSTORE.getValue()) {
            Logger.debug(TAG, "handleAdClick: openAppStore");
            AppInfo appInfo = mBid.getAppInfo();
            // Without a package name in AppInfo the app-store action does nothing.
            if (ObjectUtils.isNotNull(appInfo) && ObjectUtils.isNotNull(appInfo.getPackageName())) {
                openAppStore(appInfo.getPackageName());
            }
        } else if (action == ClickActionEnum.WECHAT_MINI_PROGRAM.getValue()) {
            Logger.debug(TAG, "handleAdClick: openWechatMiniProgram");
            openMiniProgram(mBid);
        }
    }

    /**
     * Shows the bottom download dialog for the bid's app, or downloads at once in two cases: the
     * bid's ext map holds Boolean false under "confirm", or no Activity can host the dialog. A
     * null bid or AppInfo returns without downloading. The confirm button doubles as start, pause
     * and progress display, and downloadApk drives it through the same builder.
     */
    public final void showConfirm(AdBid bid) {
        if (bid == null || bid.getAppInfo() == null) {
            Logger.debug(TAG, "showConfirm: bid is unavailable.");
            return;
        }
        Context context = ObteniaAdSdk.getContext();
        String downloadUrl = bid.getDownloadUrl();
        Map<String, Object> config = bid.getExt();
        if (MapUtils.isNotEmpty(config)) {
            Object confirm = config.get("confirm");
            // Only a real Boolean counts, so a string "false" or any other type falls through to
            // the dialog.
            if (ObjectUtils.isNotNull(confirm) && confirm instanceof Boolean) {
                if (Boolean.FALSE.equals(confirm)) {
                    downloadApk(downloadUrl, null);
                    return;
                }
            }
        }
        // Prefers the activity currently on top so the dialog appears over the screen in front;
        // mActivity is used only when none is tracked.
        Activity topActivity = ActivityManager.getInstance().getTopActivity();
        Logger.debug(TAG, "showConfirm: topActivity = " + topActivity);
        //防止获取不到，兜底
        Activity dialogActivity = topActivity == null ? mActivity : topActivity;
        Logger.debug(TAG, "showConfirm: dialogActivity = " + dialogActivity);
        if (dialogActivity == null) {
            downloadApk(downloadUrl, null);
            return;
        }
        AppInfo appInfo = bid.getAppInfo();
        Long appSize = appInfo.getSize();
        // A missing size is formatted as 0 rather than failing.
        String size = SizeFormatUtils.format(appSize == null ? 0 : appSize);
        final ObteniaDownloadDialog.Builder builder = new ObteniaDownloadDialog.Builder(dialogActivity);
        builder.setAnimStyle(AnimAction.ANIM_BOTTOM)
                .setGravity(Gravity.BOTTOM)
                .setTitle(appInfo.getAppName())
                .setVersion(context.getString(R.string.obtenia_ad_version) + appInfo.getVersionName())
                .setSize(context.getString(R.string.obtenia_ad_file_size) + size)
                .setDeveloper(appInfo.getDeveloper())
                .setImageUrl(appInfo.getIconUrl())
                .setFunction(R.string.obtenia_ad_function_desc)
                .setPermission(R.string.obtenia_ad_permission_desc)
                .setPrivacy(R.string.obtenia_ad_privacy_policy)
                .setConfirm(R.string.obtenia_ad_action_download)
                .setCancel(R.string.obtenia_ad_action_download_cancel)
                .setListener(new ConfirmDialogListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        // 取消
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // 确定 / 继续 / 暂停
                        String title = String.valueOf(builder.getConfirmText());
                        // While a download runs, the label is a percentage ending in
                        // mPercentSymbol, so a tap means pause: the label becomes continue and the
                        // helper's download is paused. Any other label (download, continue,
                        // failed) calls downloadApk with this builder so progress keeps updating
                        // the button.
                        if (title.contains(mPercentSymbol)) {
                            builder.setConfirm(context.getString(R.string.obtenia_track_event_download_continue));

                            mFetchAdHelper.httpUtils.pauseDownload();
                        } else {
                            downloadApk(downloadUrl, builder);
                        }
                    }

                    @Override
                    public void onFunction(BaseDialog dialog) {
                        // 功能介绍
                        String functionDescUrl = appInfo.getFunctionDescUrl();
                        Logger.debug(TAG, "showConfirm onFunction: functionDescUrl = " + functionDescUrl);
                        // Any exception from starting the browser activity is logged, and the
                        // dialog stays open and usable.
                        try {
                            BrowserActivity.start(context, functionDescUrl);
                        } catch (Exception ex) {
                            Logger.error(TAG, "showConfirm onFunction: error = " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPrivacy(BaseDialog dialog) {
                        // 隐私政策
                        String privacyPolicyUrl = appInfo.getPrivacyPolicyUrl();
                        Logger.debug(TAG, "showConfirm onPrivacy: privacyPolicyUrl = " + privacyPolicyUrl);
                        try {
                            BrowserActivity.start(context, privacyPolicyUrl);
                        } catch (Exception ex) {
                            Logger.error(TAG, "showConfirm onPrivacy: error = " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermission(BaseDialog dialog) {
                        // 权限列表
                        String permissionDescUrl = appInfo.getPermissionDescUrl();
                        Logger.debug(TAG, "showConfirm onPermission: permissionDescUrl = " + permissionDescUrl);
                        try {
                            BrowserActivity.start(context, permissionDescUrl);
                        } catch (Exception ex) {
                            Logger.error(TAG, "showConfirm onPermission: error = " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Changes the page's button label by running its setCTA function on the main thread. The text
     * is placed inside single quotes in the script URL.
     */
    public final void showCallToAction(String cta) {
        // 通过 JS 更新按钮文案
        if (ObjectUtils.isNotNull(mWebView)) {
            mHandler.post(() -> mWebView.loadUrl("javascript:setCTA('" + cta + "')"));
        }
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void setBaseAdListener(BaseAdListener baseAdListener) {
        this.mBaseAdListener = baseAdListener;
    }

    public void setInternalAdListener(AdEventListener internalAdListener) {
        this.mInternalAdListener = internalAdListener;
    }

    public void setAdDownloadListener(AdDownloadListener adDownloadListener) {
        Logger.debug(TAG, "setAdDownloadListener: adDownloadListener = " + mAdDownloadListener);
        this.mAdDownloadListener = adDownloadListener;
    }

    public void setSeatBid(SeatBid seatBid) {
        mSeatBid = seatBid;
    }

    /**
     * Returns the whole SeatBid as Gson JSON, or the text "null" when setSeatBid was not called.
     */
    @JavascriptInterface
    public String getAdsJson() {
        Logger.info(TAG, "getAdsJson");
        Gson gson = new Gson();
        String json = gson.toJson(mSeatBid);
        Logger.debug(TAG, "getAdsJson: json = " + json);
        return json;
    }

    /**
     * Only reports pause tracking, and only after a bid has been assigned; nothing else is paused
     * here.
     */
    public void pause() {
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getPauseUrls(), TrackEvent.PAUSE);
        }
    }

    public void resume() {
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getResumeUrls(), TrackEvent.RESUME);
        }
    }

    /**
     * Takes the page's bid and parses it with Gson into mBid and mEventTrack. When both AppInfo
     * and tracking exist, it reports installed or uninstalled depending on whether the advertised
     * package is on the device. It then reports web-start-loading from whatever mEventTrack holds,
     * even one left by an earlier call when bidJson is empty.
     */
    @JavascriptInterface
    public void onJsAdAssignAction(String bidJson) {
        Logger.debug(TAG, "onJsAdStartAction: bidString = " + bidJson);
        if (StringUtils2.isNotEmpty(bidJson)) {
            Gson gson = new Gson();
            mBid = gson.fromJson(bidJson, AdBid.class);
            if (ObjectUtils.isNotNull(mBid)) {
                mEventTrack = mBid.getEventTrack();
                AppInfo appInfo = mBid.getAppInfo();
                if (ObjectUtils.isNotNull(appInfo) && ObjectUtils.isNotNull(mEventTrack)) {
                    String pkgName = appInfo.getPackageName();
                    if (PackageUtils.isInstalled(ObteniaAdSdk.getContext(), pkgName)) {
                        TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getInstalledUrls(), TrackEvent.INSTALLED);
                    } else {
                        TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getUninstalledUrls(), TrackEvent.UNINSTALLED);
                    }
                }
            }
        }
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getWebStartLoadingUrls(), TrackEvent.WEB_START_LOADING);
        }
    }

    /**
     * Sends click tracking right away on the bridge thread. It then posts handleAdClick and
     * onAdClicked to the main thread in that order, so the click action runs before the listener
     * hears of it.
     */
    @JavascriptInterface
    public void onJsAdClickedAction() {
        Logger.info(TAG, "onJsAdClickedAction");
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getClickUrls(), TrackEvent.CLICK);
        }
        mHandler.post(this::handleAdClick);
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            mHandler.post(() -> mBaseAdListener.onAdClicked());
        }
    }

    /**
     * The internal listener always hears the close. The public listener is told too, unless it is
     * a RewardedAdListener, whose close is not reported from here.
     */
    @JavascriptInterface
    public void onJsAdClosedAction() {
        Logger.info(TAG, "onJsAdClosedAction");
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getCloseUrls(), TrackEvent.CLOSE);
        }
        if (ObjectUtils.isNotNull(mInternalAdListener)) {
            mHandler.post(() -> mInternalAdListener.onAdClosed());
        }
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            if (mBaseAdListener instanceof RewardedAdListener) {
                // 激励广告此处不回调关闭
                Logger.info(TAG, "onJsAdClosedAction: rewarded ad");
            } else {
                Logger.info(TAG, "onJsAdClosedAction: other ad");
                mHandler.post(mBaseAdListener::onAdClosed);
            }
        }
    }

    @JavascriptInterface
    public void onJsAdShowAction() {
        Logger.info(TAG, "onJsAdShowAction");
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getImpressionUrls(), TrackEvent.IMPRESSION);
        }
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            mHandler.post(() -> mBaseAdListener.onAdShown());
        }
    }

    /**
     * Completion goes to the internal listener with the current bid. It also goes to rewarded or
     * interstitial listeners by type; other listener types get nothing.
     */
    @JavascriptInterface
    public void onJsAdPlayedCompletedAction() {
        Logger.info(TAG, "onJsAdPlayedCompletedAction");
        if (ObjectUtils.isNotNull(mInternalAdListener)) {
            mHandler.post(() -> mInternalAdListener.onReward(mBid));
        }
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            if (mBaseAdListener instanceof RewardedAdListener) {
                mHandler.post(((RewardedAdListener) mBaseAdListener)::onAdPlayedCompleted);
            } else if (mBaseAdListener instanceof InterstitialAdListener) {
                mHandler.post(((InterstitialAdListener) mBaseAdListener)::onAdPlayedCompleted);
            }
        }
    }

    /**
     * The page's code and message are wrapped in an AdError for the listener; no tracking is sent.
     */
    @JavascriptInterface
    public void onJsAdPlayedErrorAction(int code, String message) {
        Logger.info(TAG, "onJsAdPlayedErrorAction: code = " + code + ", message = " + message);
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            mHandler.post(() -> mBaseAdListener.onAdPlayError(AdError.getAdError(code, message)));
        }
    }

    @JavascriptInterface
    public void onJsAdRewardedAction() {
        Logger.info(TAG, "onJsAdRewardedAction");
        if (ObjectUtils.isNotNull(mInternalAdListener)) {
            mHandler.post(() -> mInternalAdListener.onAdRewarded());
        }
        if (ObjectUtils.isNotNull(mBaseAdListener)) {
            if (mBaseAdListener instanceof RewardedAdListener) {
                mHandler.post(((RewardedAdListener) mBaseAdListener)::onAdRewarded);
            }
        }
    }

    /**
     * Maps playback milestones to tracking events. Only the exact values 1, 25, 50, 75 and 100
     * report anything, and 1 reports both autoplay and start; 26 or 99 reports nothing.
     */
    @JavascriptInterface
    public void onJsProgressHandle(int progress) {
        Logger.info(TAG, "onJsProgressHandle: progress = " + progress);
        if (ObjectUtils.isNotNull(mEventTrack)) {
            List<String> autoplay = mEventTrack.getAutoplayUrls();
            List<String> start = mEventTrack.getStartUrls();
            List<String> firstQuartile = mEventTrack.getFirstQuartileUrls();
            List<String> midpoint = mEventTrack.getMidpointUrls();
            List<String> thirdQuartile = mEventTrack.getThirdQuartileUrls();
            List<String> complete = mEventTrack.getCompleteUrls();
            if (progress == 1) {
                TrackReporter.report(mHttpUtils, macroCommon, autoplay, TrackEvent.AUTOPLAY);
                TrackReporter.report(mHttpUtils, macroCommon, start, TrackEvent.START);
            } else if (progress == 25) {
                TrackReporter.report(mHttpUtils, macroCommon, firstQuartile, TrackEvent.FIRST_QUARTILE);
            } else if (progress == 50) {
                TrackReporter.report(mHttpUtils, macroCommon, midpoint, TrackEvent.MIDPOINT);
            } else if (progress == 75) {
                TrackReporter.report(mHttpUtils, macroCommon, thirdQuartile, TrackEvent.THIRD_QUARTILE);
            } else if (progress == 100) {
                TrackReporter.report(mHttpUtils, macroCommon, complete, TrackEvent.COMPLETE);
            }
        }
    }

    /**
     * Ignores empty URLs. Other URLs open in BrowserActivity from the main thread with the SDK
     * context, and a failure to start it is logged.
     */
    @JavascriptInterface
    public void openUrl(String url) {
        Logger.debug(TAG, "openUrl: url = " + url);
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        final Context context = ObteniaAdSdk.getContext();
        // UI 线程渲染
        mHandler.post(() -> {
            try {
                BrowserActivity.start(context, url);
            } catch (Exception ex) {
                Logger.error(TAG, "openUrl: error = " + ex.getMessage());
                ex.printStackTrace();
            }
        });
    }

    /**
     * Called on the main thread once a download completes. It first tells the download listener
     * that installation starts, then prepares the file and reads its package info. If the archive
     * cannot be parsed it returns before any receiver is registered.
     */
    public final void installApk(File file) {
        if (ObjectUtils.isNotNull(mAdDownloadListener) && ObjectUtils.isNotNull(mBid)
                && ObjectUtils.isNotNull(mBid.getAppInfo())) {
            String packageName = mBid.getAppInfo().getPackageName();
            String identifier = mBid.getAppInfo().getAppName();
            mAdDownloadListener.onInstallStart(packageName, identifier);
        }
        final Context context = ObteniaAdSdk.getContext();
        FileUtils.prepareApk(file);
        String filePath = file.getAbsolutePath();
        PackageInfo apkInfo = ApkUtils.getPackageArchiveInfo(context, filePath);
        if (apkInfo == null) {
            Logger.debug(TAG, "installApk: apkInfo is null.");
            return;
        }
        context.getPackageManager();
        String appName = "";
        String packageName = apkInfo.packageName;
        String versionName = apkInfo.versionName;
        Logger.debug(TAG, "installApk: appName = " + appName + ", packageName = " + packageName + ", versionName = " + versionName);

        // Compares each added package with the APK's package name. On a match it reports install
        // finish, tells the listener, sets the launch label, and after a delay opens the app.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String action = intent.getAction();
                String dataString = intent.getDataString();
                Logger.debug(TAG, "installApk: action = " + action + ", dataString = " + dataString);
                Uri data = intent.getData();
                if (StringUtils2.isEqual(action, Intent.ACTION_PACKAGE_ADDED) && ObjectUtils.isNotNull(data)) {
                    String schemeSpecificPart = data.getSchemeSpecificPart();
                    Logger.debug(TAG, "installApk: schemeSpecificPart = " + schemeSpecificPart);
                    if (StringUtils2.isEqual(packageName, schemeSpecificPart)) {
                        if (ObjectUtils.isNotNull(mEventTrack)) {
                            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getInstallFinishUrls(), TrackEvent.INSTALL_FINISH);
                        }
                        Logger.debug(TAG, "installApk: app finished installing.");
                        if (ObjectUtils.isNotNull(mAdDownloadListener) && ObjectUtils.isNotNull(mBid)
                                && ObjectUtils.isNotNull(mBid.getAppInfo())) {
                            String identifier = mBid.getAppInfo().getAppName();
                            mAdDownloadListener.onInstalled(packageName, identifier);
                        }
                        String cta = receiverContext.getString(R.string.obtenia_ad_action_launcher);
                        showCallToAction(cta);
                        // 延迟打开应用
                        mHandler.postDelayed(() -> {
                            // Runs 1500 ms later on the main thread and reports deeplink success
                            // plus onAppOpen after launching; a release call before then cancels
                            // it.
                            IntentUtils.launchApp(receiverContext, packageName);
                            if (ObjectUtils.isNotNull(mEventTrack)) {
                                TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDeeplinkSucceedUrls(), TrackEvent.DEEPLINK_SUCCEED);
                            }
                            if (ObjectUtils.isNotNull(mAdDownloadListener) && ObjectUtils.isNotNull(mBid)
                                    && ObjectUtils.isNotNull(mBid.getAppInfo())) {
                                String identifier = mBid.getAppInfo().getAppName();
                                mAdDownloadListener.onAppOpen(packageName, identifier);
                            }
                        }, 1500);
                    } else {
                        Logger.debug(TAG, "installApk: app didn't finish installing.");
                    }
                }
                // 解绑, once the advertised app is the one installed
                if (StringUtils2.isEqual(packageName, data == null ? null : data.getSchemeSpecificPart())) {
                    receiverContext.unregisterReceiver(this);
                }
            }
        };
        // The "package" data scheme is needed because package broadcasts carry a package: URI, and
        // a filter with no scheme would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        Logger.debug(TAG, "installApk: registerReceiver.");
    }

    /**
     * Ignores an empty URL or one not starting with "http", so both http and https pass. It hands
     * the download to FetchAdHelper and reports download-start right after, before any callback
     * arrives. builder is null when there is no dialog, and then only the listener and tracking
     * see progress.
     */
    public void downloadApk(final String downloadUrl, final ObteniaDownloadDialog.Builder builder) {
        if (StringUtils2.isEmpty(downloadUrl) || !downloadUrl.startsWith("http")) {
            return;
        }
        final Context context = ObteniaAdSdk.getContext();
        mFetchAdHelper.downloadFile(downloadUrl, new HttpUtils.FileDownloadCallback() {
            @Override
            public void onStart(long totalBytes, long currBytes, String filePath) {
                // The percentage is integer division done in long, so large sizes don't overflow.
                // For example, 512 of 2048 bytes gives 512*100/2048 = 25.
                int progress = (int) (currBytes * 100L / totalBytes);
                Logger.debug(TAG, "onStart: progress = " + progress);
                Logger.debug(TAG, "onStart: adDownloadListener = " + mAdDownloadListener);
                if (ObjectUtils.isNotNull(mAdDownloadListener)) {
                    mAdDownloadListener.onStart(totalBytes, currBytes, filePath);
                }
                if (mDownloadProgress == progress) {
                    Logger.debug(TAG, "onStart: repeat progress value.");
                    return;
                }
                mDownloadProgress = progress;
            }

            @Override
            public void onPaused(long totalBytes, long currBytes, String filePath) {
                int progress = (int) (currBytes * 100L / totalBytes);
                Logger.debug(TAG, "onPaused: progress = " + progress);
                Logger.debug(TAG, "onPaused: adDownloadListener = " + mAdDownloadListener);
                if (ObjectUtils.isNotNull(mAdDownloadListener)) {
                    mAdDownloadListener.onPaused(totalBytes, currBytes, filePath);
                }
                if (mDownloadProgress == progress) {
                    Logger.debug(TAG, "onPaused: repeat progress value.");
                    return;
                }
                mDownloadProgress = progress;
                // The button turns to the pause label only when the paused percentage differs from
                // the last one seen.
                mHandler.post(() -> {
                    if (ObjectUtils.isNotNull(builder) && ObjectUtils.isNotNull(context)) {
                        builder.setConfirm(context.getString(R.string.obtenia_track_event_download_pause));
                    }
                });
            }

            @Override
            public void onProgress(long totalBytes, long currBytes, String filePath) {
                int progress = (int) (currBytes * 100L / totalBytes);
                // Listener progress, the notification and the button label fire once per whole
                // percent, not per chunk, so moving from 24.3% to 24.9% gives no call.
                if (mDownloadProgress != progress) {
                    Logger.debug(TAG, "onProgress: totalBytes = " + totalBytes + ", currBytes = " + currBytes + ", progress = " + progress);
                    if (ObjectUtils.isNotNull(mAdDownloadListener)) {
                        mAdDownloadListener.onProgress(totalBytes, currBytes, filePath);
                    }
                    mDownloadProgress = progress;
                    // The progress notification is started only on the callback whose percentage
                    // is exactly 1.
                    if (progress == 1 && ObjectUtils.isNotNull(context)) {
                        ProgressNotifier.notifyDownloadStarted(context, filePath, totalBytes);
                    }
                    mHandler.post(() -> {
                        if (ObjectUtils.isNotNull(builder)) {
                            // Reads mDownloadProgress when the runnable runs, which may be newer
                            // than the value that queued it.
                            builder.setConfirm(mDownloadProgress + mPercentSymbol);
                        }
                    });
                }
            }

            @Override
            public void onCompleted(File file, String filePath) {
                String fileSize = FileSizeUtils.format(file.length());
                Logger.debug(TAG, "onCompleted: downloadFile = " + file.getAbsolutePath() + ", size = " + fileSize);
                // Download-finish tracking, the listener and install-start tracking all run on the
                // callback's thread before the work moves to the main thread.
                if (ObjectUtils.isNotNull(mEventTrack)) {
                    TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDownloadFinishUrls(), TrackEvent.DOWNLOAD_FINISH);
                }
                if (ObjectUtils.isNotNull(mAdDownloadListener) && ObjectUtils.isNotNull(mBid)
                        && ObjectUtils.isNotNull(mBid.getAppInfo())) {
                    mBid.getAppInfo().getAppName();
                    mAdDownloadListener.onCompleted(file, filePath);
                }
                Logger.debug(TAG, "onCompleted: ready to install apk.");
                if (ObjectUtils.isNotNull(mEventTrack)) {
                    TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getInstallStartUrls(), TrackEvent.INSTALL_START);
                }
                // UI 线程
                mHandler.post(() -> {
                    // The dialog is relabelled and dismissed before installApk runs.
                    if (ObjectUtils.isNotNull(builder) && ObjectUtils.isNotNull(context)) {
                        builder.setConfirm(context.getString(R.string.obtenia_track_event_install_start));
                        builder.dismiss();
                    }
                    installApk(file);
                });
            }

            @Override
            public void onFailed(Exception error, String filePath) {
                Logger.debug(TAG, "onFailed: error = " + error.getMessage());
                if (ObjectUtils.isNotNull(mAdDownloadListener)) {
                    mAdDownloadListener.onFailed(error, filePath);
                }
                // UI 线程
                mHandler.post(() -> {
                    // On failure the button shows the failed label, so a later tap calls
                    // downloadApk again through onConfirm.
                    if (ObjectUtils.isNotNull(builder) && ObjectUtils.isNotNull(context)) {
                        builder.setConfirm(context.getString(R.string.obtenia_track_event_download_failed));
                    }
                });
            }
        });
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDownloadStartUrls(), TrackEvent.DOWNLOAD_START);
        }
    }

    /**
     * Does nothing for an empty URL. Otherwise it reports fallback tracking every time, expands
     * macros from the click's set, and opens the result with a browser intent.
     */
    public void openLandingPage(String landingPageUrl) {
        Logger.debug(TAG, "openLandingPage: landingUrl = " + landingPageUrl);
        if (StringUtils2.isEmpty(landingPageUrl)) {
            return;
        }
        if (ObjectUtils.isNotNull(mEventTrack)) {
            TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getFallbackUrls(), TrackEvent.FALLBACK);
        }
        landingPageUrl = macroCommon.replaceMacros(landingPageUrl);
        boolean result = IntentUtils.openBrowser(ObteniaAdSdk.getContext(), landingPageUrl);
        Logger.debug(TAG, "openLandingPage: result = " + result);
    }

    public void openAppStore(String appStoreUrl) {
        IntentUtils.openAppStore(ObteniaAdSdk.getContext(), appStoreUrl);
    }

    /**
     * Tries the macro-expanded deeplink first, reporting a try and then success or failure, and
     * returns on success. An empty deeplink or a failed open goes to openLandingPage.
     */
    public void openDeeplink(String deeplink, String landingPageUrl) {
        Logger.debug(TAG, "openDeeplink: deeplinkUrl = " + deeplink + ", landingUrl = " + landingPageUrl);
        final Context context = ObteniaAdSdk.getContext();
        if (StringUtils2.isNotEmpty(deeplink)) {
            if (ObjectUtils.isNotNull(mEventTrack)) {
                TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDeeplinkTryUrls(), TrackEvent.DEEPLINK_TRY);
            }
            String deeplinkPath = macroCommon.replaceMacros(deeplink);
            Logger.debug(TAG, "openDeeplink: deeplinkUrlOfMacro = " + deeplinkPath);
            boolean result = IntentUtils.openDeeplink(context, deeplinkPath);
            Logger.debug(TAG, "openDeeplink: result = " + result);
            if (result) {
                Logger.debug(TAG, "openDeeplink: deeplink is succeed.");
                if (ObjectUtils.isNotNull(mEventTrack)) {
                    TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDeeplinkSucceedUrls(), TrackEvent.DEEPLINK_SUCCEED);
                }
                return;
            }
            Logger.debug(TAG, "openDeeplink: deeplink is failed.");
            if (ObjectUtils.isNotNull(mEventTrack)) {
                TrackReporter.report(mHttpUtils, macroCommon, mEventTrack.getDeeplinkFailedUrls(), TrackEvent.DEEPLINK_FAILED);
            }
        }
        openLandingPage(landingPageUrl);
    }

    /**
     * Opens the release build of a mini program through IWXAPI. It needs an appId, a username and
     * FileUtils.canOpenWechat, and otherwise returns quietly. path is passed as given, and SDK
     * errors are logged, not rethrown.
     */
    public final void openMiniProgram(final AdBid bid) {
        if (bid == null) {
            return;
        }
        final Context context = ObteniaAdSdk.getContext();
        MiniProgramInfo miniProgramInfo = bid.getMiniProgram();
        if (ObjectUtils.isNull(miniProgramInfo)) {
            return;
        }
        String appId = miniProgramInfo.getAppId();
        String username = miniProgramInfo.getUserName();
        String path = miniProgramInfo.getPath();
        if (StringUtils2.isNotEmpty(appId) && StringUtils2.isNotEmpty(username)
                && FileUtils.canOpenWechat()) {
            try {
                IWXAPI miniProgramApi = WXAPIFactory.createWXAPI(context, appId);

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = username;
                req.path = path;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                miniProgramApi.sendReq(req);
            } catch (Exception ex) {
                Logger.debug(TAG, "handleAdClick miniProgram: error = " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the page's touch points as strings; they are read only when the next click builds its
     * macros.
     */
    @JavascriptInterface
    public void setCoordinates(String downX, String downY, String upX, String upY) {
        mDownX = downX;
        mDownY = downY;
        mUpX = upX;
        mUpY = upY;
    }
}
