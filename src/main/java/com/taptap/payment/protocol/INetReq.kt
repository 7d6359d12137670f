package com.taptap.payment.protocol

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.servicemanager.ServiceManager

/** The payment network calls that other modules reach through the service manager. */
interface INetReq : ServiceManager.Service {
    suspend fun authorOrder(id: String, nonce: String): Result<TapTapTransaction>
}
