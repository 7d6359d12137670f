/*
 * Reports checkout business analytics events, each built as an EventTrackingData and handed to
 * PaymentTrackManager.traceBusiness as a map. The singleton keeps session-level fields (session,
 * order, business type, client and open ids), which setSessionId, setOpenId, paymentStart and
 * paymentLoginSucceedResult fill in. getCtx copies their current values into the context of every
 * event. The nested CheckoutPage, StatusPage and CreateNewPage objects reuse that private context
 * builder and tag their events with a fixed page name. Because the context is read at send time,
 * events sent before paymentStart carry an empty order id and the "DEFAULT" business type.
 */
package com.taptap.payment.checkout.track

import android.text.TextUtils
import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.track.PaymentTrackManager
import org.json.JSONException
import org.json.JSONObject

object CheckOutBusinessTrack {
    private const val TAG = "TapPaymentBusinessTrack"

    /**
     * getCtx reads these values on every event. They stay in this singleton until overwritten, so
     * a later checkout keeps the earlier open id and session id unless they are set again.
     */
    private var referenceOrderId: String = ""
    private var clientId: String = ""
    private var businessType: String = "DEFAULT"
    private var openId: String = ""
    private var sessionId: String = ""

    // Common context attached to every business event
    private fun getCtx( location: String = ""): JSONObject {
        return JSONObject().apply {
            put("session_id", sessionId)
            put("reference_order_id", referenceOrderId)
            put("business_type", businessType)
            if (!TextUtils.isEmpty(clientId)) {
                put("client_id", clientId)
            }
            if (openId.isNotEmpty()) {
                put("open_id", openId)
            }
            if (!TextUtils.isEmpty(location)) {
                put("location", location)
            }
        }
    }

    /**
     * The cancel and failure events carry only the shared context, including any openId stored by
     * an earlier call.
     */
    fun paymentLoginCancelResult() {
        val event = EventTrackingData(
            event = "sdkLoginCancel",
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    fun paymentLoginFailedResult() {
        val event = EventTrackingData(
            event = "sdkLoginFailed",
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    /**
     * The open id is stored before the context is built, so this success event and every later
     * event include open_id.
     */
    fun paymentLoginSucceedResult(openId: String) {
        this.openId = openId
        val event = EventTrackingData(
            event = "sdkLoginSuccess",
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    fun paymentPageLoad() {
        val event = EventTrackingData(
            event = "paymentLoad",
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    /**
     * Overwrites the order id, business type name and client id for all following events. A null
     * client id becomes an empty string, which drops client_id from the context. Session and open
     * ids are left as they were.
     */
    fun paymentStart(referenceOrderId: String, businessType: PaymentBusinessType) {
        this.referenceOrderId = referenceOrderId
        this.businessType = businessType.name
        this.clientId = TapCheckoutStarter.getClientId() ?: ""

        val event = EventTrackingData(
            event = "paymentStart",
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    /**
     * Records a redirect to login with a fixed store_type and the install flag encoded as 1 or 0,
     * passed in the properties slot rather than extra.
     */
    fun paymentToLogin(isInstall: Boolean) {
        val extra = JSONObject().apply {
            put("store_type", "TapTap")
            put("is_has_taptap", if (isInstall) 1 else 0)
        }
        val event = EventTrackingData(
            event = "sdkRedirect",
            properties = extra,
            context = getCtx()
        )
        PaymentTrackManager.traceBusiness(event.toMap())
    }

    /**
     * Unlike paymentLoginSucceedResult, these setters only update the stored value and send no
     * event.
     */
    fun setOpenId(openId: String) {
        this.openId = openId
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }


    /**
     * Events for the payment desk page. Each one reuses the outer getCtx, and only clickBuy and
     * navToCreateNewPage pass a location.
     */
    object CheckoutPage {
        private const val PAGE = "payment_desk_page"

        /**
         * Availability is encoded as 1 or 0. With org.json, putting a null paymentMethod removes
         * the key, so it is then absent from extra.
         */
        fun clickBuy(paymentMethod: String?, available: Boolean) {
            val extra = JSONObject().apply {
                put("payment_method", paymentMethod)
                put("is_available", if (available) 1 else 0)
            }

            val ctx = getCtx("payment_desk_dialog")

            val event = EventTrackingData(
                event = "appButtonClick",
                page = PAGE,
                id = "buy_button",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * The payment method string itself becomes the event id, so each method is reported as a
         * separate click target.
         */
        fun clickPaymentMethod(method: String) {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "click",
                page = PAGE,
                id = method,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * Sends the same extra as CreateNewPage.clickBuy (payment_method add_new_card plus the 1/0
         * flag), but as a click event tagged with this page.
         */
        fun navToCreateNewPage(available: Boolean) {
            val extra = JSONObject().apply {
                put("payment_method", "add_new_card")
                put("is_available", if (available) 1 else 0)
            }
            val ctx = getCtx("payment_desk_dialog")
            val event = EventTrackingData(
                event = "click",
                page = PAGE,
                id = "buy_button",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageTime() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "pageTime",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageView() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "page_view",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun viewDialog() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "view",
                page = PAGE,
                id = "payment_method_list",
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * The method string is used as the event id, matching clickPaymentMethod for impressions.
         */
        fun viewPaymentMethod(method: String) {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "view",
                page = PAGE,
                id = method,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }
    }

    /**
     * Events for the payment status page. Outcome events put their details in the properties slot,
     * while the confirm-dialog events put order_id in extra.
     */
    object StatusPage {
        private const val PAGE = "payment_status_page"

        /**
         * The flag chooses the event name: isSucceed true sends paySuccess and false sends
         * payFailed. error_code is added only when errorCode is neither null nor empty, so
         * paymentResult("card", false, null) sends payFailed with only payment_method in
         * properties.
         */
        fun paymentResult(paymentMethod: String, isSucceed: Boolean, errorCode: String?) {
            val extra = JSONObject().apply {
                put("payment_method", paymentMethod)
                if (!TextUtils.isEmpty(errorCode)) {
                    put("error_code", errorCode)
                }
            }

            val ctx = getCtx()
            val type = if (isSucceed) {
                "paySuccess"
            } else {
                "payFailed"
            }
            val event = EventTrackingData(
                event = type,
                page = PAGE,
                context = ctx,
                properties = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * Uses the same split as paymentResult, giving addCardSuccess or addCardFailed. With the
         * default null errorCode the properties object is sent empty.
         */
        fun addCardResult(isSucceed: Boolean, errorCode: String? = null) {
            val extra = JSONObject().apply {
                if (!TextUtils.isEmpty(errorCode)) {
                    put("error_code", errorCode)
                }
            }
            val ctx = getCtx()
            val type = if (isSucceed) {
                "addCardSuccess"
            } else {
                "addCardFailed"
            }

            val event = EventTrackingData(
                event = type,
                page = PAGE,
                id = "add_card_dialog",
                context = ctx,
                properties = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * The caller's objectType string becomes the event id.
         */
        fun viewState(objectType: String) {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "view",
                page = PAGE,
                id = objectType,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * A null purchaseId leaves order_id out of extra, because putting null removes the key.
         */
        @Throws(JSONException::class)
        fun viewConfirmPaymentDialog(purchaseId: String?) {
            val extra = JSONObject().apply {
                put("order_id", purchaseId)
            }
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "view",
                page = PAGE,
                id = "confirm_payment_dialog",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * Both confirm-dialog button events set location confirm_payment_dialog and differ only in
         * the id, confirm_button or cancel_button.
         */
        fun clickConfirmDialogSureButton(purchaseId: String?) {
            val extra = JSONObject().apply {
                put("order_id", purchaseId)
            }
            val ctx = getCtx("confirm_payment_dialog")
            val event = EventTrackingData(
                event = "click",
                page = PAGE,
                id = "confirm_button",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun clickConfirmDialogCancelButton(purchaseId: String?) {
            val extra = JSONObject().apply {
                put("order_id", purchaseId)
            }
            val ctx = getCtx("confirm_payment_dialog")
            val event = EventTrackingData(
                event = "click",
                page = PAGE,
                id = "cancel_button",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageView() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "page_view",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageTime() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "pageTime",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }
    }


    /**
     * Events for the add-card page. Its clickBuy still sets location payment_desk_dialog in the
     * context.
     */
    object CreateNewPage {
        private const val PAGE = "add_card_page"

        fun clickBuy(available: Boolean) {
            val extra = JSONObject().apply {
                put("payment_method", "add_new_card")
                put("is_available", if (available) 1 else 0)
            }
            val ctx = getCtx("payment_desk_dialog")
            val event = EventTrackingData(
                event = "appButtonClick",
                page = PAGE,
                id = "buy_button",
                context = ctx,
                extra = extra
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        /**
         * Reports the add_card_dialog impression under this page, while StatusPage.addCardResult
         * reports the outcome under the status page.
         */
        fun viewDialog() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "view",
                page = PAGE,
                id = "add_card_dialog",
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageView() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "page_view",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }

        fun pageTime() {
            val ctx = getCtx()
            val event = EventTrackingData(
                event = "pageTime",
                page = PAGE,
                context = ctx
            )
            PaymentTrackManager.traceBusiness(event.toMap())
        }
    }
}
