/*
 * Builders for the parameters of TapTapIAP's calls. Each class has a private constructor, so
 * callers get one only through newBuilder() and Builder.build(). build() checks nothing. An unset
 * string is sent as an empty string, unset product details stay null, and an unset product list is
 * empty.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(id: String) = apply { productId = id }
            fun setProductType(type: String) = apply { productType = type }
            /**
             * A product built without an id is still queried, with productId "", and is then
             * reported as unavailable.
             */
            fun build() = Product(productId, productType)
        }

        companion object {
            /**
             * JvmStatic lets Java callers write Product.newBuilder() without naming the companion.
             */
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList: List<Product> = emptyList()
        /**
         * Keeps a reference to the list it is given, so later changes to a mutable list show up in
         * the built params.
         */
        fun setProductList(list: List<Product>) = apply { productList = list }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/**
 * A null productDetailsParams, or one with no productDetails, makes launchBillingFlow return
 * ITEM_UNAVAILABLE right away.
 */
class BillingFlowParams private constructor(val productDetailsParams: ProductDetailsParams?, val obfuscatedAccountId: String?) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        class Builder {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(details: ProductDetails) = apply { productDetails = details }
            fun build() = ProductDetailsParams(productDetails)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productDetailsParams: ProductDetailsParams? = null
        private var accountId: String? = null
        fun setProductDetailsParams(params: ProductDetailsParams) = apply { productDetailsParams = params }
        /**
         * Null is accepted and passed on as the order's account id.
         */
        fun setObfuscatedAccountId(id: String?) = apply { accountId = id }
        fun build() = BillingFlowParams(productDetailsParams, accountId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/**
 * id and purchaseToken go unchanged to IAPNet.Orders.finish.
 */
class FinishPurchaseParams private constructor(val id: String, val purchaseToken: String) {
    class Builder {
        private var id = ""
        private var purchaseToken = ""
        fun setId(id: String) = apply { this.id = id }
        fun setPurchaseToken(token: String) = apply { purchaseToken = token }
        fun build() = FinishPurchaseParams(id, purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
