/*
 * Builds one shared Retrofit client and runs requests on it. The client has 30-second connect,
 * read and write timeouts, an HttpInterceptor, and Gson and RxJava3 adapters, and is created
 * lazily on the first getInstance call. create turns an interface such as HttpApi into a service.
 * sendHttp subscribes a request on the IO scheduler and delivers its results to an HttpSubscriber
 * on the Android main thread.
 */
package com.valdabex.qrcitylibrary.net;

import android.util.Log;

import com.valdabex.qrcitylibrary.QRCodeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtil {
    //超时时间
    private static final int DEFAULT_TIMEOUT = 30;

    private static final String RELEASE_URL = "https://api.example/bhapp/";

    private static final String DEVELOP_URL = "https://staging.example/bhapp-dev/";

    private static final String DEBUG_URL = "https://staging.example/bhapp-test/";

    /** When set (ValdaBexBusModule.initSDK reads the setting), the server to use instead. */
    public static String baseUrl;

    private Retrofit retrofit;

    private HttpUtil() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        //添加拦截器
        builder.addInterceptor(getHttpLoggingInterceptor());

        // QRCodeUtil.type picks the server: 1 is develop, 2 is debug, 3 is release, and any other
        // value keeps the debug default. A non-null baseUrl overrides that choice. Both are read
        // only here, once, so they must be set before the first getInstance call; later changes do
        // not reach the shared client.
        String url = DEBUG_URL;
        switch (QRCodeUtil.type) {
            case 1:
                url = DEVELOP_URL;
                break;
            case 2:
                url = DEBUG_URL;
                break;
            case 3:
                url = RELEASE_URL;
                break;
        }
        if (baseUrl != null) {
            url = baseUrl;
        }

        retrofit = new Retrofit.Builder()
                .client(builder.build())
                //解析方法
                .addConverterFactory(GsonConverterFactory.create())
                //支持RxJava3
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                //服务器地址
                .baseUrl(url)
                .build();
    }

    //静态内部类单例模式
    private static class SingletonHolder {
        /**
         * The holder class is loaded, and the constructor run, only when getInstance first touches
         * INSTANCE; class initialization makes this happen once even with concurrent callers.
         */
        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    //获取单例
    public static HttpUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 打印接口返回日志
     */
    private HttpInterceptor getHttpLoggingInterceptor() {
        //日志显示级别: bodies carry the user's session, signs and QR keys, so none reach the log
        HttpInterceptor.Level level = HttpInterceptor.Level.NONE;
        //新建log拦截器
        HttpInterceptor loggingInterceptor = new HttpInterceptor(new HttpInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("RxRetrofit", "MJH====Message:" + message);
            }
        });
        loggingInterceptor.setLevel(level);
        return loggingInterceptor;
    }

    public <T> T create(Class<T> reqApi) {
        return retrofit.create(reqApi);
    }

    /**
     * 统一设置订阅与回调所在的线程
     *
     * */
    public Observable packageObservable(Observable observable) {
        // Work and disposal run on the IO scheduler while onNext, onError and onComplete are
        // delivered on the main thread, so HttpSubscriber callbacks run on the UI thread.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 外部调用
     *
     * */
    public void sendHttp(Observable observable, HttpSubscriber listener) {
        // Subscribing starts the request; the listener gets the Disposable through onDisposable
        // and can keep it to cancel the call.
        packageObservable(observable)
                .subscribe(listener);
    }
}
