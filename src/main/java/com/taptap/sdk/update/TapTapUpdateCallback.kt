package com.taptap.sdk.update

/** Told when the player leaves the force update without updating. */
interface TapTapUpdateCallback {
    fun onCancel()
}
