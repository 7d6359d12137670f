package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A created trade: the transaction and its provider parameters. */
@Serializable
data class CreateTradeResponseBean(
    val transaction: TapTapTransaction? = null,
    @SerialName("provider_params") val providerParams: JsonElement? = null,
)

/** A queried trade: the transaction and its provider parameters. */
@Serializable
data class QueryPayInfoResponseBean(
    val transaction: TapTapTransaction? = null,
    @SerialName("provider_params") val providerParams: JsonElement? = null,
)
