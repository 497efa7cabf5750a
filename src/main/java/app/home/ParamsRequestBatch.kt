/*
 * Calls the home API's requestBatch with params converted by HttpParamsUtils.getHttpParams and
 * returns an ApiPayload response; any exception except cancellation is returned as an error
 * response.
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

suspend fun CoroutineScope.ParamsRequestBatch(params: HashMap<String, String>): BaseResponse<out ApiPayload> = try {
    HomeManager.homeApi().requestBatch(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    // Cancellation must stay a thrown exception so structured concurrency can stop the caller's
    // coroutine.
    throw e
} catch (e: Exception) {
    // Other failures become an error response unless the scope was cancelled
    ensureActive()
    e.toRequestErrorResponse()
}
