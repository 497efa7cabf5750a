/*
 * Requests the shop list from the home API and returns it as a BaseResponse of ShopBean items. The
 * catch order matters, because CancellationException is itself an Exception.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.ShopBean
import com.norvovia.utils.HttpParamsUtils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 商店列表接口
 */
suspend fun CoroutineScope.ShopListRequest(
    params: HashMap<String, String>,
): BaseResponse<List<ShopBean>> = try {
    val raw = HomeManager.homeApi().getShopList(HttpParamsUtils.getHttpParams(params))
    raw.withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Rethrows if the scope is cancelled; otherwise the exception is mapped to an error response.
    ensureActive()
    e.toRequestErrorResponse()
}
