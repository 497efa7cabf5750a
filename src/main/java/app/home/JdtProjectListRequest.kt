/*
 * Requests a JdtProjectListBean from ApiService using the constructor map, returning errors as a
 * BaseResponse rather than throwing, while letting cancellation through to the caller.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtProjectListBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

class JdtProjectListRequest(private val map: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<JdtProjectListBean> = try {
        // The map goes to the API as given, with no HttpParamsUtils conversion step.
        ApiService.api.jdtProjectList(map).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
