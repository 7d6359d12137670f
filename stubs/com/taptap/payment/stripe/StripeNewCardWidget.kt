/*
 * Stand-in for the card-payment (Stripe) module's new-card form (outside code, a card billing
 * service that is not served): plain fields for card number, expiry (MM/YY) and CVC. A card is
 * valid when its number has 13 to 19 digits and passes the Luhn check, its expiry month has not
 * passed and its CVC has 3 or 4 digits.
 */
package com.taptap.payment.stripe

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import com.taptap.payment.protocol.INewCreditCardWidget
import java.time.YearMonth
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StripeNewCardWidget : INewCreditCardWidget {
    private var number: EditText? = null
    private var expiry: EditText? = null
    private var cvc: EditText? = null
    private var validCallback: ((Boolean) -> Unit)? = null

    override fun getView(context: Context): Any = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        number = field(context, "卡号", InputType.TYPE_CLASS_NUMBER)
        expiry = field(context, "有效期 MM/YY", InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
        cvc = field(context, "CVC", InputType.TYPE_CLASS_NUMBER)
        listOf(number, expiry, cvc).forEach { addView(it) }
    }

    private fun field(context: Context, hint: String, type: Int) = EditText(context).apply {
        this.hint = hint
        inputType = type
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validCallback?.invoke(validateAllFields())
            }
        })
    }

    private fun digits(field: EditText?) = field?.text?.toString().orEmpty().replace(" ", "")

    /** The expiry month, or null when the field does not read as MM/YY. */
    private fun expiryMonth(): YearMonth? {
        val parts = expiry?.text?.toString().orEmpty().trim().split("/")
        val month = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val year = parts.getOrNull(1)?.takeIf { it.length == 2 }?.toIntOrNull() ?: return null
        return if (parts.size == 2 && month in 1..12) YearMonth.of(2000 + year, month) else null
    }

    private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0

    override fun validateAllFields(): Boolean {
        val card = digits(number)
        val month = expiryMonth()
        return card.length in 13..19 && card.all { it.isDigit() } && luhn(card)
            && month != null && !month.isBefore(YearMonth.now())
            && digits(cvc).length in 3..4 && digits(cvc).all { it.isDigit() }
    }

    override fun getCreditCardParams(): JsonElement? {
        val month = expiryMonth() ?: return null
        return buildJsonObject {
            put("number", digits(number))
            put("exp_month", month.monthValue)
            put("exp_year", month.year)
            put("cvc", digits(cvc))
        }
    }

    override fun setCardValidCallback(callback: (Boolean) -> Unit) {
        validCallback = callback
    }
}
