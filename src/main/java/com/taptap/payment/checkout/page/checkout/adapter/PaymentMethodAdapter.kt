/*
 * Renders the checkout list in a RecyclerView, mixing PaymentItem rows: a product summary, payment
 * channels, a "view all" entry and an offer line. getItemViewType maps each item's runtime class
 * to a view-type constant. onCreateViewHolder builds the matching holder, and onBindViewHolder
 * casts the item back before binding it. setList replaces the whole list, while
 * notifyPaymentChannelCheck and notifyPrice post single-item changes with a payload, so the
 * payload overload refreshes only the checkbox or the price. Taps on channel and view-all rows go
 * to OnItemClickListener, together with the item and position stored at the last full bind.
 */
package com.taptap.payment.checkout.page.checkout.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.net.entity.OfferEntity
import com.taptap.payment.checkout.net.entity.PaymentItem
import com.taptap.payment.checkout.net.entity.PaymentMethodWrapper
import com.taptap.payment.checkout.net.entity.PaymentViewAllChannelEntity
import com.taptap.payment.checkout.net.entity.ProductEntity
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.protocol.bean.TapTapPriceBean

/**
 * setList clears and refills this same dataList instance rather than replacing it, so a list
 * passed in here is the one that later gets modified.
 */
class PaymentMethodAdapter(
    val dataList: MutableList<PaymentItem> = mutableListOf(),
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Any item subclass not listed maps to -1, which onCreateViewHolder turns into an empty
        // NotSupportedViewHolder.
        return when (dataList[position]) {
            is ProductEntity -> {
                TYPE_PRODUCT_DETAIL
            }

            is PaymentMethodWrapper -> {
                TYPE_PAYMENT_CHANNEL
            }

            is PaymentViewAllChannelEntity -> {
                TYPE_PAYMENT_VIEW_ALL_CHANNEL
            }

            is OfferEntity -> {
                TYPE_PAYMENT_OFFER
            }

            else -> {
                -1
            }
        }
    }

    /**
     * The holder type decides which cast to try; if the item at this position is not the expected
     * class, the safe cast yields null and the holder keeps its previous content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PaymentProductDetailViewHolder) {
            dataList[position].let { it as? ProductEntity }?.let {
                holder.setData(it)
            }
        } else if (holder is PaymentMethodViewHolder) {
            dataList[position].let { it as? PaymentMethodWrapper }?.let {
                // The position given here is the one later click callbacks report, because the
                // holder keeps it until its next full bind.
                holder.setData(it, position)
            }
        } else if (holder is PaymentViewAllChannelViewHolder) {
            dataList[position].let { it as? PaymentViewAllChannelEntity }?.let {
                holder.setData(it, position)
            }
        } else if (holder is PaymentOfferViewHolder) {
            dataList[position].let { it as? OfferEntity }?.let {
                holder.setData(it)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Without payloads the full onBindViewHolder(holder, position) runs; with them only the
        // price or the selection is applied.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only product and channel rows react to a payload; every other holder type ignores a
        // payload bind and keeps its old content.
        if (holder is PaymentProductDetailViewHolder) {
            dataList[position].let { it as? ProductEntity }?.let {
                holder.updatePrice(it)
            }
        } else if (holder is PaymentMethodViewHolder) {
            dataList[position].let { it as? PaymentMethodWrapper }?.let {
                // Only the checkbox state changes here; name, icon and enabled styling stay from
                // the last full bind, and no view-tracking event fires.
                holder.setSelected(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * viewType comes from getItemViewType. Any other value, including -1, gets a blank View, so an
     * unknown item takes up an empty row instead of failing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PRODUCT_DETAIL -> {
                PaymentProductDetailViewHolder(PaymentProductDetailView(parent.context))
            }

            TYPE_PAYMENT_CHANNEL -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.tc_payment_channel_item, parent, false).rootView
                PaymentMethodViewHolder(view)
            }

            TYPE_PAYMENT_VIEW_ALL_CHANNEL -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.tc_payment_view_all_channel, parent, false).rootView
                PaymentViewAllChannelViewHolder(view)
            }

            TYPE_PAYMENT_OFFER -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.tc_payment_offer_detail_item, parent, false).rootView
                PaymentOfferViewHolder(view)
            }

            else -> {
                NotSupportedViewHolder(View(parent.context))
            }
        }
    }

    fun setList(dataList: List<PaymentItem>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The wrapper is sent as the payload, so the payload overload calls setSelected instead of
     * running a full bind; the caller must update the wrapper's selected flag before calling this.
     */
    fun notifyPaymentChannelCheck(position: Int, paymentChannelEntity: PaymentMethodWrapper) {
        notifyItemChanged(
            position,
            paymentChannelEntity
        )
    }

    /**
     * Writes the new price into the first ProductEntity in place and refreshes only its price
     * texts. Example: with discountRate 0, originPrice becomes null and the struck-through price
     * is hidden. With any other rate, such as 20, price.originalPrice is shown struck through next
     * to formatPrice.
     */
    fun notifyPrice(price: TapTapPriceBean) {
        dataList.forEachIndexed { index, paymentItem ->
            if (paymentItem is ProductEntity) {
                paymentItem.formatPrice = price.formatPrice
                paymentItem.originPrice =
                    if (price.discountRate == 0) null else price.originalPrice

                notifyItemChanged(index, paymentItem)
                // only the first product entry is updated
                return
            }
        }
    }

    /**
     * Row-tap callbacks; position is the adapter position captured at the holder's last full bind.
     */
    interface OnItemClickListener {
        fun onPaymentChannelClick(
            view: View,
            paymentMethodWrapper: PaymentMethodWrapper,
            position: Int,
        )

        fun onViewAllPaymentChannelClick(
            view: View,
            paymentViewAllChannelEntity: PaymentViewAllChannelEntity,
            position: Int,
        )
    }

    /**
     * Child views are looked up once per holder and reused across binds. data and position hold
     * the latest bound item so that the click listener set in init can report it.
     */
    inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val channelName = itemView.findViewById<TextView>(R.id.channel_name)
        private val channelIcon = itemView.findViewById<ImageView>(R.id.channel_icon)
        private val channelHint = itemView.findViewById<TextView>(R.id.channel_hint)
        private val over = itemView.findViewById<View>(R.id.over)
        private val checkChannel = itemView.findViewById<View>(R.id.check_channel)
        private var data: PaymentMethodWrapper? = null
        private var position: Int = -1

        init {
            // Taps before the first bind are ignored because data is still null.
            // setUnavailableChannel disables itemView, so taps on inactive channels do not reach
            // this listener.
            itemView.setOnClickListener { view ->
                data?.let {
                    itemClickListener.onPaymentChannelClick(view, it, position)
                }
            }
        }

        /**
         * Both styling helpers set the same properties (text color, hint and over visibility,
         * enabled state, checkbox background). A recycled holder therefore never keeps the look of
         * its other state.
         */
        private fun setAvailableChannel() {
            channelName.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.taptap.payment.protocol.R.color.tc_TapInternational_Color_PrimaryWhite
                )
            )
            channelHint.visibility = View.GONE
            over.visibility = View.GONE
            itemView.isEnabled = true
            checkChannel.background = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.tc_payment_channel_checkbox_bg
            )
        }

        private fun setUnavailableChannel() {
            channelName.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.taptap.payment.protocol.R.color.tc_TapInternational_Color_Black40
                )
            )
            channelHint.visibility = View.GONE
            over.visibility = View.VISIBLE
            itemView.isEnabled = false
            checkChannel.background = ContextCompat.getDrawable(
                itemView.context,
                R.drawable.tc_payment_channel_checkbox_gray
            )
        }

        fun setData(paymentChannelEntity: PaymentMethodWrapper, position: Int) {
            this.data = paymentChannelEntity
            this.position = position
            channelName.text = paymentChannelEntity.paymentMethod.text
            channelIcon.load(paymentChannelEntity.paymentMethod.icon ?: "")
            setSelected(paymentChannelEntity)
            if (paymentChannelEntity.paymentMethod.activated) {
                setAvailableChannel()
            } else {
                setUnavailableChannel()
            }

            // A view event is tracked on every full bind, so rebinding after scrolling or after
            // setList reports it again; payload binds skip this.
            CheckOutBusinessTrack.CheckoutPage.viewPaymentMethod(paymentChannelEntity.paymentMethod.method)
        }

        fun setSelected(paymentChannelEntity: PaymentMethodWrapper) {
            checkChannel.isSelected = paymentChannelEntity.selected
        }
    }

    inner class PaymentProductDetailViewHolder(private val productDetailView: PaymentProductDetailView) :
        RecyclerView.ViewHolder(productDetailView) {

        fun setData(productEntity: ProductEntity) {
            productDetailView.update(productEntity)
        }

        fun updatePrice(productEntity: ProductEntity) {
            productDetailView.updatePrice(productEntity.formatPrice, productEntity.originPrice)
        }
    }

    /**
     * Shows no item data; it only records the item and position for its click callback and tracks
     * a view event under a fixed name.
     */
    inner class PaymentViewAllChannelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private var data: PaymentViewAllChannelEntity? = null
        private var position: Int = -1

        init {
            itemView.setOnClickListener { view ->
                data?.let {
                    itemClickListener.onViewAllPaymentChannelClick(view, it, position)
                }
            }
        }

        fun setData(paymentViewAllChannelEntity: PaymentViewAllChannelEntity, position: Int) {
            this.data = paymentViewAllChannelEntity
            this.position = position

            CheckOutBusinessTrack.CheckoutPage.viewPaymentMethod("view_all_payment_methods")
        }
    }

    inner class PaymentOfferViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun setData(offerEntity: OfferEntity) {
            // Unlike the channel holder, this one looks up its view again on each bind.
            val offerTextView = itemView.findViewById<TextView>(R.id.offer_text)
            val formatStr = itemView.context.getString(R.string.tc_page_payment_offer_detail)
            // Example: an offer of 10 is passed to the string resource's format as "10%".
            offerTextView.text = String.format(formatStr, "${offerEntity.offer}%")
        }
    }

    /**
     * Declared without inner because it needs no adapter state; it backs unknown view types.
     */
    class NotSupportedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * These values only need to be distinct, and getItemViewType and onCreateViewHolder must
         * agree on them.
         */
        const val TYPE_PRODUCT_DETAIL = 0
        const val TYPE_PAYMENT_CHANNEL = 2

        const val TYPE_PAYMENT_VIEW_ALL_CHANNEL = 4

        const val TYPE_PAYMENT_OFFER = 5
    }
}
