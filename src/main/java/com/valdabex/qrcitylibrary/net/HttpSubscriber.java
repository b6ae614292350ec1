/*
 * Adapts an RxJava Observer to four callbacks that all receive the int tag given at construction,
 * so one listener can tell apart the requests it started. A failure is turned into a message by
 * ExceptionHandle.handleException. OnComplete runs both on normal completion and on error, where
 * it is called before onError, so end-of-request handling lives in one place.
 */
package com.valdabex.qrcitylibrary.net;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class HttpSubscriber<T> implements Observer<T> {

    private int tag;

    public HttpSubscriber(int tag) {
        this.tag = tag;
    }

    @Override
    public void onComplete() {
        OnComplete();
    }

    @Override
    public void onSubscribe(Disposable d) {
        onDisposable(d);
    }

    @Override
    public void onError(Throwable e) {
        OnComplete();
        onError(ExceptionHandle.handleException(e).message,tag);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t,tag);
    }

    public abstract void OnComplete();

    public abstract void onDisposable(Disposable d);

    public abstract void onError(String msg, int tag);

    public abstract void onSuccess(T t, int tag);
}
