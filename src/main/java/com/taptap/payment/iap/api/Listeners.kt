/*
 * Callbacks of TapTapIAP's three asynchronous calls, run on its main-thread scope. When the code
 * is ERROR, the product list or purchase is null.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

interface ProductDetailsResponseListener {
    /** The products found, and the ids that were not. */
    fun onProductDetailsResponse(result: TapPaymentResult, productDetails: List<ProductDetails>?, unavailableIds: List<String>?)
}

interface PurchaseUpdatedListener {
    fun onPurchaseUpdated(result: TapPaymentResult, purchase: Purchase?)
}

interface FinishPurchaseResponseListener {
    fun onFinishPurchaseResponse(result: TapPaymentResult, purchase: Purchase?)
}
