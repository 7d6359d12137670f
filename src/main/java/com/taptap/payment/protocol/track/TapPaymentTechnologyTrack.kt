/*
 * Times one payment at a time in a single shared map. startWithPaymentMethod clears the map and
 * records the method, provider, order id and start time. The milestone calls then stamp their
 * times in epoch milliseconds. The first end call, whether success, error or an explicit end type,
 * traces the whole map as a "payment_duration" event and empties it.
 */
package com.taptap.payment.protocol.track

/** Technology tracking of the payment flow. */
object TapPaymentTechnologyTrack {
    /**
     * The timings of one payment, from its start with a method to its end, traced once when the
     * payment succeeds, fails or ends early.
     */
    object PaymentDuration {
        private val fields = mutableMapOf<String, Any?>()

        @Synchronized
        private fun mark(name: String) {
            fields[name] = System.currentTimeMillis()
        }

        @Synchronized
        fun startWithPaymentMethod(method: String, provider: String, referenceOrderId: String?) {
            // Clearing first drops any earlier payment that never reached an end call, so its
            // timings are never traced.
            fields.clear()
            fields["method"] = method
            fields["provider"] = provider
            fields["reference_order_id"] = referenceOrderId
            mark("start_time")
        }

        fun createOrderStartTime() = mark("create_order_start_time")

        @Synchronized
        fun setTransactionId(transactionId: String) {
            fields["transaction_id"] = transactionId
        }

        fun openUrlTime() = mark("open_url_time")

        fun returnUrlTime() = mark("return_url_time")

        fun confirmPurchaseRequestTime() = mark("confirm_purchase_request_time")

        fun succeed() = end("success", "")

        fun endType(type: String, message: String) = end(type, message)

        fun error(message: String, throwable: Throwable) = end("error", "$message $throwable")

        @Synchronized
        private fun end(type: String, message: String) {
            // An empty map means no payment is open, either before any start or right after an
            // earlier end, so a second end for the same payment traces nothing.
            if (fields.isEmpty()) return
            mark("end_time")
            fields["end_type"] = type
            fields["end_message"] = message
            // The fields map sits to the right of the plus, so its entries win any key clash; the
            // event is a new map, which survives the clear below.
            PaymentTrackManager.traceTechnology(mapOf("action" to "payment_duration") + fields)
            fields.clear()
        }
    }
}
