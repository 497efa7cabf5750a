/*
 * Fetches the category list from the home API and wraps it in a BaseResponse. Ordinary exceptions
 * become error responses, while cancellation still propagates.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.CategoryBean
import com.norvovia.utils.HttpParamsUtils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 分类列表接口
 */
suspend fun CoroutineScope.CategoryListRequest(
    baseUrl: String?,
    params: HashMap<String, String>,
): BaseResponse<List<CategoryBean>> = try {
    // A null baseUrl becomes an empty prefix, leaving only the endpoint path.
    val raw = HomeManager.homeApi()
        .getMiniVideoTypeList(baseUrl.orEmpty() + "/liveajax/GetMiniVideoTypeList", HttpParamsUtils.getHttpParams(params))
    raw.withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // If the scope was cancelled meanwhile, this throws instead of returning an error response.
    ensureActive()
    e.toRequestErrorResponse()
}
