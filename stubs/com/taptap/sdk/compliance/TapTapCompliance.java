package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

/**
 * Stand-in for TapTap's compliance (real-name and anti-addiction) service, not rebuilt: the check
 * reports code 500 (verified) unless a test's own call sets {@link #nextCode}; the payment-limit
 * check answers from the amount against the month's limit and the payments submitted so far,
 * unless a test's own call sets {@link #nextCheck} to "cancel" or "fail". Answers come on the
 * main thread.
 */
public class TapTapCompliance {
    /** The code the next checks report; only a test sets it. */
    public static volatile int nextCode = 500;
    /** null to answer from the amount, or "cancel" / "fail"; only a test sets it. */
    public static volatile String nextCheck;
    /** The month's payment limit in fen, and what was paid this month. */
    public static volatile int monthlyLimit = 40000;
    public static volatile int paidThisMonth;
    /** The union ids that the check was started for, oldest first. */
    public static final List<String> startups = new CopyOnWriteArrayList<>();

    private static final List<TapTapComplianceCallback> callbacks = new CopyOnWriteArrayList<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.add(callback);
    }

    public static void startup(Activity activity, final String unionId) {
        startups.add(unionId);
        final int code = nextCode;
        post(() -> {
            Map<String, Object> extras = new HashMap<>();
            extras.put("unionId", unionId);
            for (TapTapComplianceCallback callback : callbacks) {
                callback.onComplianceResult(code, extras);
            }
        });
    }

    public static void exit() {
        startups.clear();
    }

    public static void checkPaymentLimit(Activity activity, final int amount, final TapTapCallback<CheckPaymentResult> callback) {
        final String check = nextCheck;
        post(() -> {
            if ("cancel".equals(check)) {
                callback.onCancel();
            } else if ("fail".equals(check)) {
                callback.onFail(new TapTapException(-2, "payment limit check failed"));
            } else {
                callback.onSuccess(new CheckPaymentResult(paidThisMonth + amount <= monthlyLimit, amount));
            }
        });
    }

    public static void submitPayment(final int amount, final TapTapCallback<JsonElement> callback) {
        paidThisMonth += amount;
        final int total = paidThisMonth;
        post(() -> callback.onSuccess(JsonElementKt.JsonPrimitive(total)));
    }
}
