package com.zd.xaqrsdk.function

import com.zd.xaqrsdk.net.bean.RequestBaseBean
import java.security.MessageDigest

object SignUtils {
    /**
     * The upper-case hex MD5 of the request's user fields and data entries, sorted by key, as
     * "k=v" joined by "&" (empty values left out).
     */
    @JvmStatic
    fun createSign(bean: RequestBaseBean): String {
        val params = sortedMapOf<String, Any?>(
            "userId" to bean.userId, "phone" to bean.phone,
            "merchantId" to bean.merchantId, "token" to bean.token
        )
        bean.data?.let { params.putAll(it) }
        val content = params.filterValues { it != null && it.toString().isNotEmpty() }
            .map { "${it.key}=${it.value}" }.joinToString("&")
        return MessageDigest.getInstance("MD5").digest(content.toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
