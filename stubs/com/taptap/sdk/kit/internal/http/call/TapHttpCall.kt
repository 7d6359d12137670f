/* Stand-in for the TapTap kit's HTTP call (outside code): runs the request on the IO dispatcher. */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val param: AbsTapHttpParam<*>,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    /** The parsed answer; a failed connection is a failure with its IOException. */
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        try {
            parser.parse(param.execute())
        } catch (e: IOException) {
            Result.failure(e)
        }
    }
}
