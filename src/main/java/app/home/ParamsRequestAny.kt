/*
 * Calls the home API's requestAny with params converted by HttpParamsUtils.getHttpParams and
 * returns its untyped response, turning exceptions other than cancellation into an error response.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.ParamsRequestAny(params: HashMap<String, String>): BaseResponse<out Any> = try {
    HomeManager.homeApi().requestAny(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Other failures become an error response unless the scope was cancelled
    ensureActive()
    // Runs only while the scope is still active, so the caller gets the exception as a failed
    // response.
    e.toRequestErrorResponse()
}
