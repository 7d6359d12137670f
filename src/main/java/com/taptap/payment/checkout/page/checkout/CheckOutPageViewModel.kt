/*
 * Loads the checkout payment options in the background and exposes them as a Loading, Success or
 * Failed page state. checkOut sets Loading, then calls CheckOutNet.checkout with the params the
 * factory supplied. On success it stores the response's region id, converts the response into
 * PaymentItem entries and copies them into savedRestoreData before publishing Success.
 * isSelectedSameRegion compares a caller's region id with the one stored by the last successful
 * checkout.
 */
package com.taptap.payment.checkout.page.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.CheckOutNet
import com.taptap.payment.checkout.net.bean.CheckoutBean
import com.taptap.payment.checkout.net.convert.PaymentCheckOutResponseConvert
import com.taptap.payment.checkout.net.entity.PaymentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CheckOutPageViewModel(private val checkOutParams: TapTapCheckOutParams?): ViewModel() {

    var pageState: MutableStateFlow<UIState> = MutableStateFlow(UIState.Loading)
    /**
     * Stays null until a successful non-null response arrives, so isSelectedSameRegion(null)
     * returns true before then.
     */
    private var currentRegionId: String? = null

    var savedRestoreData: MutableList<PaymentItem> = mutableListOf();

    private fun getPaymentItemByCheckOutBean(response: CheckoutBean): List<PaymentItem>? {
        return PaymentCheckOutResponseConvert.convert(response).apply { saveRestoreData(this) }
    }

    fun checkOut() {
        pageState.value = UIState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            CheckOutNet.checkout(checkOutParams).let { result ->
                result.getOrNull().let { response ->
                    if (result.isSuccess) {
                        response?.let {
                            currentRegionId = response.region.id
                        }
                        // A success with a null body, or a null conversion result, still publishes
                        // Success, but with an empty list.
                        pageState.value = UIState.Success(if (response != null) getPaymentItemByCheckOutBean(response) ?: listOf() else listOf())
                    }
                }
                // Only a failed Result carries an exception, so this replaces the Loading state
                // with Failed in exactly that case.
                result.exceptionOrNull()?.let {
                    pageState.value = UIState.Failed(it)
                }
            }
        }
    }

    fun isSelectedSameRegion(selectedRegionId: String?): Boolean {
        return currentRegionId == selectedRegionId
    }

    /**
     * 保存配置在低内存情况下的恢复
     */
    fun saveRestoreData(data: List<PaymentItem>) {
        // Clearing first means the list holds only the latest converted response, not the items
        // from every retry added together.
        savedRestoreData.clear()
        savedRestoreData.addAll(data)
    }

    sealed class UIState {
        object Loading : UIState()
        class Success(val data: List<PaymentItem>) : UIState()
        class Failed(val error: Throwable) : UIState()
    }

    class Factory(private val checkOutParams: TapTapCheckOutParams?) : ViewModelProvider.NewInstanceFactory () {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {

            // modelClass is ignored and a CheckOutPageViewModel is always built, so this factory
            // is only usable for that type.
            return CheckOutPageViewModel(checkOutParams) as T
        }
    }
}
