package com.taptap.sdk.compliance.bean;

/**
 * Stand-in for TapTap's payment-limit answer (outside code): whether the payment may go ahead.
 */
public class CheckPaymentResult {
    private final boolean status;
    private final int amount;

    public CheckPaymentResult(boolean status, int amount) {
        this.status = status;
        this.amount = amount;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "CheckPaymentResult(status=" + status + ", amount=" + amount + ")";
    }
}
