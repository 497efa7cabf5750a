/*
 * Requests the JdtCategoryBean list with no parameters; the class holds no state, so one instance
 * can be invoked repeatedly, and any non-cancellation exception becomes an error BaseResponse.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtCategoryBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

class JdtCategoryListRequest {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<JdtCategoryBean>> = try {
        ApiService.api.jdtCategoryList().withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Checks the scope before reporting, so a failure caused by cancellation propagates as
        // cancellation.
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
