package com.taptap.payment.checkout.initializer

/** Starts the checkout module with the game's TapTap client id. */
object TapCheckoutStarter {
    private var clientId: String? = null

    fun init(clientId: String) {
        this.clientId = clientId
    }

    fun getClientId(): String? = clientId
}
