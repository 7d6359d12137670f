/*
 * Turns an IAP purchase update into the game's PayCallback result, reaching the order context
 * through the PaymentLimitCallback it was built with. On success it also reports the price to
 * compliance and finishes the purchase; a user cancel maps to onCancel and any other response maps
 * to onFail.
 */
package app.taptap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norrovia.base.Log2;

import com.taptap.payment.iap.api.PurchaseUpdatedListener;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.payment.protocol.bean.TapPaymentResult;

public class PurchaseUpdateListener implements PurchaseUpdatedListener {

    public final PaymentLimitCallback paymentLimitCallback;

    public PurchaseUpdateListener(PaymentLimitCallback callback) {
        paymentLimitCallback = callback;
    }

    @Override
    public void onPurchaseUpdated(@NonNull TapPaymentResult result, @Nullable Purchase purchase) {
        Log2.info(TapTapPayHandler.TAG, "onPurchaseUpdated:result=" + result);
        // Success needs both an OK response and purchase state 1; an OK code with any other state
        // falls to the failure branch, which passes the result text.
        if (result.getResponseCode() == TapPaymentResponseCode.OK && purchase.getPurchaseState() == 1) {
            Log2.info(TapTapPayHandler.TAG, "支付成功:" + purchase);
            // The game is told of success before the amount is reported and the purchase is
            // finished, and the outcome of those two steps never reaches the game.
            paymentLimitCallback.payCallback.onSuccess(paymentLimitCallback.payResult);
            // 上报已支付金额
            paymentLimitCallback.tapTapPayHandler.reportPayment(paymentLimitCallback.price);
            // 完成订单
            paymentLimitCallback.tapTapPayHandler.finishPurchase(purchase);
        } else if (result.getResponseCode() == TapPaymentResponseCode.USER_CANCELED) {
            Log2.warn(TapTapPayHandler.TAG, "支付取消");
            paymentLimitCallback.payCallback.onCancel(paymentLimitCallback.payResult);
        } else {
            Log2.error(TapTapPayHandler.TAG, "支付失败");
            paymentLimitCallback.payCallback.onFail(paymentLimitCallback.payResult, result.toString());
        }
    }
}
