/*
 * Fetches integral data from the home API, passing the caller's map through
 * HttpParamsUtils.getHttpParams, and returns an error BaseResponse instead of throwing on ordinary
 * failures.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 积分信息请求。
 */
class IntegralRequest(private val params: HashMap<String, String>) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<IntegralBasicBean> {
        return try {
            val api = HomeManager.homeApi()
            val finalParams = HttpParamsUtils.getHttpParams(params)
            api.getIntegral(finalParams).withFailureMessage()
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, which would otherwise turn coroutine cancellation
            // into an error response.
            throw e
        } catch (e: Exception) {
            // Throws if the scope has been cancelled, so a cancelled call never returns an error
            // result.
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
