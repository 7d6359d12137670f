package com.taptap.sdk.compliance;

import java.util.Map;

/**
 * Stand-in for TapTap's compliance result callback (outside code).
 */
public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extras);
}
