/*
 * Base class for presenters that send HTTP requests of result type T and report each result to the
 * subclass. The constructor gets the HttpUtil singleton and an HttpApi made from it. sendHttp
 * wraps every request in an HttpSubscriber that passes the success or error to the abstract
 * methods, together with the request's flag. Each subscription is added to a CompositeDisposable,
 * so unsubscribe or destory can cancel every request still running.
 */
package com.valdabex.qrcitylibrary.base;

import com.valdabex.qrcitylibrary.net.HttpApi;
import com.valdabex.qrcitylibrary.net.HttpSubscriber;
import com.valdabex.qrcitylibrary.net.HttpUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class BasePresenter<V extends BaseView,T> implements IBasePresenter<V> {
    protected V baseView;
    protected HttpUtil httpUtil;
    protected HttpApi Api;
    private CompositeDisposable compositeSubscription;

    public BasePresenter(V view) {
        this.baseView = view;
        httpUtil = HttpUtil.getInstance();
        Api = httpUtil.create(HttpApi.class);
        compositeSubscription = new CompositeDisposable();
    }

    /**
     * 生成观察者
     * @param flag
     * @return
     */
    protected HttpSubscriber getProgressSubscriber(final int flag) {
        // The flag is stored in the subscriber and returned in each callback, so a presenter that
        // sends several requests can tell which one answered.
        return new HttpSubscriber<T>(flag) {
            @Override
            public void onSuccess(T t, int flag) {
                BasePresenter.this.onSuccess(t,flag);
            }

            @Override
            public void onError(String error, int flag) {
                BasePresenter.this.onError(error,flag);
            }

            @Override
            public void onDisposable(Disposable disposable) {
                // Keeping every disposable here is what allows unsubscribe to cancel requests that
                // are still running.
                BasePresenter.this.compositeSubscription.add(disposable);
            }

            @Override
            public void OnComplete() {

            }

        };
    }
    /**
     * 统一发送网络请求
     * @param observable
     */
    protected void sendHttp(Observable observable) {
        // Requests sent without a flag report flag 0.
        sendHttp(observable, 0);
    }

    /**
     * 统一发送网络请求
     * @param observable
     * @param flag
     */
    protected void sendHttp(Observable observable, int flag) {
        httpUtil.sendHttp(observable, getProgressSubscriber(flag));
    }

    @Override
    public void unsubscribe() {
        if (compositeSubscription != null && !compositeSubscription.isDisposed()) {
            // clear disposes the tracked requests but leaves the container usable, so requests
            // sent later are still tracked.
            compositeSubscription.clear();
        }
    }

    public void addSubscription(Disposable disposable) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeDisposable();
        }
        compositeSubscription.add(disposable);
    }

    @Override
    public void destory() {
        // Requests are cancelled before the view is dropped; after this call baseView is null.
        unsubscribe();
        if (baseView != null) {
            baseView = null;
        }
    }

    public abstract void onSuccess(T t, int flag);
    public abstract void onError(String error, int flag);
}
