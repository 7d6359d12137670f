/*
 * Runs one WeChat Pay checkout inside a short-lived activity. onCreate reads the prepay parameters
 * from intent extras, then registers a result callback with WechatHandler and a foreground
 * listener. processPayment then builds a PayReq and sends it through the lazily created IWXAPI.
 * WeChat's reply arrives in onNewIntent, is dispatched by handleIntent to onResp, and is passed on
 * to WechatHandler.sendPayResult; the registered callback turns it into success or a
 * PaymentException. Each reported outcome goes through returnResult, which reports and finishes,
 * and onDestroy undoes the registrations.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.LazyThreadSafetyMode
import np.ULGuard

class WechatPayActivity :
    Activity(),
    IWXAPIEventHandler {

    companion object {

        private const val TAG = "WechatActivity"
    }

    /**
     * Built on first access from the appId field, so appId must already be read from the intent;
     * onCreate does that before processPayment calls isWXInstalled. NONE skips locking, so first
     * access is expected on one thread, here the main thread.
     */
    private val wxApi: IWXAPI by lazy(LazyThreadSafetyMode.NONE) {
        WXAPIFactory.createWXAPI(
            TapTapKit.context,
            appId,
            true
        ).apply {
            registerApp(appId)
        }
    }

    private var method: String? = null
    private var transactionId: String? = null

    private var needAuthCode = false
    private var appId: String? = null

    /**
     * These are copied verbatim into the PayReq; prepayId is also compared with the response to
     * decide success.
     */
    private var partnerId: String? = null
    private var prepayId: String? = null
    private var nonceStr: String? = null
    private var timestamp: String? = null
    private var packageValue: String? = null
    private var sign: String? = null

    /**
     * Cancelling this job in onDestroy stops both the send coroutine and any pending foreground
     * timeout; SupervisorJob keeps one failed child from cancelling the others.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Null when no tracker is injected, and then every techTrack?. call is skipped.
     */
    private val techTrack: ITapPayTechTrack? by ServiceManagerComponent.injectOrNull()

    /**
     * Starts true and is set to false once a response reaches onResponse; nothing sets it back, so
     * the timeout can only report before any response.
     */
    private val shouldExecuteForeground = AtomicBoolean(true)

    private val lifecycleCallbacks = object :
        TapActivityLifecycleCallbacks {
        // After the app returns to the foreground, waits 1500 ms and reports PAYMENT_FAILED if no
        // response arrived by then. Each foreground event starts its own timer.
        override fun onForeground(context: Context) {
            super.onForeground(context)
            scope.launch {
                delay(1500)
                withContext(Dispatchers.Main) {
                    // 如果onResp方法已经被调用，shouldExecuteForeground就为false，否则为true
                    if (shouldExecuteForeground.get()) {
                        // 如果onResp方法没有被调用就执行这里的代码
                        returnResult(
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                "Wechat pay result not received"
                            )
                        )
                    }
                    // 如果onResp方法已经被调用就不执行这里的代码
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If ULGuard.check fails, the process exits at once, before super.onCreate or any
        // registration.
        if (!ULGuard.check(this)) {
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        // Registered before the request is sent, so the return from WeChat to this app is seen as
        // a foreground event.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        appId = intent.getStringExtra("wechat_app_id")
        partnerId = intent.getStringExtra("wechat_partner_id")
        prepayId = intent.getStringExtra("wechat_prepay_id")
        nonceStr = intent.getStringExtra("wechat_nonce_str")
        timestamp = intent.getStringExtra("wechat_timestamp")
        packageValue = intent.getStringExtra("wechat_package")
        sign = intent.getStringExtra("wechat_sign")

        // The result callback is registered before processPayment sends the request.
        initPayResultCallback()
        processPayment()
    }

    private fun initPayResultCallback() {
        WechatHandler.register(object : WechatPayResultCallback {
            override fun onResponse(baseResp: BaseResp?) {
                // 修改标志值，表示onResp方法已经被调用
                shouldExecuteForeground.set(false)
                Log.d(TAG, "onResp errCode:${baseResp?.errCode}, errStr:${baseResp?.errStr}")
                val payResp = baseResp as? PayResp
                // The flag is already cleared above, so a response rejected by this extData check
                // still stops the timeout, yet it reports nothing and leaves the activity open.
                if (!WechatHandler.isPaymentWechatPay(payResp?.extData.orEmpty())) {
                    return
                }
                // todo 是否要校验包 `package`?
                val prepayId = payResp?.prepayId.orEmpty()
                // 微信支付成功返回 0
                val isPaySuccess = baseResp?.errCode == 0 && prepayId == this@WechatPayActivity.prepayId
                // Success needs errCode 0 and the same prepayId that was sent. For example,
                // errCode 0 with a different prepayId is reported as PAYMENT_FAILED carrying the
                // response's errStr, or an empty string if it has none.
                if (!isPaySuccess) {
                    techTrack?.setPaymentDurationEndType(
                        endType = "provider_error",
                        endReason = baseResp?.errStr.orEmpty()
                    )
                    returnResult(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            baseResp?.errStr.orEmpty()
                        )
                    )
                } else {
                    returnResult(null)
                }
            }
        })
    }

    private fun isWXInstalled(): Boolean {
        return wxApi.isWXAppInstalled
    }

    private fun processPayment() {
        // Without the WeChat app, the error is reported and the activity finishes without sending
        // anything.
        if (!isWXInstalled()) {
            techTrack?.setPaymentDurationEndType(
                endType = "provider_error",
                endReason = "Wechat is not installed"
            )
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED,
                    "Wechat is not installed"
                )
            )
            return
        }

        // Records the moment control is handed to WeChat, for duration tracking.
        techTrack?.setPaymentDurationOpenUrlTime()

        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.nonceStr = nonceStr
        req.timeStamp = timestamp
        req.packageValue = packageValue
        req.sign = sign
        // This fixed tag is sent in extData; onResponse ignores any response whose extData fails
        // WechatHandler.isPaymentWechatPay.
        req.extData = "taptap_payment_wechat_pay_ext_data"
        scope.launch {
            // Any exception from sendReq becomes PAYMENT_FAILED with the exception message, or an
            // empty string if it has none.
            try {
                wxApi.sendReq(req)
            } catch (e: Exception) {
                Log.e(TAG, "processPayment error: $e")
                techTrack?.setPaymentDurationEndType(
                    endType = "provider_error",
                    endReason = e.message.orEmpty()
                )
                returnResult(
                    PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        e.message.orEmpty()
                    )
                )
            }
        }
    }

    /**
     * A null result means success. The result is passed to wechatResultCallback if one is set, and
     * then finish leads to onDestroy.
     */
    private fun returnResult(result: Throwable?) {
        wechatResultCallback?.onResult(result)
        finish()
    }

    /**
     * Unregisters the handler callback, cancels pending coroutines and removes the foreground
     * listener, so nothing reports after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        WechatHandler.unRegister()
        job.cancel()
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null) {
            // handleIntent parses WeChat's reply from the intent and calls onReq or onResp on this
            // activity.
            wxApi.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        Log.d(TAG, "onReq type:${req?.type}, openId:${req?.openId}, transaction:${req?.transaction}")
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.d(TAG, "onResp errCode:${baseResp?.errCode}, errStr:${baseResp?.errStr}")
        // Forwards the response so that the callback registered in initPayResultCallback can
        // evaluate it.
        WechatHandler.sendPayResult(baseResp)
    }

    /**
     * This runs after onCreate and uses the same keys as the intent extras, so the restored values
     * replace the ones read from the intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        appId = savedInstanceState.getString("wechat_app_id")
        partnerId = savedInstanceState.getString("wechat_partner_id")
        prepayId = savedInstanceState.getString("wechat_prepay_id")
        nonceStr = savedInstanceState.getString("wechat_nonce_str")
        timestamp = savedInstanceState.getString("wechat_timestamp")
        packageValue = savedInstanceState.getString("wechat_package")
        sign = savedInstanceState.getString("wechat_sign")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // transactionId is stored under "transaction" here, but onRestoreInstanceState does not
        // read it back.
        outState.putString("transaction", transactionId)
        // 保存支付参数，供 onRestoreInstanceState 恢复
        outState.putString("wechat_app_id", appId)
        outState.putString("wechat_partner_id", partnerId)
        outState.putString("wechat_prepay_id", prepayId)
        outState.putString("wechat_nonce_str", nonceStr)
        outState.putString("wechat_timestamp", timestamp)
        outState.putString("wechat_package", packageValue)
        outState.putString("wechat_sign", sign)
        super.onSaveInstanceState(outState)
    }
}
