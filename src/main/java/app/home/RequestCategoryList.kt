/*
 * Fetches the category list through the home API, returning an error response rather than throwing
 * when a non-cancellation exception occurs.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.CategoryBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestCategoryList(params: HashMap<String, String>): BaseResponse<out List<CategoryBean>> {
    return try {
        val response = HomeManager.homeApi().categoryList(HttpParamsUtils.getHttpParams(params))
        response.withFailureMessage()
    } catch (cancelled: CancellationException) {
        // Rethrown so cancellation keeps propagating instead of becoming an error response.
        throw cancelled
    } catch (error: Exception) {
        // Throws if the scope was cancelled in the meantime, so a cancelled caller never gets an
        // error response.
        ensureActive()
        error.toRequestErrorResponse()
    }
}
