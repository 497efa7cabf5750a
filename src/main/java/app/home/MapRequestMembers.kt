/*
 * Requests the member list from the home API with the params map passed unchanged, and returns
 * failures other than cancellation as an error response instead of throwing.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MemberInfoBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.MapRequestMembers(params: Map<String, String>): BaseResponse<out List<MemberInfoBean>> = try {
    HomeManager.homeApi().requestMembers(params).withFailureMessage()
} catch (e: CancellationException) {
    // Caught first because it is an Exception subtype, so the next branch would otherwise absorb
    // it.
    throw e
} catch (e: Exception) {
    // Other failures become an error response unless the scope was cancelled
    ensureActive()
    e.toRequestErrorResponse()
}
