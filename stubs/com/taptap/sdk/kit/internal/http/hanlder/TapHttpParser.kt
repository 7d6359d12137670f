/* Stand-in for the TapTap kit's answer parsing and retry policy (outside code). */
package com.taptap.sdk.kit.internal.http.hanlder

import com.google.gson.reflect.TypeToken
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/** Lets a call turn an answer into its own result first; null leaves it to the parser. */
interface ITapHttpResponseHandler<T> {
    fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>?
}

abstract class TapHttpParser<T> {
    abstract fun parse(response: TapHttpResponse<JsonObject>?): Result<T>

    /** A successful answer's data decoded to T; anything else a failure. */
    class SdkDefaultParser<T> private constructor(
        private val handler: ITapHttpResponseHandler<T>?,
        private val errorHandler: ((TapHttpResponseError?) -> Throwable)?,
        private val decode: (JsonElement) -> T,
    ) : TapHttpParser<T>() {
        constructor(handler: ITapHttpResponseHandler<T>, decode: (JsonElement) -> T) : this(handler, null, decode)

        @Suppress("UNCHECKED_CAST")
        constructor(type: TypeToken<T>, errorHandler: (TapHttpResponseError?) -> Throwable) : this(
            null, errorHandler, { TapJson.json.decodeFromJsonElement(serializer(type.type), it) as T })

        override fun parse(response: TapHttpResponse<JsonObject>?): Result<T> {
            handler?.handleResponse(response)?.let { return it }
            if (response?.success == true) {
                return runCatching { decode(response.data ?: JsonNull) }
            }
            val error = runCatching {
                TapJson.json.decodeFromJsonElement(TapHttpResponseError.serializer(), response?.data ?: JsonNull)
            }.getOrNull()
            return Result.failure(errorHandler?.invoke(error) ?: IllegalStateException("request failed: $error"))
        }
    }
}

sealed class TapHttpRetry {
    /** The call is made once. */
    class NoneRetry : TapHttpRetry()
}
