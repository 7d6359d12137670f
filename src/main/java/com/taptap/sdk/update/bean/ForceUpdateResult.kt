package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The TapTap server's update information for the game. */
@Serializable
data class ForceUpdateResult(
    @SerialName("force_update_info") val forceUpdateInfo: ForceUpdateInfo,
)

@Serializable
data class ForceUpdateInfo(
    @SerialName("version_name") val versionName: String = "",
    /** Release time in seconds. */
    @SerialName("release_time") val releaseTime: Long = 0,
    @SerialName("whats_new") val whatsNew: String = "",
    /** The game's TapTap page. */
    @SerialName("update_url") val updateUrl: String = "",
)
