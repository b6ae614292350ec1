/*
 * Builds a TLS socket factory whose trust manager accepts every certificate chain, and a hostname
 * verifier that accepts every host name. getSSLSocketFactory puts the trust manager from
 * getX509TrustManager into a new TLS context, so the factory and the verifier are handed to an
 * HTTP client together.
 */
package com.zd.xaqrsdk.net

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts every certificate and host (RetrofitClient.ignoreCert).
 */
object SSLSocketManager {
    @SuppressLint("TrustAllX509TrustManager")
    @JvmStatic
    fun getX509TrustManager(): X509TrustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        // An empty array of accepted issuers names no CA to a server that asks for a client
        // certificate.
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        // The null first argument gives the context no key managers, so no client certificate is
        // offered; the SecureRandom supplies the handshake's randomness.
        context.init(null, arrayOf(getX509TrustManager()), SecureRandom())
        return context.socketFactory
    }

    @JvmStatic
    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
