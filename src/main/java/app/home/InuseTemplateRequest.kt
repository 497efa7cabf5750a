/*
 * Requests the in-use template from the home API with the caller's parameters, turning any
 * non-cancellation exception into an error BaseResponse.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 当前使用模板请求。
 */
class InuseTemplateRequest(private val params: HashMap<String, String>) {
    /**
     * A member extension, so it can only be called where both this request and a CoroutineScope
     * are receivers, for example inside with(request) within a coroutine.
     */
    suspend operator fun CoroutineScope.invoke(): BaseResponse<InuseTemplateBean> {
        return try {
            val api = HomeManager.homeApi()
            val finalParams = HttpParamsUtils.getHttpParams(params)
            api.getInuseTemplate(finalParams).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Checks cancellation first, so a failure caused by a cancelled scope propagates
            // instead of being reported as an error response.
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
