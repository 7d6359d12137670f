/*
 * Checks IAPNet.retry under runTest's virtual clock. There, delays advance currentTime without
 * real waiting, so the elapsed virtual time shows which failures were followed by a wait.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import java.io.IOException
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class IAPNetRetryTest {
    @Test
    fun retriesFourTimesWaitingOnlyForIoAndTheRetryErrorAndStopsAtTheFirstSuccess() = runTest {
        var calls = 0
        val io = IAPNet.retry<String> { calls++; Result.failure(IOException("down")) }
        assertEquals(4, calls)
        assertEquals("a wait follows every IO failure but the last: 1000 + 2000 + 2000", 5000L, currentTime)
        assertEquals(IOException::class.java, io.exceptionOrNull()!!.javaClass)

        calls = 0
        // currentTime still holds the 5000 ms from the first case, so the second case measures
        // from start.
        val start = currentTime
        // The error code passed selects which failure gets a wait; PAYMENT_FAILED is still tried
        // four times but without moving the clock.
        val other = IAPNet.retry<String>(ErrorCode.ORDER_NOT_APPROVED) {
            calls++
            Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "no"))
        }
        assertEquals(4, calls)
        assertEquals("other failures are repeated at once", start, currentTime)
        assertEquals(ErrorCode.PAYMENT_FAILED, (other.exceptionOrNull() as PaymentException).code)

        calls = 0
        // Two ORDER_NOT_APPROVED failures and then a success: retry stops at the third call and
        // returns its value.
        val ok = IAPNet.retry(ErrorCode.ORDER_NOT_APPROVED) {
            calls++
            if (calls < 3) Result.failure(PaymentException(ErrorCode.ORDER_NOT_APPROVED, "wait")) else Result.success("paid")
        }
        assertEquals(3, calls)
        assertEquals("paid", ok.getOrNull())
    }
}
