package com.zd.xaqrsdk.net.bean

/**
 * Every request's body: the user, the call's data and the sign over both.
 */
class RequestBaseBean {
    var userId: String? = null
    var phone: String? = null
    var merchantId: String? = null
    var token: String? = null
    var data: Map<String, Any>? = null
    var sign: String? = null
}
