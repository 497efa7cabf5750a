/*
 * Requests a String result from ApiService.httpParamsString with parameters built by
 * HttpParamsUtils.getHttpParams from the map; exceptions other than cancellation become an error
 * BaseResponse through toRequestErrorResponse.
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

class HttpParamsStringRequest(private val map: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<String> = try {
        ApiService.api
                .httpParamsString(HttpParamsUtils.getHttpParams(map))
                .withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        scope.ensureActive()
        // Reached only while the scope is still active, so the error response goes to a caller
        // that can still use it.
        e.toRequestErrorResponse()
    }
}
