/*
 * Calls the home API's requestTopics with params converted by HttpParamsUtils.getHttpParams and
 * returns a topic-list response; other exceptions are wrapped as an error response and
 * cancellation is rethrown.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TopicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.ParamsRequestTopics(params: HashMap<String, String>): BaseResponse<out List<TopicBean>> = try {
    HomeManager.homeApi().requestTopics(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    // This catch must come before the one for Exception, because cancellation is an Exception
    // subtype and would otherwise turn into an error response.
    throw e
} catch (e: Exception) {
    // Other failures become an error response unless the scope was cancelled
    ensureActive()
    e.toRequestErrorResponse()
}
