package com.taptap.sdk.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import com.taptap.sdk.update.dialog.TapForceUpdateErrorDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The force update: shows the game's update information from the TapTap server. */
object TapTapUpdate {
    private const val TAG = "TapTapUpdate"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Fetches the update information and shows the force-update dialog, whose confirm opens the
     * game's TapTap page; a failed fetch shows the error dialog, whose retry fetches again and
     * whose cancel calls [TapTapUpdateCallback.onCancel].
     */
    @JvmStatic
    fun updateGame(activity: Activity, callback: TapTapUpdateCallback?) {
        scope.launch {
            val result = TapHttpCall(
                TapHttp.newBuilder().build().get("/update/v1/force-update"),
                TapHttpParser.SdkDefaultParser(object : TypeToken<ForceUpdateResult>() {}) { error ->
                    IllegalStateException(error?.msg ?: "no update information")
                },
                TapHttpRetry.NoneRetry(),
            ).enqueueResult()
            result.onSuccess { info ->
                TapForceUpdateDialog(activity, info) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.forceUpdateInfo.updateUrl)))
                }.show()
            }.onFailure { e ->
                TapLogger.loge(TAG, "update information failed", e)
                var retried = false
                TapForceUpdateErrorDialog(activity) {
                    retried = true
                    updateGame(activity, callback)
                }.apply {
                    // Runs after the click that dismissed it, so a retry has set its flag by then.
                    setOnDismissListener { if (!retried) callback?.onCancel() }
                    show()
                }
            }
        }
    }
}
