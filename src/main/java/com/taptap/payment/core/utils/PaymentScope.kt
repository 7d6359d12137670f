package com.taptap.payment.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private val paymentScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** The scope that the payment core's background work runs in. */
fun getPaymentScope(): CoroutineScope = paymentScope
