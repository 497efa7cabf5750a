package com.vellevik.lib_base.network

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

private const val DEFAULT_FAILURE_MESSAGE = "请求失败，请稍后重试"
private const val NETWORK_ERROR_MESSAGE = "网络异常，请检查网络后重试"

/** A failed response keeps its own message; a blank one gets the default text. */
fun <T> BaseResponse<T>.withFailureMessage(): BaseResponse<T> = apply {
    if (!isSuccess && msg.isNullOrBlank()) msg = DEFAULT_FAILURE_MESSAGE
}

/** A request that threw (no connection, HTTP error, bad JSON) as a failed response. */
fun <T> Exception.toRequestErrorResponse(): BaseResponse<T> =
    BaseResponse(false, -1, if (this is IOException) NETWORK_ERROR_MESSAGE else DEFAULT_FAILURE_MESSAGE, null)

/**
 * Runs one API call: a failed answer keeps or gets its message, a call that threw comes back as a
 * failed response, and cancellation still cancels.
 */
suspend fun <T> requestSafely(call: suspend () -> BaseResponse<T>): BaseResponse<T> = coroutineScope {
    try {
        call().withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
