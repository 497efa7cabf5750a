/*
 * Queries parameters through the home API and returns the payload in a BaseResponse. Unlike the
 * list requests, it takes no base URL, only the query map.
 */
package app.home

import app.model.ApiPayload

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 参数查询接口
 */
suspend fun CoroutineScope.ParamsQueryRequest(
    params: HashMap<String, String>,
): BaseResponse<ApiPayload> = try {
    val raw = HomeManager.homeApi().queryParams(HttpParamsUtils.getHttpParams(params))
    raw.withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Checks that the scope is still active, so a failure during cancellation surfaces as
    // cancellation.
    ensureActive()
    e.toRequestErrorResponse()
}
