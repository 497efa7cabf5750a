/*
 * Calls the home API's requestPayload with params converted by HttpParamsUtils.getHttpParams and
 * returns an ApiPayload response, so callers check the response rather than catch exceptions,
 * except for cancellation.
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

suspend fun CoroutineScope.ParamsRequestPayload(params: HashMap<String, String>): BaseResponse<out ApiPayload> = try {
    // The conversion runs inside the try, so a throw from getHttpParams also becomes an error
    // response.
    HomeManager.homeApi().requestPayload(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Other failures become an error response unless the scope was cancelled
    ensureActive()
    e.toRequestErrorResponse()
}
