/*
 * Shows a page where the user enters a new credit card, then sends the card details on to the
 * purchase result page. The product detail, layout height, payment method and checkout params all
 * come from the fragment arguments and are read lazily. In onViewCreated, an injected card-input
 * widget is added to the content layout, tracking events fire and the product detail is shown or
 * hidden. A pay click checks the widget, writes the card params onto the payment method and
 * navigates with that method. The widget's validity callback turns the pay button on or off.
 */
package com.taptap.payment.checkout.page.newcard

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.page.base.BaseFragment
import com.taptap.payment.checkout.page.checkout.adapter.PaymentProductDetailView
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.utils.DensityUtils
import com.taptap.payment.protocol.INewCreditCardWidget
import com.taptap.payment.protocol.IStripeCapacity
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.sdk.kit.internal.utils.getDip
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

class CreateNewCardPage : BaseFragment(R.layout.tc_page_create_new_card) {
    /**
     * Null when no IStripeCapacity is injected; then no card widget is added, and pay navigates
     * without checking anything or setting card params.
     */
    private val stripeCapacity: IStripeCapacity? by ServiceManagerComponent.injectOrNull<IStripeCapacity>()

    private val productDetails by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<ProductEntity>(
            "product_detail"
        )
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the 200dp fallback applies only when the
     * arguments bundle itself is null.
     */
    private val layoutHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(
            "layout_height"
        ) ?: DensityUtils.dpToPx(200f).toInt()
    }

    private val paymentMethod by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<PaymentMethodBean>(
            "payment_method"
        )
    }

    private val checkOutParams by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<TapTapCheckOutParams>(
            "checkout_params"
        )
    }

    private var closeView: ImageView? = null
    private var productDetailView: PaymentProductDetailView? = null

    private var createNewCardView: INewCreditCardWidget? = null
    private var payView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // In portrait the page uses the passed height, for example 200dp converted to pixels by
        // default; in landscape it fills the parent.
        if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.layoutParams?.height = layoutHeight
        } else {
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        return view
    }

    override fun onDestroyView() {
        // Page time is tracked before the base class tears down the view.
        CheckOutBusinessTrack.CreateNewPage.pageTime()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeView = view.findViewById(R.id.close)
        productDetailView = view.findViewById(R.id.product_detail)
        payView = view.findViewById(R.id.pay)
        stripeCapacity?.getNewCreditCardWidget()?.let {
            createNewCardView = it
            // Place the card input widget below the card info header
            val widgetView = it.getView(requireContext()) as? View
            // If the widget's view is not a View, nothing is added to the layout, but
            // createNewCardView is still kept for validation and callbacks.
            widgetView?.apply {
                id = R.id.tc_create_new_card_view
                background = ResourcesCompat.getDrawable(
                    this.resources,
                    R.drawable.tc_payment_stripe_create_card_bg,
                    null
                )
                // The widget spans the full width minus a 16dp margin on each side, and its height
                // wraps its content.
                val widgetParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = 16.getDip
                    marginEnd = 16.getDip
                }
                // The padding is 12dp at the sides and 24dp at the bottom, with none at the top.
                setPadding(12.getDip, 0, 12.getDip, 24.getDip)
                widgetParams.topToBottom = R.id.add_card_info_bg
                view.findViewById<ConstraintLayout>(R.id.content).addView(this, widgetParams)
            }
        }

        CheckOutBusinessTrack.CreateNewPage.apply {
            this.pageView()
            viewDialog()
        }

        // Without product details the detail section is hidden rather than left empty.
        if (productDetails == null) {
            productDetailView?.visibility = View.GONE
        } else {
            productDetailView?.visibility = View.VISIBLE
            productDetails?.let {
                productDetailView?.update(it)
            }
        }
        closeView?.setOnClickListener {
            // Closing pops this page off the navigation stack without changing the payment method.
            findNavController().navigateUp()
        }
        payView?.setOnClickListener {
            createNewCardView?.let {
                if (it.validateAllFields()) {
                    // The card params are stored on the same paymentMethod object that goes into
                    // the navigation bundle below. An invalid card stays on this page.
                    paymentMethod?.let { method ->
                        method.stripeNewCardParams = it.getCreditCardParams()
                        // A successful buy click is tracked only when a payment method was passed
                        // in.
                        CheckOutBusinessTrack.CreateNewPage.clickBuy(true)
                    }
                } else {
                    CheckOutBusinessTrack.CreateNewPage.clickBuy(false)
                    return@setOnClickListener
                }
            }
            // The keys match the argument keys this page reads, so the result page gets the same
            // params and the payment method with any card params added.
            findNavController().navigate(
                R.id.newCardToPurchaseResultPage,
                bundleOf(
                    "checkout_params" to checkOutParams,
                    "payment_method" to paymentMethod,
                )
            )
        }

        // Valid input gives full opacity and an enabled button; invalid input gives half opacity
        // and a disabled button. Until the first callback arrives, the button keeps its layout
        // state.
        createNewCardView?.setCardValidCallback { isValid ->
            payView?.let {
                it.alpha = if (isValid) 1f else 0.5f
                it.isEnabled = isValid
            }
        }
    }
}
