/*
 * Exposes suspend functions that each run one request on a shared QuavomexApi instance on the IO
 * dispatcher and return a BaseResponse. Every function follows the same pattern: the call's result
 * passes through withFailureMessage, coroutine cancellation is rethrown, and any other exception
 * becomes a response through toRequestErrorResponse. Callers therefore receive request failures as
 * response objects rather than exceptions, but still see cancellation. No call order is required;
 * the api instance is the only shared state.
 */
package quavomex

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import app.share.UserSession
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

object QuavomexManager {
    /**
     * Kotlin's lazy defaults to synchronized initialization, so concurrent first calls from IO
     * threads still create a single api instance.
     */
    private val api by lazy {
        createApi()
    }

    private fun createApi(): QuavomexApi = NetWorkHttpManager.create(QuavomexApi::class.java)

    suspend fun uploadUpdateRecords(bean: UpdateRecordsBean): BaseResponse<out Any> =
        withContext(Dispatchers.IO) {
            try {
                // The rest of this method is repeated in every function below, so a change to
                // error handling must be made in all of them.
                api.updateRecords(bean).withFailureMessage()
            } catch (e: CancellationException) {
                // Caught ahead of Exception because CancellationException is a subclass of it;
                // without this branch a cancelled request would be returned as an ordinary error
                // response instead of stopping the coroutine.
                throw e
            } catch (e: Exception) {
                // Throws CancellationException if the coroutine was cancelled while the request
                // was failing, so a cancelled caller never receives an error response.
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun reportUnlock(data: QuavomexReportUnlockData): BaseResponse<out Any> =
        withContext(Dispatchers.IO) {
            try {
                api.reportUnlock(data).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun queryNames(names: String): BaseResponse<out ArrayList<String>> =
        withContext(Dispatchers.IO) {
            try {
                // The zbId comes from UserSession on each call, not when the object is created, so
                // a session change affects the next request.
                api.queryNames(hashMapOf("zbId" to UserSession.getZbId(), "names" to names))
                    .withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * The params map is passed to the api unchanged; unlike queryNames, nothing is added here.
     */
    suspend fun sub(params: Map<String, String>): BaseResponse<out Any> =
        withContext(Dispatchers.IO) {
            try {
                api.sub(params).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * Takes no arguments, so any request parameters must already be set inside the api call.
     */
    suspend fun getIdList(): BaseResponse<out ArrayList<Long>> =
        withContext(Dispatchers.IO) {
            try {
                api.getIdList().withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * The response type has no out projection, unlike the list and Any methods above.
     */
    suspend fun getPointsConfig(params: Map<String, String>): BaseResponse<QuavomexPointsConfigBean> =
        withContext(Dispatchers.IO) {
            try {
                api.getPointsConfig(params).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getSign(): BaseResponse<QuavomexSignBean> =
        withContext(Dispatchers.IO) {
            try {
                api.getSign().withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * shortPlayList and shortPlayFeed both return ShortPlayListBean and differ only in which api
     * method they call.
     */
    suspend fun shortPlayList(params: Map<String, String>): BaseResponse<ShortPlayListBean> =
        withContext(Dispatchers.IO) {
            try {
                api.shortPlayList(params).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun shortPlayFeed(params: Map<String, String>): BaseResponse<ShortPlayListBean> =
        withContext(Dispatchers.IO) {
            try {
                api.shortPlayFeed(params).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }
}
