/* Stand-in for the TapTap kit's JSON helper (outside code): a lenient kotlinx.serialization Json. */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    inline fun <reified T> decodeFromString(string: String): T = json.decodeFromString(string)

    inline fun <reified T> encodeToString(value: T): String = json.encodeToString(value)
}
