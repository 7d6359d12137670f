/*
 * Stand-in for the TapTap kit's HTTP client (outside code): real HTTP calls to the base URL that
 * TapTapKit was given, with {"success": …, "data": …} answers.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam

class TapHttp private constructor(private val baseUrl: String) {
    class Builder {
        fun build(): TapHttp = TapHttp(TapTapKit.serverUrl)
    }

    fun get(path: String): AbsTapHttpParam.Get = AbsTapHttpParam.Get(baseUrl + path)

    fun postJson(path: String): AbsTapHttpParam.PostJson = AbsTapHttpParam.PostJson(baseUrl + path)

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
