/*
 * Callbacks that report success or failure of rewarded and splash ads; only the rewarded failure
 * carries an error text.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.listner;

public interface AdCallback {
    //激励成功回调
    void rewordSuccessCallback();
    //激励失败回调
    void rewordErrorCallback(String error);


    //开屏成功回调
    void splashSuccessCallback();
    //开屏失败回调
    void splashErrorCallback();
}
