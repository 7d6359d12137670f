/*
 * Shows the product and payment methods of one transaction and starts payment with the selected
 * method. The ViewModel's pageState flow drives the loading widget and the adapter's list; clicks
 * move the selection or expand the hidden methods, and pay goes to the new-card page for card
 * payments and to the result page otherwise, passing the checkout params on.
 */
package com.taptap.payment.checkout.page.checkout

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.page.base.BaseFragment
import com.taptap.payment.checkout.page.checkout.adapter.PaymentMethodAdapter
import com.taptap.payment.checkout.page.widget.LoadingWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The product and the payment methods of the transaction; pays with the selected one. */
internal class CheckOutPage : BaseFragment(R.layout.tc_page_checkout), PaymentMethodAdapter.OnItemClickListener {
    private val checkOutParams by lazy(LazyThreadSafetyMode.NONE) {
        // The key matches TapCheckoutActivity.ARG_CHECKOUT_PARAMS, since the activity's extras
        // become this start page's arguments.
        arguments?.getParcelable<TapTapCheckOutParams>("checkout_params")
    }
    private val adapter = PaymentMethodAdapter(itemClickListener = this)
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The factory receives the params; scoped to this fragment, the ViewModel outlives the
        // view while the page sits on the back stack.
        ViewModelProvider(this, CheckOutPageViewModel.Factory(checkOutParams)).get(CheckOutPageViewModel::class.java)
    }
    private var scope: CoroutineScope? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loading = view.findViewById<LoadingWidget>(R.id.checkout_loading)
        view.findViewById<RecyclerView>(R.id.payment_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        loading.setRetryListener { viewModel.checkOut() }
        view.findViewById<View>(R.id.checkout_pay).setOnClickListener { pay() }
        // One scope per view: created here and cancelled in onDestroyView, so collecting stops
        // with the view.
        scope = MainScope().also {
            it.launch {
                viewModel.pageState.collect { state ->
                    when (state) {
                        is CheckOutPageViewModel.UIState.Loading -> loading.switchState(LoadingWidget.PageState.Loading)
                        is CheckOutPageViewModel.UIState.Failed -> loading.switchState(LoadingWidget.PageState.Failed)
                        is CheckOutPageViewModel.UIState.Success -> {
                            adapter.setList(state.data)
                            loading.switchState(LoadingWidget.PageState.Completed)
                        }
                    }
                }
            }
        }
        // Otherwise no request is made and the page shows what pageState delivers.
        if (viewModel.savedRestoreData.isEmpty()) viewModel.checkOut()
    }

    override fun onDestroyView() {
        scope?.cancel()
        super.onDestroyView()
    }

    private fun pay() {
        // Nothing happens when no method is selected, as when none in the list was active.
        val method = adapter.dataList.filterIsInstance<PaymentMethodWrapper>().firstOrNull { it.selected }?.paymentMethod ?: return
        // A card method goes through the new-card page first, which also gets the product card and
        // this page's height; any other method goes straight to the result page.
        if (method.provider == CARD_PROVIDER) {
            findNavController().navigate(R.id.checkOutToNewCardPage, bundleOf(
                "product_detail" to adapter.dataList.filterIsInstance<ProductEntity>().firstOrNull(),
                "layout_height" to requireView().height,
                "payment_method" to method,
                "checkout_params" to checkOutParams,
            ))
        } else {
            findNavController().navigate(R.id.checkOutToPurchaseResultPage, bundleOf(
                "checkout_params" to checkOutParams,
                "payment_method" to method,
            ))
        }
    }

    override fun onPaymentChannelClick(view: View, paymentMethodWrapper: PaymentMethodWrapper, position: Int) {
        // Makes the clicked method the only selected one and refreshes only rows whose state
        // changed: with A selected and B clicked, A and B are notified and the rest untouched.
        adapter.dataList.forEachIndexed { index, item ->
            if (item is PaymentMethodWrapper && item.selected != (item === paymentMethodWrapper)) {
                item.selected = item === paymentMethodWrapper
                adapter.notifyPaymentChannelCheck(index, item)
            }
        }
    }

    override fun onViewAllPaymentChannelClick(view: View, paymentViewAllChannelEntity: PaymentViewAllChannelEntity, position: Int) {
        val items = adapter.dataList.toMutableList()
        // The view-all row is replaced in place by its hidden methods: product, three methods and
        // view-all (5 rows) with two hidden become 6 rows.
        items.removeAt(position)
        items.addAll(position, paymentViewAllChannelEntity.hiddenMethods)
        adapter.setList(items)
        // The shown list comes back with the page's view after the new-card page closes.
        viewModel.pageState.value = CheckOutPageViewModel.UIState.Success(items)
    }

    private companion object {
        /** Card payments take their card on the new-card page first. */
        const val CARD_PROVIDER = "stripe"
    }
}
