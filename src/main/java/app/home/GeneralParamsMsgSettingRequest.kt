/*
 * Fetches a MsgSettingBean: invoking the object builds parameters from the constructor map with
 * HttpParamsUtils.getGeneralParams, makes one ApiService call, and returns a BaseResponse on
 * success or failure; only cancellation escapes as an exception.
 */
package app.home

import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.HashMap
import java.util.concurrent.CancellationException

class GeneralParamsMsgSettingRequest(private val map: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<MsgSettingBean> = try {
        val api = ApiService.api
        val httpParams = HttpParamsUtils.getGeneralParams(this.map)
        api.generalParamsMsgSetting(httpParams).withFailureMessage()
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the calling coroutine still stops it, instead of being
        // reported as a failed request.
        throw e
    } catch (e: Exception) {
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
