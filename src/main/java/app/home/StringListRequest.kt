/*
 * Fetches a list of strings from the home API with the caller's parameters, reporting
 * non-cancellation exceptions as an error BaseResponse rather than throwing.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 字符串列表请求。
 */
class StringListRequest(private val params: HashMap<String, String>) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<List<String>> {
        return try {
            val api = HomeManager.homeApi()
            val finalParams = HttpParamsUtils.getHttpParams(params)
            api.getStringList(finalParams).withFailureMessage()
        } catch (e: CancellationException) {
            // Kept ahead of the Exception catch so cancelling the calling scope still stops the
            // coroutine.
            throw e
        } catch (e: Exception) {
            // A cancelled scope throws here, so only failures in a still-active scope become error
            // responses.
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
