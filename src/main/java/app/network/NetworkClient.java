/*
 * Builds and holds one Retrofit instance for MetroApi, made of an OkHttp client with the signature
 * interceptor and 5-second timeouts, the fastjson converters and the RxJava2 call adapter.
 * getInstance creates the client lazily, the constructor runs initRetrofit, and createApi then
 * returns a proxy bound to that Retrofit.
 */
package app.network;

import app.DomainConfig;
import app.network.convert.JsonConverterFactory;

import com.torderix.tjsdk.TJMetroSdk;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetworkClient {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed client
     * to other threads.
     */
    public static volatile NetworkClient instance;

    //初始化OkHttpClient
    public OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
            .addInterceptor(new SignVerifyInterceptor())
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS);
    public Retrofit retrofit = null;
    public JsonConverterFactory converterFactory = JsonConverterFactory.create();


    public final void initRetrofit() {
        // The logging interceptor is added after SignVerifyInterceptor, so it sits inside it in
        // the chain and logs the raw response before the signature is checked.
        if (TJMetroSdk.getInstance().isDebug()) {
            //调试模式下打印请求和响应内容
            LoggingInterceptor.Level level = LoggingInterceptor.Level.BODY;
            LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
            loggingInterceptor.setLevel(level);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        //初始化Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(TJMetroSdk.getInstance().isRelease() ? DomainConfig.releaseDomain : DomainConfig.debugDomain)
                .client(clientBuilder.build())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public NetworkClient() {
        initRetrofit();
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    public MetroApi createApi() {
        return retrofit.create(MetroApi.class);
    }

}
