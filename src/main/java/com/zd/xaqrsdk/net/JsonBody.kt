/*
 * An OkHttp request body that sends a fixed JSON string. Its length and its written bytes both
 * come from the same string.
 */
package com.zd.xaqrsdk.net

import com.google.gson.JsonObject

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class JsonBody(
    //规定必须是正规json字符串 json格式 {} 或 列表格式  []
    var contentJson: String
) : RequestBody() {

    constructor(content: JsonObject) : this(content.toString())

    override fun contentType(): MediaType? {
        return MediaType.parse("application/json")
    }

    /**
     * Counts UTF-8 bytes rather than characters, so non-ASCII text still matches the bytes writeTo
     * sends. Changing contentJson between this call and writeTo would break that match.
     */
    override fun contentLength(): Long {
        return contentJson.toByteArray().size.toLong()
    }

    override fun writeTo(sink: BufferedSink) {
        val jsonBytes = contentJson.toByteArray()
        sink.write(jsonBytes)
    }
}
