/*
 * Binds a cached native ad, looked up on the module by instanceId and adIndex, to a JS-mounted
 * container and sends the ad's events back to JS. Each container keeps its props and render mode
 * in view tags keyed by the TAG_ constants, so one manager instance serves many containers. Every
 * instanceId or adIndex change re-runs tryRender, which attaches the event listener first. It then
 * renders an express view at once, or queues renderCustom two posts later. renderCustom walks the
 * container tree for clickable and media wrappers, splits out the dislike view, binds interaction,
 * places the ad logo and fills the first media view.
 */
package com.velrilio.reactnative.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrilio.reactnative.WindMillSdkModule;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMVideoOption;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <WindMillNativeAdView>} 的 ViewManager。
 *
 * <p>容器为覆写了 {@code onLayout} 的 FrameLayout 匿名子类：自渲染广告时，
 * 对未设置 id 的子 View 按 FrameLayout 的 gravity/margin 规则手动计算位置；
 * 信息流广告时使用标准布局。
 *
 * <p>渲染时序：
 * <ol>
 *   <li>JS 声明式挂载容器，传入 {@code instanceId} + {@code adIndex}</li>
 *   <li>props 就绪后，从 {@link WindMillSdkModule#getNativeAdData} 取 adData</li>
 *   <li>{@code isExpressAd == true}（信息流）：{@code adData.render()} 后将
 *       {@code getExpressAdView()} addView 到容器</li>
 *   <li>{@code isExpressAd == false}（自渲染）：保留 JS 侧的子元素，
 *       把 JS 树里的 {@code WindMillNativeClickableView}
 *       收集成 clickViews，根据 {@code registerContainerAsClickable} 决定是否加容器本身，
 *       然后调用 {@code bindViewForInteraction} 绑定点击事件。</li>
 * </ol>
 */
public class WindMillSdkNativeAdViewManager extends ViewGroupManager<FrameLayout> {

    private static final String TAG = "WM_NativeAdView";

    public static final String REACT_CLASS = "WindMillNativeAdView";

    /**
     * Integer keys for View.setTag(int, Object) that hold per-container state; writing the same
     * key again overwrites the old value, and createViewInstance seeds all four so readers never
     * start from an unset tag.
     */
    private static final int TAG_INSTANCE_ID = 0x7F00_0001;
    private static final int TAG_AD_INDEX = 0x7F00_0002;
    private static final int TAG_REGISTER_CONTAINER = 0x7F00_0003;
    private static final int TAG_IS_EXPRESS = 0x7F00_0004;

    /**
     * Application context used to look up WindMillSdkModule on every render and event, and to get
     * the current Activity that the dislike dialog needs.
     */
    private final ReactApplicationContext reactContext;

    public WindMillSdkNativeAdViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        Log.d(TAG, "WindMillSdkNativeAdViewManager created");
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    protected FrameLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        // Each container reposts a full measure and layout after every requestLayout, and
        // overrides onLayout so that express ads get the stock FrameLayout pass while
        // self-rendered ads position their id-less children here.
        FrameLayout container = new FrameLayout(reactContext) {

            // Re-measures the container at its current size with EXACTLY specs, then lays it out
            // at its current bounds, so children added outside a normal layout pass get measured
            // sizes that onLayout can use.
            private final Runnable measureAndLayout = () -> {
                measure(
                        MeasureSpec.makeMeasureSpec(
                                getWidth(),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                getHeight(),
                                MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            };

            @Override
            public void requestLayout() {
                super.requestLayout();

                // 每次请求布局后在下一帧手动执行 measure/layout，使新加入的子 View 得到正确的尺寸与位置。
                post(measureAndLayout);
            }

            // TAG_IS_EXPRESS is seeded false and set by tryRender before rendering, so a container
            // that has not rendered yet takes the self-render branch below.
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // 信息流广告直接用标准布局
                if (Boolean.TRUE.equals(getTag(TAG_IS_EXPRESS))) {
                    super.onLayout(changed, left, top, right, bottom);
                    return;
                }

                // 自渲染广告：只对未设置 id 的子 View 按 LayoutParams 手动计算位置。
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children that carry an id are skipped and keep the bounds they last had;
                    // only id-less children, such as the logo ImageView added in renderCustom, are
                    // positioned by this pass.
                    if (child.getId() != NO_ID) {
                        continue;
                    }

                    // Match FrameLayout's onLayout logic; see FrameLayout.onLayout.
                    FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (lp == null) {
                        continue;
                    }

                    final int childWidth = child.getMeasuredWidth();
                    final int childHeight = child.getMeasuredHeight();

                    int gravity = lp.gravity;
                    // -1 is the unspecified gravity that FrameLayout.LayoutParams starts with;
                    // like FrameLayout, this falls back to top-start.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.START;
                    }

                    final int layoutDirection = getLayoutDirection();
                    // START and END are resolved to LEFT and RIGHT using the layout direction, so
                    // in RTL a START|BOTTOM logo lands at the bottom right.
                    final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    // Child positions are relative to this container, so only its width and height
                    // are needed, not its left and top.
                    final int width = right - left;
                    final int height = bottom - top;

                    int childLeft;
                    int childTop;
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // Example: width 300, childWidth 100, leftMargin 10, rightMargin 0
                            // gives (300 - 100) / 2 + 10 - 0 = 110.
                            childLeft = (width - childWidth) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = width - childWidth - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }

                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL:
                            childTop = (height - childHeight) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            // Example for the logo at density 3: height 200, childHeight 60,
                            // bottomMargin 12 gives 200 - 60 - 12 = 128, so the logo ends 12px
                            // above the bottom edge.
                            childTop = height - childHeight - lp.bottomMargin;
                            break;
                        case Gravity.TOP:
                        default:
                            childTop = lp.topMargin;
                    }

                    // The measured size is used as is; this pass does not clip or shrink a child
                    // that is larger than the container.
                    child.layout(
                            childLeft,
                            childTop,
                            childLeft + childWidth,
                            childTop + childHeight);
                }
            }
        };
        // Seeds the starting state: no instanceId, index 0, container not registered as clickable,
        // self-render layout.
        container.setTag(TAG_INSTANCE_ID, null);
        container.setTag(TAG_AD_INDEX, 0);
        container.setTag(TAG_REGISTER_CONTAINER, false);
        container.setTag(TAG_IS_EXPRESS, false);
        return container;
    }

    @ReactProp(name = "instanceId")
    public void setInstanceId(FrameLayout view, String instanceId) {
        Log.d(TAG, "setInstanceId: " + instanceId);
        // Stores the id, then tries to render. adIndex also calls tryRender, so one mount can
        // render twice, and each run re-installs the listener and re-binds.
        view.setTag(TAG_INSTANCE_ID, instanceId);
        tryRender(view);
    }

    @ReactProp(name = "autoResize", defaultBoolean = false)
    public void setAutoResize(FrameLayout view, boolean autoResize) {}

    @ReactProp(name = "muted", defaultBoolean = false)
    public void setMuted(FrameLayout view, boolean muted) {}

    @ReactProp(name = "adIndex", defaultInt = 0)
    public void setAdIndex(FrameLayout view, int adIndex) {
        view.setTag(TAG_AD_INDEX, adIndex);
        tryRender(view);
    }

    @ReactProp(name = "registerContainerAsClickable", defaultBoolean = false)
    public void setRegisterContainerAsClickable(FrameLayout view, boolean register) {
        // Only stored here: renderCustom reads it when it runs, so a change takes effect at the
        // next render and does not trigger one.
        view.setTag(TAG_REGISTER_CONTAINER, register);
    }

    private void tryRender(FrameLayout container) {
        Object idObj = container.getTag(TAG_INSTANCE_ID);
        // A non-String or empty id counts as missing and stops the render.
        String instanceId = idObj instanceof String ? (String) idObj : null;
        if (instanceId == null || instanceId.isEmpty()) {
            Log.d(TAG, "tryRender: no instanceId");
            return;
        }
        Object adIdxObj = container.getTag(TAG_AD_INDEX);
        // The index falls back to 0 when the tag holds no Integer.
        int adIndex = adIdxObj instanceof Integer ? (Integer) adIdxObj : 0;
        Log.d(TAG, "tryRender: instanceId=" + instanceId + " adIndex=" + adIndex);

        WindMillSdkModule module = reactContext.getNativeModule(WindMillSdkModule.class);
        if (module == null) {
            Log.e(TAG, "tryRender: module null");
            return;
        }
        // A null result means the module has nothing for this pair; the render is dropped, and
        // only a later prop change tries again.
        WMNativeAdData adData = module.getNativeAdData(instanceId, adIndex);
        if (adData == null) {
            Log.w(TAG, "tryRender: adData null for instanceId=" + instanceId + " adIndex=" + adIndex);
            return;
        }

        boolean isExpress = adData.isExpressAd();
        Log.d(TAG, "tryRender: isExpress=" + isExpress
                + " containerSize=" + container.getWidth() + "x" + container.getHeight());
        // Stored before rendering so the next onLayout takes the branch that matches this ad.
        container.setTag(TAG_IS_EXPRESS, isExpress);

        // Attached before any render or bind call, so the listener is already in place when the
        // SDK first reports an event.
        setupInteractionListener(adData, instanceId, adIndex);

        if (isExpress) {
            // An express ad fills the whole container, so JS children and any earlier express view
            // are cleared first; self-rendered ads keep the JS children they bind to.
            container.removeAllViews();
            renderExpress(container, adData);
        } else {
            // 自渲染广告延后两帧再绑定
            container.post(() -> container.post(() -> renderCustom(container, adData)));
        }
    }

    /**
     * Forwards exposure, click and error callbacks to JS through the dispatcher under this
     * instanceId. Each payload carries adIndex, plus adInfo when present. If the module or its
     * dispatcher is missing, no listener is set at all.
     */
    private void setupInteractionListener(WMNativeAdData adData, String instanceId, int adIndex) {
        WindMillSdkModule module = reactContext.getNativeModule(WindMillSdkModule.class);
        if (module == null) return;
        WindMillSdkCallbackDispatcher dispatcher = module.getCallbackDispatcher();
        if (dispatcher == null) return;

        adData.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                Log.d(TAG, "onADExposed: adIndex=" + adIndex);
                WritableMap extra = Arguments.createMap();
                extra.putInt("adIndex", adIndex);
                if (adInfo != null) {
                    extra.putMap("adInfo", WindMillSdkCallbackPayloads.adInfoToMap(adInfo));
                }
                dispatcher.sendAdEvent(instanceId, "onAdShow", extra);
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                Log.d(TAG, "onADClicked: adIndex=" + adIndex);
                WritableMap extra = Arguments.createMap();
                extra.putInt("adIndex", adIndex);
                if (adInfo != null) {
                    extra.putMap("adInfo", WindMillSdkCallbackPayloads.adInfoToMap(adInfo));
                }
                dispatcher.sendAdEvent(instanceId, "onAdClick", extra);
            }

            @Override
            public void onADRenderSuccess(@Nullable AdInfo adInfo,
                                          android.view.View expressView,
                                          float w, float h) {
                // Render success is only logged; no JS event is sent for it.
                Log.d(TAG, "onADRenderSuccess: " + w + "x" + h);
            }

            @Override
            public void onADError(@Nullable AdInfo adInfo, @Nullable WindMillError error) {
                Log.e(TAG, "onADError: " + (error != null ? error.getMessage() : "null"));
                WritableMap extra = Arguments.createMap();
                extra.putInt("adIndex", adIndex);
                if (adInfo != null) {
                    extra.putMap("adInfo", WindMillSdkCallbackPayloads.adInfoToMap(adInfo));
                }
                // The error map is added only when the SDK passes an error; its code and message
                // are copied as given.
                if (error != null) {
                    WritableMap errMap = Arguments.createMap();
                    errMap.putInt("code", error.getErrorCode());
                    errMap.putString("message", error.getMessage());
                    extra.putMap("error", errMap);
                }
                dispatcher.sendAdEvent(instanceId, "onAdShowError", extra);
            }
        });
    }

    private void renderExpress(FrameLayout container, WMNativeAdData adData) {
        try {
            // render() runs before getExpressAdView() is read; a null view leaves the container
            // empty, because tryRender already cleared it.
            adData.render();
            View expressView = adData.getExpressAdView();
            Log.d(TAG, "renderExpress: expressView=" + (expressView != null ? expressView.getClass().getSimpleName() : "null"));
            if (expressView != null) {
                // A View can have only one parent, and addView throws if it already has one, so
                // the view is first detached from any earlier container.
                if (expressView.getParent() != null) {
                    ((ViewGroup) expressView.getParent()).removeView(expressView);
                }
                container.addView(expressView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                Log.d(TAG, "renderExpress: added to container, expressView size=" + expressView.getWidth() + "x" + expressView.getHeight());
            }
        } catch (Exception e) {
            // Any exception from the SDK is logged and swallowed, and the container stays as it
            // was at that point.
            Log.e(TAG, "renderExpress error: " + e.getMessage(), e);
        }
    }

    private void renderCustom(FrameLayout container, WMNativeAdData adData) {
        try {
            Log.d(TAG, "renderCustom: childCount=" + container.getChildCount());
            for (int ci = 0; ci < container.getChildCount(); ci++) {
                android.view.View child = container.getChildAt(ci);
                Log.d(TAG, "  child[" + ci + "]: " + child.getClass().getSimpleName()
                        + " bounds=[" + child.getLeft() + "," + child.getTop() + "," + child.getRight() + "," + child.getBottom() + "]"
                        + " size=" + child.getWidth() + "x" + child.getHeight()
                        + " measuredSize=" + child.getMeasuredWidth() + "x" + child.getMeasuredHeight());
            }

            Object registerObj = container.getTag(TAG_REGISTER_CONTAINER);
            // The tag is read when this method runs, so the latest prop value is used.
            boolean registerContainer = Boolean.TRUE.equals(registerObj);

            // Clickables come in depth-first child order; with registerContainer set, the
            // container itself goes first.
            List<View> clickViews = collectClickableViews(container);
            if (registerContainer) {
                clickViews.add(0, container);
            }

            final WindMillSdkNativeClickableAdView dislikeView;
            {
                WindMillSdkNativeClickableAdView _dislike = null;
                // Every clickable whose asset is "dislike" is removed from clickViews, and walking
                // from the end keeps unvisited indexes valid. The last assignment wins, so
                // dislikeView is the earliest in tree order. Example: dislike views at indexes 2
                // and 5 are both removed, and the one at 2 is kept.
                for (int i = clickViews.size() - 1; i >= 0; i--) {
                    View child = clickViews.get(i);
                    if (child instanceof WindMillSdkNativeClickableAdView) {
                        if ("dislike".equals(((WindMillSdkNativeClickableAdView) child).getAsset())) {
                            _dislike = (WindMillSdkNativeClickableAdView) child;
                            clickViews.remove(i);
                        }
                    }
                }
                dislikeView = _dislike;
            }

            List<View> creativeViews = collectCreativeViews(container);
            // A separate copy of the media views is passed to bindViewForInteraction;
            // creativeViews is used below to pick the media target.
            List<View> mediaViewList = new ArrayList<>(creativeViews);

            Log.d(TAG, "renderCustom: clickableViews=" + clickViews.size()
                    + " creativeViewList=" + mediaViewList.size()
                    + " mediaViews=" + creativeViews.size()
                    + " dislikeView=" + (dislikeView != null));

            if (dislikeView != null) {
                // The dislike callback needs an Activity. Without one, the dislike view is still
                // passed to bindViewForInteraction, but no onAdClose reaches JS.
                final android.app.Activity activity = reactContext.getCurrentActivity();
                if (activity != null) {
                    // Id and index are read from the tags now and captured, so later prop changes
                    // do not change the event this binding sends.
                    final String instId = (String) container.getTag(TAG_INSTANCE_ID);
                    final int adIdx = (int) container.getTag(TAG_AD_INDEX);
                    adData.setDislikeInteractionCallback(activity,
                            new WMNativeAdData.WMDislikeInteractionCallback() {
                                @Override
                                public void onShow() {
                                    Log.d(TAG, "dislike dialog onShow");
                                }

                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    Log.d(TAG, "dislike onSelected: position=" + position
                                            + " value=" + value + " enforce=" + enforce);
                                    // The module is looked up again when an option is selected,
                                    // not captured, and the event is dropped if the module or its
                                    // dispatcher is gone.
                                    WindMillSdkModule module = reactContext.getNativeModule(WindMillSdkModule.class);
                                    if (module == null || module.getCallbackDispatcher() == null) {
                                        return;
                                    }
                                    WritableMap extra = Arguments.createMap();
                                    extra.putInt("adIndex", adIdx);
                                    // adInfo is read from adData at selection time, since this
                                    // callback gets no AdInfo argument.
                                    AdInfo adInfo = adData.getAdInfo();
                                    if (adInfo != null) {
                                        extra.putMap("adInfo", WindMillSdkCallbackPayloads.adInfoToMap(adInfo));
                                    }
                                    module.getCallbackDispatcher().sendAdEvent(
                                            instId, "onAdClose", extra);
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "dislike dialog onCancel");
                                }
                            });
                } else {
                    Log.w(TAG, "dislike: no Activity available");
                }
            }

            // Binds interaction on the container with the click list, the media views and the
            // dislike view, which may be null.
            adData.bindViewForInteraction(container.getContext(), container,
                    clickViews, mediaViewList, dislikeView);

            // 广告来源标识（AdLogo）：有 bitmap 时自行添加到容器左下角
            Bitmap adLogoBitmap = adData.getAdLogo();
            if (adLogoBitmap != null) {
                float density = container.getContext().getResources().getDisplayMetrics().density;
                // 20dp and 4dp are converted to pixels and truncated; at density 3 that gives 60px
                // and 12px.
                int logoSize = (int) (20 * density);
                int logoMargin = (int) (4 * density);
                ImageView logoView = new ImageView(container.getContext());
                logoView.setImageBitmap(adLogoBitmap);
                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        logoSize, logoSize);
                lp.gravity = Gravity.START | Gravity.BOTTOM;
                lp.setMarginStart(logoMargin);
                lp.bottomMargin = logoMargin;
                // The logo of an earlier render is replaced, not stacked.
                View oldLogo = container.findViewWithTag("adLogo");
                if (oldLogo != null) container.removeView(oldLogo);
                // This tag is what lets the next render find this logo and remove it.
                logoView.setTag("adLogo");
                // Added with no id, so onLayout places it at bottom-start from these params.
                container.addView(logoView, lp);
                Log.d(TAG, "adLogo added: " + logoSize + "x" + logoSize);
            } else {
                // 没有 AdLogo bitmap 时，把同样的位置参数交给 SDK
                float density = container.getContext().getResources().getDisplayMetrics().density;
                int logoSize = (int) (20 * density);
                int logoMargin = (int) (4 * density);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        logoSize, logoSize);
                lp.gravity = Gravity.START | Gravity.BOTTOM;
                lp.leftMargin = logoMargin;
                lp.bottomMargin = logoMargin;
                // No view is added in this branch; the SDK gets the same 20dp box, and here the
                // margin goes to leftMargin rather than the start margin.
                adData.setAdLogoParams(lp);
            }

            // The pattern type decides whether the media target is filled with video or with an
            // image.
            final int patternType = adData.getAdPatternType();
            Log.d(TAG, "renderCustom: adPatternType=" + patternType
                    + " isNativeDrawAd=" + adData.isNativeDrawAd()
                    + " isExpressAd=" + adData.isExpressAd()
                    + " (VIDEO=4)");
            if (!creativeViews.isEmpty()) {
                // Only the first media view in tree order is filled; any later ones are still
                // passed to bindViewForInteraction but get no content here.
                View first = creativeViews.get(0);
                if (first instanceof ViewGroup) {
                    ViewGroup mediaTarget = (ViewGroup) first;
                    Log.d(TAG, "mediaView: target=" + mediaTarget.getClass().getSimpleName()
                            + " size=" + mediaTarget.getWidth() + "x" + mediaTarget.getHeight());
                    // 4 为视频广告类型
                    if (patternType == 4) {
                        // 视频广告：设置播放选项后 bindMediaView；容器尚无宽度时延后一帧重试
                        WMVideoOption videoOption = new WMVideoOption.Builder()
                                .setEnableDetailPage(true)
                                .setNeedCoverImage(true)
                                .setEnableUserControl(false)
                                .setNeedProgressBar(false)
                                .build();
                        // Video options are set before bindMediaView is called.
                        adData.setMediaViewOption(videoOption);
                        // A width of 0 means the media view has not been laid out yet. The retry
                        // is posted once and binds whatever width the view has by then.
                        if (mediaTarget.getWidth() > 0) {
                            adData.bindMediaView(container.getContext(), mediaTarget);
                        } else {
                            Log.w(TAG, "MediaView width=0, scheduling retry...");
                            mediaTarget.post(() -> {
                                Log.d(TAG, "bindMediaView retry: size=" + mediaTarget.getWidth() + "x" + mediaTarget.getHeight());
                                adData.bindMediaView(container.getContext(), mediaTarget);
                            });
                        }
                    } else {
                        // 图片广告：create ImageView → bindImageViews
                        ImageView imageView = new ImageView(container.getContext());
                        // CENTER_CROP fills the media area and crops the image instead of
                        // letterboxing it.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Existing children of the media target are removed, so repeated renders
                        // do not stack image views.
                        mediaTarget.removeAllViews();
                        mediaTarget.addView(imageView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        List<ImageView> imageViewList = new ArrayList<>();
                        imageViewList.add(imageView);
                        // The single ImageView is passed as a one-item list.
                        adData.bindImageViews(container.getContext(), imageViewList, 0);
                        Log.d(TAG, "Image ad: called bindImageViews with 1 ImageView");
                    }
                } else {
                    Log.w(TAG, "No mediaViews found!");
                }
            } else {
                Log.w(TAG, "No mediaViews found!");
            }

            Log.d(TAG, "renderCustom: bindViewForInteraction done, childCount after=" + container.getChildCount());
        } catch (Exception e) {
            Log.e(TAG, "renderCustom error: " + e.getMessage(), e);
        }
    }

    /**
     * Depth-first walk. It stops at a clickable wrapper, so clickables nested inside another
     * clickable are not collected; leaf views that are not clickables are ignored.
     */
    private List<View> collectClickableViews(ViewGroup parent) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof WindMillSdkNativeClickableAdView) {
                found.add(child);
            } else if (child instanceof ViewGroup) {
                found.addAll(collectClickableViews((ViewGroup) child));
            }
        }
        return found;
    }

    /**
     * Same walk for media wrappers. It descends into clickable wrappers because they are
     * ViewGroups, so a media view wrapped by a clickable is still found.
     */
    private List<View> collectCreativeViews(ViewGroup parent) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof WindMillSdkNativeMediaAdView) {
                found.add(child);
            } else if (child instanceof ViewGroup) {
                found.addAll(collectCreativeViews((ViewGroup) child));
            }
        }
        return found;
    }
}
