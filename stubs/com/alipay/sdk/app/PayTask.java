package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import h5pay.H5PayResult;

/**
 * Stand-in for Alipay's payment client (billing, not rebuilt). Every payment answers with
 * {@link #nextResultStatus}, which is "6001" (the player cancelled) unless a test's own call sets
 * another Alipay result code. The H5 interceptor takes over only Alipay cashier URLs (path
 * "/alipay/cashier").
 */
public class PayTask {
    /** The result code of the next payments; only a test sets it. */
    public static volatile String nextResultStatus = "6001";
    /** The order strings and cashier URLs paid, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        requests.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus);
        result.put("memo", "6001".equals(nextResultStatus) ? "用户中途取消" : "");
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        if (uri.getPath() == null || !uri.getPath().startsWith("/alipay/cashier")) {
            return false;
        }
        requests.add(url);
        final H5PayResult result = new H5PayResult(nextResultStatus);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(result));
        return true;
    }
}
