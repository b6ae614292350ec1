package com.velrilio.reactnative.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrilio.reactnative.WindMillSdkModule;

/**
 * 原生 Banner 宿主容器 ViewManager。
 *
 * <p>将 JS 中的 {@code <WindMillBannerView instanceId={...} />} 映射为
 * 一个原生 FrameLayout 容器。容器本身不独立管理广告生命周期，而是：
 * <ol>
 *   <li>通过 {@code instanceId} prop 识别自己对应的 Banner</li>
 *   <li>从 {@link WindMillSdkModule#getBannerView(String)} 取出对应的广告 View</li>
 *   <li>将广告 View addView 到自身控件树中</li>
 * </ol>
 */
public class WindMillSdkBannerViewManager extends SimpleViewManager<FrameLayout> {

    /**
     * Must equal the component name the JS side registers for the banner view.
     */
    public static final String REACT_CLASS = "WindMillBannerView";

    /** React Native 应用上下文，用于获取 WindMillSdkModule 实例。 */
    private final ReactApplicationContext reactContext;

    /**
     * 创建 Banner 视图管理器。
     *
     * @param reactContext React Native 应用上下文
     */
    public WindMillSdkBannerViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    protected FrameLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new FrameLayout(reactContext) {

            // Forces a measure and layout at the size React Native gave the container, so banner
            // views added from native code get sized and placed even though React Native drives
            // this container's layout.
            private final Runnable measureAndLayout = () -> {
                int width = getWidth();
                int height = getHeight();
                // A container that has not been laid out yet reports 0. Measuring EXACTLY 0 would
                // shrink the banner to nothing, so skip and wait for the next request.
                if (width == 0 || height == 0) {
                    return;
                }
                measure(
                        MeasureSpec.makeMeasureSpec(
                                width,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                height,
                                MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            };

            @Override
            public void requestLayout() {
                super.requestLayout();

                // 每次请求布局后在下一帧手动执行 measure/layout，使新加入的子 View 得到正确的尺寸与位置。
                post(measureAndLayout);
            }
        };
    }

    /**
     * React prop setter，由 JS 侧 {@code instanceId} 属性触发。
     *
     * <p>当 JS 侧传入 instanceId 值后，从
     * {@link WindMillSdkModule#getBannerView(String)} 取出 SDK 广告 View，
     * 将其挂载到当前容器中。
     *
     * @param view       宿主容器
     * @param instanceId Banner 缓存标识符；为 null 时忽略（静默返回）
     */
    @ReactProp(name = "instanceId")
    public void setInstanceId(FrameLayout view, @Nullable String instanceId) {
        if (instanceId == null) {
            return;
        }
        // Looked up on every prop change. A missing module or an unknown id leaves the container
        // as it is.
        WindMillSdkModule module = reactContext.getNativeModule(WindMillSdkModule.class);
        if (module == null) {
            return;
        }
        View bannerView = module.getBannerView(instanceId);
        if (bannerView != null) {
            // Setting the same id again leaves the banner attached instead of removing and
            // re-adding it.
            if (bannerView.getParent() == view) {
                return;
            }
            // Drops any banner shown before, so the container holds at most one child.
            view.removeAllViews();
            // addView throws if the child still has a parent, so detach it from its previous
            // container first.
            if (bannerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                parent.removeView(bannerView);
            }
            // The banner keeps its own size and is centred in the container.
            view.addView(bannerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
    }

}
