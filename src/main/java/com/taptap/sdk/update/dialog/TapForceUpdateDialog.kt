/*
 * Shows a full-screen, non-cancelable force-update prompt filled from a ForceUpdateResult, where
 * the user can only quit the process or trigger the onUpdateConfirm callback. Construction
 * inflates the layout and binds data once through initView. onStart resizes the card each time the
 * dialog starts, based on the current orientation and screen size. Views are looked up lazily, so
 * they resolve only after setContentView has run in init. View and click events go to
 * UpdateTracker under one page name.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.internal.UpdateTracker
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.system.exitProcess

internal class TapForceUpdateDialog(
  private val context: Context,
  private val updateInfo: ForceUpdateResult,
  private val onUpdateConfirm: () -> Unit,
) : Dialog(context) {

  /**
   * Each lazy lookup resolves on first access, which initView makes after setContentView; touching
   * these earlier would find no view.
   */
  private val rootContainer: LinearLayout by lazy {
    findViewById(R.id.force_update_root)
  }

  private val exitGame: TextView by lazy {
    findViewById(R.id.force_update_exit)
  }

  private val updateConfirm: TextView by lazy {
    findViewById(R.id.force_update_confirm)
  }

  private val gameVersion: TextView by lazy {
    findViewById(R.id.force_update_game_version)
  }

  private val updateDate: TextView by lazy {
    findViewById(R.id.force_update_date)
  }

  private val updateContent: TextView by lazy {
    findViewById(R.id.force_update_content)
  }

  private val tipsContainer: ViewGroup by lazy {
    findViewById(R.id.tips_container)
  }

  init {
    window?.apply {
      attributes = attributes.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        gravity = Gravity.CENTER
      }
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      // The title feature has to be requested before the setContentView call below, because
      // Android rejects window features once content is set.
      requestFeature(Window.FEATURE_NO_TITLE)
    }
    setContentView(R.layout.tapupdate_dialog_force_update)
    // With both cancel paths off, back presses and outside taps leave the dialog open, so only the
    // two buttons act.
    setCancelable(false)
    setCanceledOnTouchOutside(false)

    initView()
    setOnShowListener {
      UpdateTracker.trackView("tap_force_update_confirm_dialog")
    }
  }

  private fun initView() {
    exitGame.setDebounceClickListener {
      UpdateTracker.trackClick(
        "tap_force_update_confirm_dialog",
        "tap_update_quit_but"
      )
      // The click is tracked first, then the whole process ends with status 0 after a 300 ms delay
      // on the main thread.
      runOnMainWithDelay(300) {
        exitProcess(0)
      }
    }

    updateConfirm.setDebounceClickListener {
      UpdateTracker.trackClick(
        "tap_force_update_confirm_dialog",
        "tap_update_confirm_but"
      )
      // The dialog is not dismissed here; it stays on screen while the caller handles the update.
      onUpdateConfirm()
    }

    gameVersion.text = updateInfo.forceUpdateInfo.versionName
    updateDate.text = updateInfo.forceUpdateInfo.releaseTime.toDateString()
    updateContent.run {
      // Scrolling movement lets long release notes scroll inside the fixed text view.
      movementMethod = ScrollingMovementMethod()
      text = updateInfo.forceUpdateInfo.whatsNew
    }

    // The tips are shown only when isTapInstalled() reports false.
    if (isTapInstalled()) {
      tipsContainer.gone()
    } else {
      tipsContainer.visible()
    }
  }

  /**
   * Sizes the card from the 320 by 128 dp defaults, keeping a 15f.toPx() margin off the screen
   * size. In landscape, width and height are both bounded by the safe screen height. For example,
   * if 320 dp converts to 960 px and the safe height is 800 px, the width becomes 800. Since 128
   * dp (384 px) is below 800, the height wraps content. In portrait, only the width is capped, by
   * the safe screen width.
   */
  private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
    // Without layout params the card keeps its XML size.
    val layoutParams = rootContainer.layoutParams ?: return
    val safeSize = 15f.toPx()
    val safeScreenWidth = getScreenWidth(context) - safeSize
    val safeScreenHeight = getScreenHeight(context) - safeSize
    if (isLandscape) {// Landscape
      layoutParams.width = DEFAULT_WIDTH.toPx().coerceAtMost(safeScreenHeight)
      layoutParams.height =
        if (DEFAULT_HEIGHT.toPx() > safeScreenHeight) safeScreenHeight else ViewGroup.LayoutParams.WRAP_CONTENT
    } else {// Portrait
      layoutParams.width = DEFAULT_WIDTH.toPx().coerceAtMost(safeScreenWidth)
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    rootContainer.layoutParams = layoutParams
  }

  override fun onStart() {
    super.onStart()
    // This runs on every start, so a dialog shown again after a rotation picks up the new
    // orientation.
    context.resources?.configuration?.let {
      val isLandScape = it.orientation == Configuration.ORIENTATION_LANDSCAPE
      setupWindowAttribute(context, isLandScape)
    }
  }

  companion object {
    private const val DEFAULT_WIDTH = 320f  // dp
    private const val DEFAULT_HEIGHT = 128f  // dp
  }
}
