/*
 * Wraps a server reply; isSuccess holds only when status equals "0000".
 */
package com.zd.xaqrsdk.base

data class BaseBean<T>(val status: String, val message: String?, val data: T) {
    fun isSuccess(): Boolean {
        return status == "0000"
    }
}
