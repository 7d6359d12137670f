/*
 * Starts payment with the method from its arguments and shows how the purchase stands.
 * PayPageViewModel holds the current status and emits changes, which set the status text and show
 * the confirm button for errors other than a cancelled payment; confirm passes the transaction and
 * method to the ViewModel, and close finishes the whole checkout activity.
 */
package com.taptap.payment.checkout.page.result

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.page.base.BaseFragment
import com.taptap.payment.checkout.page.pay.PayPageViewModel
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Pays with the chosen method and shows the outcome; an unconfirmed payment can be confirmed. */
internal class PurchaseResultPage : BaseFragment(R.layout.tc_page_purchase_result) {
    private val checkOutParams by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<TapTapCheckOutParams>("checkout_params")
    }
    private val paymentMethod by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<PaymentMethodBean>("payment_method")
    }
    private var scope: CoroutineScope? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this, PayPageViewModel.Factory(checkOutParams)).get(PayPageViewModel::class.java)
        val status = view.findViewById<TextView>(R.id.result_status)
        val confirm = view.findViewById<View>(R.id.result_confirm)
        confirm.setOnClickListener {
            // Without a method in the arguments the button does nothing.
            val method = paymentMethod ?: return@setOnClickListener
            // The transaction is rebuilt from the checkout params, with an empty id when they are
            // missing.
            viewModel.confirm(requireContext(), TapTapTransaction(null, checkOutParams?.transactionId ?: "",
                checkOutParams?.referenceOrderId), method)
        }
        view.findViewById<View>(R.id.result_close).setOnClickListener { requireActivity().finish() }
        fun show(state: PurchaseStatusEnum) {
            status.text = when (state) {
                is PurchaseStatusEnum.PurchaseSucceed -> getString(R.string.tc_purchase_succeed)
                is PurchaseStatusEnum.PurchaseError -> getString(R.string.tc_purchase_failed, state.error.message.orEmpty())
                else -> getString(R.string.tc_purchase_processing)
            }
            // Confirm shows only for errors whose code is not PAYMENT_CANCEL; success and
            // processing hide it.
            confirm.visibility = if (state is PurchaseStatusEnum.PurchaseError && state.error.code != ErrorCode.PAYMENT_CANCEL)
                View.VISIBLE else View.GONE
        }
        // The saved status is shown first, so a recreated view has text before any new event
        // arrives.
        show(viewModel.savePurchaseStatus)
        scope = MainScope().also {
            // UNDISPATCHED starts collecting at once, so the collector is in place before pay is
            // called below.
            it.launch(start = CoroutineStart.UNDISPATCHED) { viewModel.purchaseStateChangeEvent.collect { state -> show(state) } }
        }
        // pay is called on every view creation, including a view recreated after a configuration
        // change.
        viewModel.pay(requireActivity(), paymentMethod)
    }

    override fun onDestroyView() {
        scope?.cancel()
        super.onDestroyView()
    }
}
