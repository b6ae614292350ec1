package com.zd.xaqrsdk.net.common

object Constant {
    @JvmField
    var IS_DEBUG = false

    /** The QR service; the host app may point it elsewhere before the first request. */
    @JvmField
    var BASE_URL = "https://m.greenxax.com/"
}
