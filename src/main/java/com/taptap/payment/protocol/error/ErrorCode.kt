package com.taptap.payment.protocol.error

/** Payment error codes; business_code_error answers of the server carry the numeric code. */
enum class ErrorCode(val code: Int) {
    UNKNOWN(-1),
    PAYMENT_FAILED(100),
    PAYMENT_CANCEL(101),
    PAYMENT_PARAMS_ERROR(102),
    NOT_SUPPORT_PAYMENT(103),
    PAYMENT_WECHAT_NOT_INSTALLED(104),
    PAYMENT_DOUBLE_CONFIRM_ERROR(105),
    NETWORK_ERROR(200),
    INTERNAL_SERVER_ERROR(201),
    TIME_NOT_SYNC(202),
    NOT_LOGIN(203),
    ORDER_NOT_APPROVED(300),
    ORDER_VERIFY_ERROR(301);

    companion object {
        fun fromInt(code: Int): ErrorCode? = entries.firstOrNull { it.code == code }
    }
}
