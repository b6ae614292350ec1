/*
 * In-app browser screen. start() launches it with a URL extra, initView binds the toolbar title,
 * progress bar, status layout and BrowserView, and initData attaches the clients and loads the
 * page. The chrome client feeds load progress and page titles into the toolbar. The view client
 * shows the progress bar during loads, marks the status layout complete when a page finishes, and
 * shows an error with a reload retry. Back presses walk the web history before leaving the
 * activity.
 */
package com.obtenia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtenia.sdk.R;
import com.obtenia.widget.action.StatusAction;
import com.obtenia.widget.layout.StatusLayout;
import com.obtenia.widget.view.BrowserView;

/**
 * desc   : 浏览器中间页
 */
public final class BrowserActivity extends AppActivity implements StatusAction {

    /**
     * Intent extra key shared by start() and initData.
     */
    public static final String URL = "url";

    private StatusLayout mStatusLayout;
    private ProgressBar mProgressBar;
    private BrowserView mBrowserView;
    private TextView mTitleView;

    @Override
    public int getLayoutId() {
        return R.layout.obtenia_browser_activity;
    }

    @Override
    public void initView() {
        mTitleView = findViewById(R.id.tv_activity_toolbar_title);
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mBrowserView = findViewById(R.id.wv_browser_view);
        // The lifecycle link and both clients are set only on KitKat and later; on older versions
        // the page loads without the progress, title or error handling defined here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 将 LifecycleOwner 与 BrowserView 进行关联
            mBrowserView.setLifecycleOwner(this);
        }
    }

    @Override
    public void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置 WebViewClient 对象
            mBrowserView.setBrowserViewClient(new BrowserViewClient());
            //设置 WebChromeClient 对象
            mBrowserView.setBrowserChromeClient(new BrowserChromeClient(mBrowserView));
        }
        // Reads the address under the same URL key that start() uses for the intent extra.
        mBrowserView.loadUrl(getString(URL));
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through web history; only on the first page does it fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBrowserView.canGoBack()) {
            // 返回上一页面
            mBrowserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新网页
     */
    private void reload() {
        mBrowserView.reload();
    }


    /**
     * 打开网页
     *
     * @param url       网页地址
     */
    public static void start(Context context, String url) {
        // A null or empty URL is ignored and nothing is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(URL, url);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public class BrowserChromeClient extends BrowserView.ChromeClient {

        public BrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 as the page loads.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are skipped, so the toolbar keeps the last title it showed.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            mTitleView.setText(title);
        }

        /**
         * Empty override, so the base client's icon handling is not run.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }
    }

    public class BrowserViewClient extends BrowserView.ViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            // Each finished page switches the status layout back to its content state.
            showComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Showing the error goes through the activity's post, and the error view's retry
            // reloads the current page.
            BrowserActivity.this.post(() -> showError(v -> reload()));

        }
    }
}
