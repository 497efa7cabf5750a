/*
 * Loads the store settings through the home API, converting any non-cancellation exception into an
 * error response so callers get a result instead of an exception.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.StoreSettingBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestStoreSetting(params: HashMap<String, String>): BaseResponse<out StoreSettingBean> {
    return try {
        val response = HomeManager.homeApi().storeSetting(HttpParamsUtils.getHttpParams(params))
        response.withFailureMessage()
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops.
        throw cancelled
    } catch (error: Exception) {
        // A failure that arrives after the scope was cancelled ends in a cancellation exception,
        // not an error response.
        ensureActive()
        error.toRequestErrorResponse()
    }
}
