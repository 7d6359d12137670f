package com.alipay.sdk.app;

import h5pay.H5PayResult;

/** Stand-in for Alipay's H5 pay callback (billing, not rebuilt). */
public interface H5PayCallback {
    void onPayResult(H5PayResult result);
}
