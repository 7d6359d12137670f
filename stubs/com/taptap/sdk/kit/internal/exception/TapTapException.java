package com.taptap.sdk.kit.internal.exception;

/**
 * Stand-in for the TapTap kit's error type (outside code).
 */
public class TapTapException extends Exception {
    public final int code;

    public TapTapException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "TapTapException(" + code + ", " + getMessage() + ")";
    }
}
