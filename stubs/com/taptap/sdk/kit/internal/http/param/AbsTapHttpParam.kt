/* Stand-in for the TapTap kit's request builders (outside code). */
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject

abstract class AbsTapHttpParam<P : AbsTapHttpParam<P>>(private val url: String) {
    private val query = StringBuilder()

    @Suppress("UNCHECKED_CAST")
    fun addQuery(name: String, value: String): P {
        query.append(if (query.isEmpty()) "?" else "&")
            .append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"))
        return this as P
    }

    protected abstract fun body(): ByteArray?

    /** Sends the request and reads the answer; a failed connection throws IOException. */
    fun execute(): TapHttpResponse<JsonObject> {
        val connection = URL(url + query).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            body()?.let { bytes ->
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(bytes) }
            }
            val status = connection.responseCode
            val stream = (if (status < 400) connection.inputStream else connection.errorStream)
                ?: throw IOException("HTTP $status")
            val text = stream.use { it.readBytes().toString(Charsets.UTF_8) }
            val json = try {
                TapJson.json.parseToJsonElement(text).jsonObject
            } catch (e: Exception) {
                throw IOException("HTTP $status: not JSON", e)
            }
            return TapHttpResponse(json["success"]?.jsonPrimitive?.booleanOrNull, json["data"] as? JsonObject)
        } finally {
            connection.disconnect()
        }
    }

    class Get(url: String) : AbsTapHttpParam<Get>(url) {
        override fun body(): ByteArray? = null
    }

    class PostJson(url: String) : AbsTapHttpParam<PostJson>(url) {
        private var body = JSONObject()

        fun addBody(body: JSONObject): PostJson {
            this.body = body
            return this
        }

        override fun body(): ByteArray = body.toString().toByteArray(Charsets.UTF_8)
    }

    private companion object {
        const val TIMEOUT_MS = 15000
    }
}
