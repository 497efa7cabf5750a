package com.vellevik.lib_base.network

import java.io.IOException

private const val DEFAULT_FAILURE_MESSAGE = "请求失败，请稍后重试"
private const val NETWORK_ERROR_MESSAGE = "网络异常，请检查网络后重试"

/** A failed response keeps its own message; a blank one gets the default text. */
fun <T> BaseResponse<T>.withFailureMessage(): BaseResponse<T> = apply {
    if (!isSuccess && msg.isNullOrBlank()) msg = DEFAULT_FAILURE_MESSAGE
}

/** A request that threw (no connection, HTTP error, bad JSON) as a failed response. */
fun <T> Exception.toRequestErrorResponse(): BaseResponse<T> =
    BaseResponse(false, -1, if (this is IOException) NETWORK_ERROR_MESSAGE else DEFAULT_FAILURE_MESSAGE, null)
