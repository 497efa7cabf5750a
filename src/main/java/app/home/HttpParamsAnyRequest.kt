/*
 * Sends the constructor map, converted by HttpParamsUtils.getHttpParams, to
 * ApiService.httpParamsAny and yields an untyped BaseResponse; errors other than cancellation come
 * back as a response value, not an exception.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

class HttpParamsAnyRequest(private val map: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<Any> = try {
        ApiService.api
                .httpParamsAny(HttpParamsUtils.getHttpParams(map))
                .withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // If the scope was cancelled while the request failed, this throws CancellationException
        // instead of returning an error response.
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
