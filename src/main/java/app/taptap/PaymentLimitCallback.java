/*
 * Receives the result of the compliance payment-limit check started by TapTapPayHandler.doPay. If
 * the amount is allowed, it launches the IAP billing flow; if not, it reports failure to the
 * game's PayCallback. It holds the order context (handler, product details, account id, callback,
 * result object, parsed price), and PurchaseUpdateListener reads that context back through its
 * paymentLimitCallback field once billing ends. Cancel and failure of the check each end the order
 * here with one onFail call, while the allowed case leaves the outcome to the purchase listener.
 */
package app.taptap;

import androidx.annotation.NonNull;

import cn.norrovia.base.Log2;
import cn.norrovia.base.NorroVia;

import com.taptap.payment.iap.api.BillingFlowParams;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import sdk.online.PayCallback;
import sdk.online.PayResult;

public class PaymentLimitCallback implements TapTapCallback<CheckPaymentResult> {
    public final TapTapPayHandler tapTapPayHandler;
    public final ProductDetails productDetails;
    public final String accountId;
    public final PayCallback payCallback;
    public final PayResult payResult;
    /**
     * Integer price already parsed by doPay; it is later passed to reportPayment after a
     * successful purchase.
     */
    public final int price;

    public PaymentLimitCallback(TapTapPayHandler tapTapPayHandler, ProductDetails productDetails, String accountId, PayCallback payCallback, PayResult payResult, int price) {
        this.tapTapPayHandler = tapTapPayHandler;
        this.productDetails = productDetails;
        this.accountId = accountId;
        this.payCallback = payCallback;
        this.payResult = payResult;
        this.price = price;
    }

    @Override
    public void onSuccess(CheckPaymentResult checkPaymentResult) {
        Log2.info(TapTapPayHandler.TAG, "doPay:checkPaymentLimit:" + checkPaymentResult);
        // A true status means the amount is within the limit, so the cached product details and
        // the account id go into the billing parameters.
        if (checkPaymentResult.getStatus()) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParams(productDetailsParams)
                    .setObfuscatedAccountId(accountId)
                    .build();

            // 调用IAP支付
            Log2.info(TapTapPayHandler.TAG, "doPay:result=" + tapTapPayHandler.iap.launchBillingFlow(NorroVia.getCurrentActivity(), params, new PurchaseUpdateListener(this)));
        } else { // 超过支付限额
            // A false status ends the order with a fixed failure message, and no billing flow is
            // started.
            payCallback.onFail(payResult, "checkPaymentLimit:onSuccess:status=false");
        }
    }

    @Override
    public void onCancel() {
        // 取消支付
        Log2.info(TapTapPayHandler.TAG, "doPay:checkPaymentLimit:onCancel");
        payCallback.onFail(payResult, "checkPaymentLimit:onCancel");
    }

    @Override
    public void onFail(@NonNull TapTapException e) {
        // 支付发生异常
        Log2.error(TapTapPayHandler.TAG, "doPay:checkPaymentLimit:onFail:" + e);
        payCallback.onFail(payResult, "checkPaymentLimit:onFail:" + e);
    }
}
