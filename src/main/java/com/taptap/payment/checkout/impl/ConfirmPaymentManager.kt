/*
 * Asks the user in a dialog to confirm a transaction, then has TapTapPayment confirm or cancel it
 * and hands the outcome back through a CompletableDeferred. confirmPaid records tracking data,
 * rejects an empty transaction id, passes a fresh deferred to retryConfirmPurchase and suspends on
 * it. The dialog's two button callbacks launch their payment calls on one shared IO scope. Each
 * button path, and a failure to show the dialog, ends by completing the deferred with a Result.
 */
package com.taptap.payment.checkout.impl

import android.content.Context
import android.text.TextUtils
import com.taptap.payment.checkout.page.pay.dialog.ConfirmPaymentDialog
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Asks the user to confirm a paid transaction in a dialog, then confirms or cancels it.
 */
class ConfirmPaymentManager {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later confirm or cancel
     * launches still run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    data class Params(
        val orderId: String?,
        val method: PaymentMethodBean?,
        val transactionId: String?,
        val merchantId: String?
    )

    /**
     * Runs after a confirm attempt fails: it cancels the transaction, then fails the deferred with
     * PAYMENT_FAILED if the cancel call throws, or PAYMENT_DOUBLE_CONFIRM_ERROR otherwise.
     */
    internal fun confirmError(
        params: Params,
        deferred: CompletableDeferred<Result<Boolean>>,
        message: String
    ) {
        scope.launch {
            // runCatching only catches a thrown exception; any value returned by cancelTransaction
            // goes to onSuccess.
            kotlin.runCatching {
                TapTapPayment.cancelTransaction(
                    params.merchantId,
                    params.transactionId,
                    params.orderId
                )
            }.onFailure {
                CheckOutTechnologyTrack.ConfirmPayment.error(
                    false,
                    message,
                    ErrorCode.PAYMENT_FAILED.toString()
                )
                deferred.complete(
                    Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, message))
                )
            }.onSuccess {
                CheckOutTechnologyTrack.ConfirmPayment.error(
                    false,
                    message,
                    ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                )
                // confirm fail, return confirm dialog error result
                deferred.complete(
                    Result.failure(
                        PaymentException(ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR, message)
                    )
                )
            }
        }
    }

    private fun retryConfirmPurchase(
        context: Context,
        params: Params,
        deferred: CompletableDeferred<Result<Boolean>>
    ) {
        CheckOutTechnologyTrack.ConfirmPayment.doubleCheckStart()
        // Only building and showing the dialog, plus the view track, run inside runCatching; the
        // button callbacks run later, outside it.
        val runResult = runCatching {
            ConfirmPaymentDialog(context, {
                CheckOutBusinessTrack.StatusPage.clickConfirmDialogSureButton(params.transactionId)
                // The confirm call runs in the shared scope rather than in the dialog callback
                // itself.
                scope.launch {
                    TapTapPayment.confirmTransaction(
                        params.merchantId, params.transactionId, params.orderId
                    ).onSuccess {
                        // The deferred is completed before success is tracked; a
                        // CompletableDeferred keeps only its first completion.
                        deferred.complete(Result.success(it))
                        CheckOutTechnologyTrack.ConfirmPayment.succeed()
                    }.onFailure {
                        confirmError(params, deferred, it.message ?: "confirm order failed, confirm error")
                    }
                }
            }, {
                CheckOutBusinessTrack.StatusPage.clickConfirmDialogCancelButton(params.transactionId)
                CheckOutTechnologyTrack.ConfirmPayment.cancel()
                // The caller gets a failure either way: PAYMENT_CANCEL when the cancel succeeds,
                // PAYMENT_FAILED when it fails.
                scope.launch {
                    TapTapPayment.cancelTransaction(
                        params.merchantId, params.transactionId, params.orderId
                    ).onFailure {
                        deferred.complete(
                            Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "cancel order failed"))
                        )
                    }.onSuccess {
                        deferred.complete(
                            Result.failure(PaymentException(
                                ErrorCode.PAYMENT_CANCEL, "confirm order failed, user cancel"
                            ))
                        )
                    }
                }
            }).show()
            CheckOutBusinessTrack.StatusPage.viewConfirmPaymentDialog(params.transactionId)
        }
        // A dialog that cannot be shown goes through the same cancel-then-fail path as a failed
        // confirm.
        runResult.onFailure {
            confirmError(params, deferred, "confirm order failed, dialog show error")
        }
    }

    suspend fun confirmPaid(context: Context, params: Params): Result<Boolean> {
        CheckOutTechnologyTrack.ConfirmPayment.run {
            confirmOrderStart()
            // A null method bean, method or provider is recorded as an empty string.
            setPaymentMethod(params.method?.method ?: "", params.method?.provider ?: "")
            setTransactionId(params.transactionId ?: "")
        }
        val deferred: CompletableDeferred<Result<Boolean>> = CompletableDeferred()
        // TextUtils.isEmpty is true for both null and "", so either returns a failure at once; no
        // dialog is shown and the deferred is never used.
        if (TextUtils.isEmpty(params.transactionId)) {
            return Result.failure(
                PaymentException(ErrorCode.PAYMENT_FAILED, "confirm order failed, purchaseId is empty")
            )
        }

        retryConfirmPurchase(context, params, deferred)
        // Suspends until a button callback or confirmError completes the deferred.
        return deferred.await()
    }
}
