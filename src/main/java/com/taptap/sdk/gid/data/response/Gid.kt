/*
 * Holds an id; updatedAt is left out of serialization, so a decoded Gid gets the current time.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Gid(
    val id: String,
    @Transient val updatedAt: Long = System.currentTimeMillis()
)
