/*
 * Requests the main bottom navigation menu for one zbid from the home API and wraps any
 * non-cancellation exception in an error BaseResponse.
 */
package app.home

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MainBottomMenuBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 主页底部主导航请求。
 */
class MainBottomMenuRequest(private val zbid: String) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<MainBottomMenuBean> {
        return try {
            val api = HomeManager.homeApi()
            // The map is built here from the constructor's zbid with terminal fixed to "1"; unlike
            // the other home requests, it does not pass through HttpParamsUtils.getHttpParams.
            val params = HashMap<String, String>().apply {
                put("zbid", zbid)
                put("terminal", "1")
            }
            api.getMainBottomMenu(params).withFailureMessage()
        } catch (e: CancellationException) {
            // Cancellation must escape unchanged, because the Exception catch below would
            // otherwise swallow it.
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
