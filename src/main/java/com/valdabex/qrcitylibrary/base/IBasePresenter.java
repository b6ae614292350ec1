/*
 * The lifecycle calls that every presenter, including BasePresenter, must provide.
 */
package com.valdabex.qrcitylibrary.base;

public interface IBasePresenter<V extends BaseView> {
    void subscribe(int loadType);

    void unsubscribe();

    void destory();

}
