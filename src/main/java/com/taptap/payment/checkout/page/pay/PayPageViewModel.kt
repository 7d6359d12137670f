/*
 * Runs one checkout payment attempt for the pay page and publishes each status change. `pay`
 * starts the payment through `TapTapPayment` with a listener. `confirm` checks an existing
 * transaction through `ConfirmPaymentManager`. Both paths end in the two handle helpers, which
 * store the status in `savePurchaseStatus` and emit it on `purchaseStateChangeEvent`.
 * `startCountDown` separately sets `delayFinish` after a delay, and `Factory` passes the checkout
 * params into the constructor.
 */
package com.taptap.payment.checkout.page.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.OtherException
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

internal class PayPageViewModel(private val checkOutParams: TapTapCheckOutParams?) : ViewModel() {
    private val confirmPaymentManager = ConfirmPaymentManager()
    /**
     * Holds the last status set by any path, and `pay` reads it as a guard. This class never
     * resets it to `Init`, so `pay` works at most once per instance.
     */
    var savePurchaseStatus: PurchaseStatusEnum = PurchaseStatusEnum.Init
    var delayFinish = MutableStateFlow(false)
    /**
     * `tryEmit` never suspends here. With one extra buffer slot and `DROP_OLDEST`, a slow
     * collector keeps the newest status and may miss earlier ones. With no replay, a status
     * emitted while nobody collects is lost, so `savePurchaseStatus` is the place to read the
     * current state.
     */
    var purchaseStateChangeEvent = MutableSharedFlow<PurchaseStatusEnum>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Any throwable that is not a `PaymentException`, such as an `IOException`, is reported as an
     * `OtherException` with `NETWORK_ERROR`. A null message becomes an empty string.
     */
    private fun handleFailedStatus(error: Throwable, paymentMethod: PaymentMethodBean?) {
        val exception = if (error is PaymentException) {
            error
        } else {
            OtherException(ErrorCode.NETWORK_ERROR, error.message ?: "")
        }
        val status = PurchaseStatusEnum.PurchaseError(
            error = exception,
            selectedPaymentMethod = paymentMethod
        )
        savePurchaseStatus = status
        purchaseStateChangeEvent.tryEmit(status)
    }

    private fun handleSucceedStatus(
        tapTapTransaction: TapTapTransaction,
        paymentMethod: PaymentMethodBean
    ) {
        val status = PurchaseStatusEnum.PurchaseSucceed(
            transaction = tapTapTransaction,
            selectedPaymentMethod = paymentMethod
        )
        savePurchaseStatus = status
        purchaseStateChangeEvent.tryEmit(status)
    }

    /**
     * Unlike `pay`, this does not check `savePurchaseStatus`, so it can report a result after any
     * earlier status. A null transaction fails at once without launching a coroutine.
     */
    fun confirm(
        context: Context,
        transaction: TapTapTransaction?,
        paymentMethod: PaymentMethodBean
    ) {
        if (transaction == null) {
            handleFailedStatus(
                error = PaymentException(ErrorCode.PAYMENT_FAILED, "Transaction is empty"),
                paymentMethod = paymentMethod
            )
            return
        }
        viewModelScope.launch {
            val confirmResult = confirmPaymentManager.confirmPaid(
                context,
                ConfirmPaymentManager.Params(
                    transaction.referenceOrderId,
                    paymentMethod,
                    transaction.transactionId,
                    checkOutParams?.merchantId
                )
            )
            // Only one of `onFailure` and `onSuccess` runs for a given `Result`, so exactly one
            // status is emitted per confirmation.
            confirmResult.onFailure {
                handleFailedStatus(
                    error = it,
                    paymentMethod = paymentMethod
                )
            }
            confirmResult.onSuccess {
                // A successful call that returns false still counts as a failed purchase, with its
                // own message.
                if (it) {
                    handleSucceedStatus(
                        tapTapTransaction = transaction,
                        paymentMethod = paymentMethod
                    )
                } else {
                    handleFailedStatus(
                        error = PaymentException(ErrorCode.PAYMENT_FAILED, "Confirm payment failed"),
                        paymentMethod = paymentMethod
                    )
                }
            }
        }

    }

    fun pay(activity: Activity, paymentMethod: PaymentMethodBean?) {
        // Ignores calls once processing, success or error has been recorded. This blocks repeat
        // taps from starting a second payment.
        if (savePurchaseStatus !is PurchaseStatusEnum.Init) {
            return
        }
        // A missing or empty method is reported as an error, and the saved status leaves `Init`.
        // Because of that, later `pay` calls on this instance return at the guard above.
        if (paymentMethod == null || TextUtils.isEmpty(paymentMethod.method)) {
            savePurchaseStatus = PurchaseStatusEnum.PurchaseError(
                error = PaymentException(ErrorCode.PAYMENT_FAILED, "Payment method is empty"),
                selectedPaymentMethod = paymentMethod
            )
            purchaseStateChangeEvent.tryEmit(
                savePurchaseStatus
            )
            return
        }
        viewModelScope.launch(Dispatchers.Main) {
            // Sets the tracking method and provider before the payment begins.
            CheckOutTechnologyTrack.SessionDuration.apply {
                method = paymentMethod.method
                provider = paymentMethod.provider
            }
            val purchaseStatus = PurchaseStatusEnum.PurchaseProcessing
            savePurchaseStatus = purchaseStatus
            purchaseStateChangeEvent.tryEmit(purchaseStatus)
            val listener = object : TapTapPayListener {
                override fun onSucceed(
                    billingProviderTransaction: String,
                    referenceOrderId: String?
                ) {
                    // The result transaction combines the provider's transaction with the ids from
                    // the checkout params. A missing id becomes an empty string, and the
                    // `referenceOrderId` passed to `onSucceed` is not used.
                    handleSucceedStatus(
                        tapTapTransaction = TapTapTransaction(
                            billingProviderTransaction,
                            checkOutParams?.transactionId ?: "",
                            checkOutParams?.referenceOrderId ?: ""
                        ),
                        paymentMethod = paymentMethod
                    )
                }

                override fun onFailed(throwable: Throwable) {
                    handleFailedStatus(
                        error = throwable,
                        paymentMethod = paymentMethod
                    )
                }

            }
            TapTapPayment.pay(
                activity, TapTapQueryInfoRequestBean(
                    checkOutParams?.transactionId ?: "",
                    paymentMethod.method,
                    paymentMethod.type,
                    paymentMethod.methodHash,
                    paymentMethod.stripeNewCardParams
                ), listener
            )

        }
    }

    /**
     * `count` is in milliseconds. For example, `startCountDown(3000)` sets `delayFinish` to true
     * about three seconds later. The wait is cancelled if the ViewModel is cleared first, and each
     * call starts its own timer.
     */
    fun startCountDown(count: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(count)
            delayFinish.value = true
        }
    }

    class Factory(private val checkOutParams: TapTapCheckOutParams?) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * The cast is unchecked because every requested class receives a `PayPageViewModel`.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayPageViewModel(checkOutParams) as T
        }
    }
}
