/*
 * Builds one shared Retrofit instance over an OkHttpClient that trusts only a bundled certificate
 * and adds fixed headers. The first read of instance constructs the client, and its init stores
 * Retrofit in the companion for create to use. Application interceptors run in the order added,
 * noNetInterceptor before headerInterceptor. netInterceptor sees only requests that reach the
 * network.
 */
package com.zd.xaqrsdk.net

import android.annotation.SuppressLint
import android.util.Log

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zd.xaqrsdk.R
import com.zd.xaqrsdk.XaQrManager
import com.zd.xaqrsdk.net.common.Constant

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@SuppressLint("StaticFieldLeak")
class RetrofitClient {

    /**
     * JVM class loading creates this single instance lazily, on the first read of instance.
     */
    private object SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = RetrofitClient()
    }

    /**
     * Retrofit tries converter factories in registration order, so NullOnEmptyConverterFactory is
     * asked before Gson for each body.
     */
    init {
        //构建Retrofit
        retrofit = Retrofit.Builder()
            .client(getOkHttpClient())
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Constant.BASE_URL)
            .build()
    }

    /**
     * 获取okhttpclient
     */
    private fun getOkHttpClient(): OkHttpClient {
        // Connects give up after 3 seconds and reads or writes after 20. The pool keeps at most 8
        // idle connections for 15 seconds each.
        val builder = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .addInterceptor(noNetInterceptor())
            .addNetworkInterceptor(netInterceptor())
            .addInterceptor(headerInterceptor())
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS))
        bindCert(builder)
        return builder.build()
    }

    //信任所有证书
    private fun ignoreCert(builder: OkHttpClient.Builder) {
        try {
            builder.sslSocketFactory(SSLSocketManager.getSSLSocketFactory(),SSLSocketManager.getX509TrustManager())
            builder.hostnameVerifier(SSLSocketManager.getHostnameVerifier())
        } catch (e: Exception) {
            Log.e("SSlUtil", "ignoreCert fail: ", e)
        }
    }


    //仅信任指定的证书
    private fun bindCert(builder: OkHttpClient.Builder) {
        // Any exception in these steps is caught below and only logged, leaving the builder's TLS
        // settings as they were.
        try {
            // 证书文件放在raw文件夹中
            val certFactory = CertificateFactory.getInstance("X.509")
            val inputStream = XaQrManager.mContext?.resources?.openRawResource(R.raw.m_greenxax_com_pem)
            val certificate = inputStream.use { certFactory.generateCertificate(it) }
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with nulls creates an empty key store. Entries cannot be added until some
            // load call has run.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", certificate)

            // Create a TrustManager that trusts the certificates in our KeyStore
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            val trustManagers = trustManagerFactory.trustManagers
            // Requires exactly one trust manager of type X509TrustManager, because OkHttp's
            // sslSocketFactory needs one. Otherwise check throws, and the catch logs it.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers:" + Arrays.toString(trustManagers)
            }
            val trustManager = trustManagers[0] as X509TrustManager

            // Create an SSLSocketFactory that uses our TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustManager), SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            builder.sslSocketFactory(sslSocketFactory, trustManager)
            // Host names are still checked by the platform default, so the server must match its
            // host and chain to the bundled certificate.
            builder.hostnameVerifier(HostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(
                    hostname,
                    session
                )
            })
        } catch (e: Exception) {
            Log.e("SSlUtil", "bindCertificate fail: ", e)
        }
    }

    /**
     * header() replaces any existing mode or version value instead of adding a second one.
     */
    private fun headerInterceptor(): Interceptor {
        return Interceptor { chain ->
            val original = chain.request()
            val request =
                original.newBuilder()
                    .header("mode", "android")
                    .header("version", "1.0")
                    .method(original.method(), original.body())
                    .build()
            chain.proceed(request)
        }
    }

    private fun netInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val hasCache = request.header("Cache-Control")
            if (NetworkUtils.isAvailable() && hasCache != null) {
                val newResponse = chain.proceed(request)
                newResponse.newBuilder()
                    .removeHeader("Pragma")
                        .header("Cache-Control", hasCache)
                    .build()
            } else {
                chain.proceed(request)
            }
        }
    }

    /**
     * When offline and the request has Cache-Control, the request is forced to cache. The response
     * is then marked as allowing up to 3600 seconds of staleness.
     */
    private fun noNetInterceptor(): Interceptor {
        return Interceptor { chain ->
            var request = chain.request()
            val hasCache = request.header("Cache-Control")
            if (!NetworkUtils.isAvailable() && hasCache != null) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                LogUtils.e("tag", "无网络设置_common")
                val newResponse = chain.proceed(request)
                newResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=3600")
                    .removeHeader("Pragma")
                    .build()
            } else {
                chain.proceed(request)
            }
        }
    }

    /**
     * A null class fails at !! with a NullPointerException before Retrofit is called.
     */
    fun <T> create(service: Class<T>?): T {
        return retrofit.create(service!!) ?: throw RuntimeException("Api service is null!")
    }

    companion object {
        /**
         * Set in init, which runs before any instance exists, so create always finds it set.
         */
        private lateinit var retrofit: Retrofit

        val instance:RetrofitClient
            get() = SingletonHolder.INSTANCE
    }
}
