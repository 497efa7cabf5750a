/*
 * Loads the points mall list from the home API, passing the caller's map through
 * HttpParamsUtils.getHttpParams, and returns failures as an error BaseResponse.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.PointsMallBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 积分商城列表请求。
 */
class PointsMallRequest(private val params: HashMap<String, String>) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<List<PointsMallBean>> {
        return try {
            val api = HomeManager.homeApi()
            val finalParams = HttpParamsUtils.getHttpParams(params)
            // Any exception thrown here, apart from cancellation, becomes the error response built
            // by toRequestErrorResponse.
            api.getPointsMall(finalParams).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Rethrows cancellation that arrived during the failed call instead of returning an
            // error for a scope that is already dead.
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
