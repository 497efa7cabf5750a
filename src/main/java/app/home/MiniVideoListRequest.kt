/*
 * Fetches the mini-video list from the home API by joining baseUrl with the endpoint path, and
 * returns it as a BaseResponse. Failures other than cancellation become error responses.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MiniVideoBean
import com.norvovia.utils.HttpParamsUtils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 迷你视频列表接口
 */
suspend fun CoroutineScope.MiniVideoListRequest(
    baseUrl: String?,
    params: HashMap<String, String>,
): BaseResponse<List<MiniVideoBean>> = try {
    val raw = HomeManager.homeApi()
        .getMiniList(baseUrl + "/live/GetMiniList", HttpParamsUtils.getHttpParams(params))
    raw.withFailureMessage()
} catch (e: CancellationException) {
    // Cancellation is rethrown rather than turned into an error response, so the caller's
    // coroutine still stops.
    throw e
} catch (e: Exception) {
    ensureActive()
    e.toRequestErrorResponse()
}
