/*
 * Shows a non-cancelable error prompt with retry and cancel actions, sized by the same rules as
 * the force-update dialog. Both buttons dismiss the dialog first, and retry then calls
 * onRetryClick, so the callback runs with this dialog already closed. Layout and listeners are set
 * up once at construction. onStart resizes the root container each time the dialog starts, based
 * on the current orientation.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.update.R
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth

internal class TapForceUpdateErrorDialog(
  private val context: Context,
  private val onRetryClick: () -> Unit
) : Dialog(context) {

  private val retryText: TextView by lazy {
    findViewById(R.id.update_error_dialog_retry)
  }

  private val cancelText: TextView by lazy {
    findViewById(R.id.update_error_dialog_cancel)
  }

  /**
   * Resolved lazily at its first use in onStart, after setContentView has run in init.
   */
  private val rootContainer: ViewGroup by lazy {
    findViewById(R.id.update_error_dialog_root_container)
  }

  init {
     window?.apply {
      attributes = attributes.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        gravity = Gravity.CENTER
      }
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
       // This has to come before setContentView, because Android rejects window features once
       // content is set.
       requestFeature(Window.FEATURE_NO_TITLE)
    }
    setContentView(R.layout.tapupdate_dialog_error)
    // With both cancel paths off, back presses and outside taps are ignored, so the dialog only
    // closes through its buttons.
    setCancelable(false)
    setCanceledOnTouchOutside(false)

    initView()
  }

  private fun initView() {
    retryText.setDebounceClickListener {
      // The dialog is dismissed before onRetryClick runs, so the caller retries with this dialog
      // already gone.
      dismiss()
      onRetryClick()
    }

    cancelText.setDebounceClickListener {
      dismiss()
    }
  }

  private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
    // Returns without resizing when the container has no layout params yet.
    val layoutParams = rootContainer.layoutParams ?: return
    val safeSize = 15f.toPx()
    val safeScreenWidth = getScreenWidth(context) - safeSize
    val safeScreenHeight = getScreenHeight(context) - safeSize
    if(isLandscape) {// Landscape
      layoutParams.width = DEFAULT_WIDTH.toPx().coerceAtMost(safeScreenHeight)
      // In landscape, the height is clamped to the safe screen height only when the 128 dp default
      // exceeds it. For example, a safe height of 300 px against 384 px forces 300; otherwise the
      // content wraps.
      layoutParams.height = if(DEFAULT_HEIGHT.toPx() > safeScreenHeight) {
        safeScreenHeight
      } else {
        ViewGroup.LayoutParams.WRAP_CONTENT
      }
    } else {// Portrait
      layoutParams.width = DEFAULT_WIDTH.toPx().coerceAtMost(safeScreenWidth)
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    rootContainer.layoutParams = layoutParams
  }

  override fun onStart() {
    super.onStart()
    // Orientation is read on each start, so sizing follows the current rotation.
    context.resources?.configuration?.let {
      val isLandScape = it.orientation == Configuration.ORIENTATION_LANDSCAPE
      setupWindowAttribute(context, isLandScape)
    }
  }

  companion object {
    private const val DEFAULT_WIDTH = 320f // dp
    private const val DEFAULT_HEIGHT = 128f // dp
  }

}
