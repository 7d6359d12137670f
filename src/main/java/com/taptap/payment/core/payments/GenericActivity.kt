/*
 * Runs one step of an external payment. It first opens a payment page in the browser from an
 * intent extra. When processPayment runs again, it reports success or a PaymentException through
 * genericResultCallback and finishes. onCreate reads the order, mode and auth key from extras, and
 * onResume starts processPayment once. The foreground callback runs it again one second after the
 * app returns to the foreground. In auto-debit mode the returned deep link must match
 * GenericPayment.RESULT_URL and carry an auth code, which is sent to PaymentNetProxy.authorize
 * before the result is returned.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.taptap.payment.core.R
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack.PaymentDuration
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import np.ULGuard

class GenericActivity : Activity() {
  private var orderId: String? = null
  private var method: String? = null
  private var needAuthCode: Boolean = false
  private var authKey: String = "authCode"
  /**
   * Set after the first onResume, so later resumes don't repeat the flow; further runs come only
   * from the foreground callback.
   */
  private var singletonFlag = false
  private val job = SupervisorJob()
  private val scope = CoroutineScope(Dispatchers.Main + job)
  /**
   * Shared by both lifecycle callbacks: cleared on background and set on foreground, then checked
   * by the delayed coroutine.
   */
  internal val shouldExecuteForeground = AtomicBoolean(true)

  private val lifecycleCallbacks =
    object : TapActivityLifecycleCallbacks {
      override fun onBackground(context: Context) {
        super.onBackground(context)
        shouldExecuteForeground.set(false)
      }

      override fun onForeground(context: Context) {
        super.onForeground(context)
        shouldExecuteForeground.set(true)
        // Give the app a moment to settle; skip if it went to the background again meanwhile
        scope.launch {
          delay(1000)
          if (shouldExecuteForeground.get()) {
            processPayment()
          }
        }
      }
    }

  private fun processAutoDebitAdd() {
    val schemeUri = Uri.parse(GenericPayment.RESULT_URL)
    val data = intent.data
    if (data == null) {
      PaymentDuration.endType("return_data_is_null", "Intent data is null")
      returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "Intent data is null"))
      return
    }

    // Any difference in scheme, host or path rejects the data, e.g. the same scheme and host with
    // another path fails; query parameters are not compared.
    if (data.scheme != schemeUri.scheme ||
        data.host != schemeUri.host ||
        data.path != schemeUri.path
    ) {
      PaymentDuration.endType("return_data_is_un_law_full", "return_data_is_un_law_full")
      returnResult(
        PaymentException(
          ErrorCode.PAYMENT_FAILED,
          getString(R.string.page_purchase_on_payment_failed)
        )
      )
      return
    }

    // The key comes from the genericAuthKey extra and defaults to authCode.
    val code = data.getQueryParameter(authKey)
    if (code == null) {
      PaymentDuration.endType("return_data_auth_code_is_null", "return_data_auth_code_is_null")
      returnResult(
        PaymentException(
          ErrorCode.PAYMENT_FAILED,
          getString(R.string.page_purchase_on_payment_failed)
        )
      )
      return
    }

    scope.launch {
      PaymentDuration.confirmPurchaseRequestTime()
      // A null orderId would be sent as an empty string, though processPayment returns early
      // before reaching here when it is null.
      PaymentNetProxy.authorize(orderId ?: "", code)
        .onFailure {
          PaymentDuration.endType("confirm_error", it.message.orEmpty())
          withContext(Dispatchers.Main) { returnResult(it) }
        }
        .onSuccess {
          withContext(Dispatchers.Main) { returnResult(null) }
        }
    }
  }

  /**
   * Checkout mode needs no return data: it only records the request time and reports success.
   */
  private fun processCheckOut() {
    scope.launch {
      PaymentDuration.confirmPurchaseRequestTime()
      withContext(Dispatchers.Main) { returnResult(null) }
    }
  }

  internal fun processPayment() {
    // On the first call the url extra is present, so the browser is opened; later calls skip this
    // branch and handle the return.
    val url = intent.extras?.getString("url")
    if (url != null) {
      PaymentDuration.openUrlTime()
      val uri = Uri.parse(url)
      val intent =
        Intent(Intent.ACTION_VIEW, uri).apply { addCategory(Intent.CATEGORY_BROWSABLE) }
      startActivity(intent)
      // Removing the extra is what makes the next call reach the result branches instead of
      // reopening the page.
      this.intent.removeExtra("url")
      return
    }
    if (orderId == null) {
      PaymentDuration.endType("payment_activity_intent_data_null", "orderId is null")
      returnResult(
        PaymentException(
          ErrorCode.PAYMENT_FAILED,
          getString(R.string.page_purchase_on_payment_failed)
        )
      )
      return
    }
    if (needAuthCode) processAutoDebitAdd() else processCheckOut()
    // Recorded right after dispatch; in auto-debit mode the authorize request may still be pending
    // at this point.
    PaymentDuration.returnUrlTime()
  }

  internal fun returnResult(result: Throwable?) {
    // The callback may be absent; finish runs either way, so returning a result also closes the
    // activity.
    genericResultCallback?.onResult(result)
    finish()
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Integrity check; the process exits when it fails
    if (!ULGuard.check(this)) {
      exitProcess(0)
      finish()
      return
    }
    super.onCreate(savedInstanceState)

    TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    orderId = intent.extras?.getString("order")
    method = intent.extras?.getString("method")
    needAuthCode =
      intent.extras?.getBoolean("needAuthCode", false) ?: false
    authKey =
      intent.extras?.getString(
        "genericAuthKey",
        "authCode"
      ) ?: "authCode"
  }

  override fun onDestroy() {
    super.onDestroy()
    job.cancel()
    TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replacing the intent lets processPayment read deep-link data delivered to the already
    // running activity.
    setIntent(intent)
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    // Uses the same keys as onSaveInstanceState, so order, method and needAuthCode survive
    // recreation.
    orderId = savedInstanceState.getString("order")
    method = savedInstanceState.getString("method")
    needAuthCode = savedInstanceState.getBoolean("needAuthCode", false)
  }

  override fun onResume() {
    super.onResume()
    if (singletonFlag) return
    processPayment()
    singletonFlag = true
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putString("order", orderId)
    outState.putString("method", method)
    outState.putBoolean("needAuthCode", needAuthCode)
    super.onSaveInstanceState(outState)
  }
}
