/*
 * Builds an AlertDialog asking the player to confirm a payment, with one callback per button.
 */
package com.taptap.payment.checkout.page.pay.dialog

import android.app.AlertDialog
import android.content.Context
import com.taptap.payment.checkout.R

/** Asks whether the player has paid: "paid" confirms with the server, "cancel" cancels. */
class ConfirmPaymentDialog(
    private val context: Context,
    private val onSure: () -> Unit,
    private val onCancel: () -> Unit,
) {
    fun show() {
        // Not cancelable, so back or a tap outside does not dismiss it without a button being
        // chosen.
        AlertDialog.Builder(context)
            .setMessage(R.string.tc_confirm_payment_message)
            .setCancelable(false)
            .setPositiveButton(R.string.tc_confirm_payment_sure) { _, _ -> onSure() }
            .setNegativeButton(R.string.tc_confirm_payment_cancel) { _, _ -> onCancel() }
            .show()
    }
}
