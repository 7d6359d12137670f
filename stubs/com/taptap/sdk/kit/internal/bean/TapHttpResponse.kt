/*
 * Stand-in for the TapTap kit's HTTP answer types (outside code): {"success": …, "data": …}, and
 * the data of a failed answer.
 */
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable

class TapHttpResponse<T>(val success: Boolean?, val data: T?)

@Serializable
data class TapHttpResponseError(
    val error: String? = null,
    val code: Int? = null,
    val msg: String? = null,
)
