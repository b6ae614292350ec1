/*
 * Base activity that adds layout setup, transitions and view lookup helpers. initLayout inflates
 * the layout from getLayoutId, adjusts it when ViewUtils says so, makes the status bar transparent
 * and sets up the soft keyboard. Starting and finishing activities play slide animations, and
 * findViewByIdX caches lookups by id until onDestroy.
 */
package com.obtenia.sdk.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obtenia.base.BaseActivity;
import com.obtenia.sdk.R;
import com.obtenia.sdk.tools.StatusBarUtils;
import com.obtenia.sdk.tools.ViewUtils;

/**
 * desc   : Activity 框架
 */
public abstract class AppActivity extends BaseActivity {

    /** View 缓存 */
    private final SparseArray<View> mCachedViews = new SparseArray<>();

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        // On Lollipop and later the translucent flags are replaced by a transparent status bar,
        // with layout flags that let content extend under the system bars; StatusBarUtils.apply
        // runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 清除透明状态栏和导航栏 Flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 设置[内容]可以绘制到状态栏和导航栏下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 让 Window 去绘制 SystemBar 的背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置 Window 状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        StatusBarUtils.apply(this);
    }

    @Override
    public void initLayout() {
        // A layout id of 0 or less skips the whole setup, including status bar and soft keyboard
        // handling.
        if (getLayoutId() > 0) {
            View view = View.inflate(this, getLayoutId(), null);
            setContentView(view);

            if (ViewUtils.needsAdjust(this)) {
                ViewUtils.adjust(view);
            }

            // 初始化状态栏
            initStatusBar();
            initSoftKeyboard();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this overload, so plain starts also get the
        // right-side slide; overridePendingTransition has to follow the start call to take effect.
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.obtenia_right_in_activity, R.anim.obtenia_right_out_activity);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after finish so that it replaces the default exit animation.
        overridePendingTransition(R.anim.obtenia_left_in_activity, R.anim.obtenia_left_out_activity);
    }

    /**
     * 获取 View，并传入 ViewGroup
     */
    public View inflate(int id) {
        return View.inflate(this, id, null);
    }
    public View inflate(int id, ViewGroup root) {
        // Passing root with attachToRoot false lets the root supply layout params without adding
        // the view to it.
        return LayoutInflater.from(this).inflate(id, root, false);
    }

    /**
     * 根据 id 查找 View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdX(int id) {
        // A failed lookup stores null, which get returns again, so missing ids are searched on
        // every call; found views stay cached until onDestroy.
        View view = mCachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            mCachedViews.put(id, view);
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdFromParent(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public void click(int id, View.OnClickListener listener) {
        // Requires the id to resolve to a view in the current content, otherwise
        // setOnClickListener is called on null.
        findViewByIdX(id).setOnClickListener(listener);
    }

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached view references together with the activity.
        mCachedViews.clear();
    }

}
