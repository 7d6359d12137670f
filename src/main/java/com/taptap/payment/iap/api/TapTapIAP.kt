/*
 * Runs in-app purchase calls on a main-thread coroutine scope and reports each one through its
 * listener. Product queries split the requested ids into found products and unavailable ids. The
 * billing flow creates an order, opens TapCheckoutActivity for it, waits until the checkout calls
 * back, then reads the order back from the server to decide OK or USER_CANCELED. Finishing a
 * purchase sends its id and token and returns the updated purchase.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.page.TapCheckoutActivity
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.iap.net.IAPNet
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** TapTap in-app purchase: products, the billing flow through the checkout, and finishing. */
class TapTapIAP private constructor() {
    /**
     * Dispatchers.Main makes listeners run on the main thread. SupervisorJob keeps one failed
     * launch from cancelling the others. Nothing here cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    class Builder {
        fun build() = TapTapIAP()
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val ids = params.productList.map { it.productId }
        scope.launch {
            IAPNet.Products.query(ids.toTypedArray(), TapCheckoutStarter.getClientId()).fold({ bean ->
                val found = bean.list
                listener.onProductDetailsResponse(TapPaymentResult(TapPaymentResponseCode.OK), found,
                    ids.filter { id -> found.none { it.productId == id } })
            }, {
                // On failure every requested id is reported as unavailable.
                listener.onProductDetailsResponse(
                    TapPaymentResult(TapPaymentResponseCode.ERROR, it.message.orEmpty()), null, ids)
            })
        }
    }

    /**
     * Creates the order, opens the checkout for it and, when the checkout closes, reports the
     * order as the server has it: paid, or cancelled when the player left without paying.
     */
    fun launchBillingFlow(
        activity: Activity, params: BillingFlowParams, listener: PurchaseUpdatedListener
    ): TapPaymentResult {
        // Checked before launching, so a missing product is reported only through the return value
        // and the listener is not called.
        val product = params.productDetailsParams?.productDetails
            ?: return TapPaymentResult(TapPaymentResponseCode.ITEM_UNAVAILABLE, "no product")
        scope.launch {
            val request = CreateOrderRequestBean(product.productId, params.obfuscatedAccountId)
            val order = IAPNet.Orders.create(request).getOrElse {
                listener.onPurchaseUpdated(TapPaymentResult(TapPaymentResponseCode.ERROR, it.message.orEmpty()), null)
                return@launch
            }
            // Suspends the coroutine until the checkout's close callback fires; until then the
            // listener hears nothing.
            val closed = CompletableDeferred<Unit>()
            TapCheckoutActivity.start(activity, TapTapCheckOutParams(order.transactionId, order.orderId, null)) {
                closed.complete(Unit)
            }
            closed.await()
            // The order's state comes from the server, not from the checkout, so a player who paid
            // and then closed the page still gets OK.
            IAPNet.Orders.get(order.orderId).fold({
                val purchase = Purchase(it)
                // purchaseState is 1 only for PAID or FINISHED; PENDING, CLOSED or any other
                // status is reported as USER_CANCELED.
                val code = if (purchase.purchaseState == 1) TapPaymentResponseCode.OK
                else TapPaymentResponseCode.USER_CANCELED
                listener.onPurchaseUpdated(TapPaymentResult(code), purchase)
            }, {
                listener.onPurchaseUpdated(TapPaymentResult(TapPaymentResponseCode.ERROR, it.message.orEmpty()), null)
            })
        }
        // OK here only means the flow started; the outcome arrives later through the listener.
        return TapPaymentResult(TapPaymentResponseCode.OK, "checkout opened")
    }

    fun finishPurchaseAsync(params: FinishPurchaseParams, listener: FinishPurchaseResponseListener) {
        scope.launch {
            // On success the listener gets the finished purchase built from the server's answer.
            IAPNet.Orders.finish(params.id, params.purchaseToken).fold({
                listener.onFinishPurchaseResponse(TapPaymentResult(TapPaymentResponseCode.OK), Purchase(it))
            }, {
                listener.onFinishPurchaseResponse(
                    TapPaymentResult(TapPaymentResponseCode.ERROR, it.message.orEmpty()), null)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
