/*
 * Gathers technology-tracking fields for one payment confirmation and sends them through
 * PaymentTrackManager.traceTechnology. ConfirmPayment keeps one shared field map.
 * confirmOrderStart clears it and stamps the start time, the setters and doubleCheckStart add to
 * it, and succeed, cancel or error sends it together with the ending fields. SessionDuration only
 * holds a method and provider that other code sets and reads.
 */
package com.taptap.payment.checkout.track

import com.taptap.payment.protocol.track.PaymentTrackManager

/** Technology tracking of the checkout. */
object CheckOutTechnologyTrack {
    /** The method and provider that the checkout session paid with. */
    object SessionDuration {
        var method: String? = null
        var provider: String? = null
    }

    /** The confirmation of a payment whose outcome the player is asked about. */
    object ConfirmPayment {
        /**
         * Shared by every confirmation, so each method that touches it is synchronized on
         * ConfirmPayment.
         */
        private val fields = mutableMapOf<String, Any?>()

        @Synchronized
        fun confirmOrderStart() {
            // Clearing drops the previous confirmation's fields, so confirmOrderStart has to run
            // first in each confirmation.
            fields.clear()
            fields["start_time"] = System.currentTimeMillis()
        }

        @Synchronized
        fun setPaymentMethod(method: String, provider: String) {
            fields["method"] = method
            fields["provider"] = provider
        }

        @Synchronized
        fun setTransactionId(transactionId: String) {
            fields["transaction_id"] = transactionId
        }

        @Synchronized
        fun doubleCheckStart() {
            fields["double_check_time"] = System.currentTimeMillis()
        }

        fun succeed() = end("success", true, "", "")

        fun cancel() = end("cancel", false, "", "")

        /**
         * isSucceed is passed through as given, so an error ending can still report succeed as
         * true.
         */
        fun error(isSucceed: Boolean, message: String, code: String) = end("error", isSucceed, message, code)

        @Synchronized
        private fun end(type: String, isSucceed: Boolean, message: String, code: String) {
            // With map plus, the right side wins on equal keys, and end does not clear fields, so
            // a second end without a new start sends the same fields again.
            PaymentTrackManager.traceTechnology(
                mapOf("action" to "confirm_payment", "end_type" to type, "succeed" to isSucceed,
                    "message" to message, "code" to code, "end_time" to System.currentTimeMillis()) + fields
            )
        }
    }
}
